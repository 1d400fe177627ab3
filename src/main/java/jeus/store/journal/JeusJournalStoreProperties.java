/*
 * Reads two system properties once, at class load: the line separator, with "\r\n" as the default,
 * and the delete-log-files-on-open flag, which defaults to false.
 */
package jeus.store.journal;

public class JeusJournalStoreProperties {
	public static final String lineSeparator = System.getProperty("line.separator", "\r\n");
	public static final boolean DELETE_LOG_FILES_ON_OPEN = Boolean
			.valueOf(System.getProperty("jeus.store.journal.delete-log-files-on-open", "false"));
}
