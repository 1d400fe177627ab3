/*
 * Journal store exception signalling that a requested log file was not found.
 */
package jeus.store.journal;

public class LogFileNotFoundException extends JournalStoreException {
    public LogFileNotFoundException(String message) {
        super(message);
    }
}
