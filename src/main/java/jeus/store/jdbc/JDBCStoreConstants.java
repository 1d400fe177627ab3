/*
 * Names two system-property keys and the default column names of a store's record table; every
 * column name is built on the "RC_" prefix.
 */
package jeus.store.jdbc;

public interface JDBCStoreConstants
{
	/**
	 * Read as JVM system properties by JeusJDBCStoreProperties, not through JDBCStoreConfig, even
	 * though they share its key prefix.
	 */
	public static final String DROP_TABLES_ON_OPEN = "jeus.store.jdbc.drop-tables-on-open";
	public static final String TRUNCATE_TABLES_ON_OPEN = "jeus.store.jdbc.truncate-tables-on-open";

	public static final String RECORD_PREFIX = "RC_";
	public static final String RECORD_ID = RECORD_PREFIX + "ID";
	public static final String RECORD_CONNECTION_ID = RECORD_PREFIX + "CONID";
	public static final String RECORD_RECOVERABLE = RECORD_PREFIX + "RECOVERABLE";
	public static final String RECORD_DATA_LENGTH = RECORD_PREFIX + "DLEN";
	public static final String RECORD_DATA = RECORD_PREFIX + "DATA";
}
