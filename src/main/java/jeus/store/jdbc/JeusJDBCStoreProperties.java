/*
 * Reads the two table-reset switches once, when the class loads. Changes made afterwards are not
 * seen, and any value other than "true" (in any case) gives false.
 */
package jeus.store.jdbc;

public class JeusJDBCStoreProperties
{
	public static final boolean DROP_TABLES_ON_OPEN = Boolean.valueOf(System.getProperty(JDBCStoreConstants.DROP_TABLES_ON_OPEN, "false"));
	public static final boolean TRUNCATE_TABLES_ON_OPEN = Boolean.valueOf(System.getProperty(JDBCStoreConstants.TRUNCATE_TABLES_ON_OPEN, "false"));
}
