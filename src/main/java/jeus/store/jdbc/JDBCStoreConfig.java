/*
 * Holds the settings of one JDBC store as named properties, using the storage and typed get/set
 * helpers inherited from StoreConfig. Each setting pairs a key constant built on the
 * "jeus.store.jdbc." prefix with a setter that writes it and a getter that reads it. Most getters
 * supply a default when the key is unset. Table and column names fall back to the store name and
 * the RC_ constants. The command factory and connection source fall back to class names held as
 * strings, and accept decides which property names this config claims.
 */
package jeus.store.jdbc;

import jeus.store.StoreConfig;
import jeus.store.jdbc.command.JDBCDefaultCommandFactory;
import jeus.store.jdbc.source.DataSourceConnectionSource;

public class JDBCStoreConfig extends StoreConfig
{
	/**
	 * accept treats keys under this prefix as belonging to this config as well, next to the JDBC
	 * keys.
	 */
	public static final String JNDI_PREFIX = "java.naming.";

	/* jdbc store specific properties */
	public static final String PROPERTY_PREFIX_JDBC = "jeus.store.jdbc.";
	public static final String TABLE_NAME = PROPERTY_PREFIX_JDBC + "table-name";
	public static final String ID_FIELD = PROPERTY_PREFIX_JDBC + "id-field";
	public static final String CONNETION_ID_FIELD = PROPERTY_PREFIX_JDBC + "connection-id-field";
	public static final String RECOVERABLE_FIELD = PROPERTY_PREFIX_JDBC + "recoverable-field";
	public static final String DATA_LENGTH_FIELD = PROPERTY_PREFIX_JDBC + "data-length-field";
	public static final String DATA_FIELD = PROPERTY_PREFIX_JDBC + "data-field";
	public static final String JNDI_BINDING_NAME = PROPERTY_PREFIX_JDBC + "jndi-binding-name";

	public static final String VENDOR = PROPERTY_PREFIX_JDBC + "vendor";

	public static final String COMMAND_FACTORY = PROPERTY_PREFIX_JDBC + "command-factory";
	public static final String FETCH_SIZE = PROPERTY_PREFIX_JDBC + "fetch-size";
	public static final String ENABLE_RECOVERY = PROPERTY_PREFIX_JDBC + "enable-recovery";

	public static final String MAX_WAITING_THREAD_COUNT = PROPERTY_PREFIX_JDBC + "max-waiting-thread-count";
	public static final String MAX_DB_CONNETION_COUNT = PROPERTY_PREFIX_JDBC + "max-db-connection-count";

	public static final String CONNECTION_SOURCE = PROPERTY_PREFIX_JDBC + "connection-source";
	public static final String DRIVER = PROPERTY_PREFIX_JDBC + "driver";
	public static final String URL = PROPERTY_PREFIX_JDBC + "url";
	public static final String USER = PROPERTY_PREFIX_JDBC + "user";
	public static final String PASSWORD = PROPERTY_PREFIX_JDBC + "password";

	public static final String WAIT_TIMEOUT = PROPERTY_PREFIX_JDBC + "wait-timeout";
	public static final String CLOSE_WAIT_TIMEOUT = PROPERTY_PREFIX_JDBC + "close-wait-timeout";

	public static final String STATEMENT_CACHE_SIZE = PROPERTY_PREFIX_JDBC + "statement-cache-size";
	public static final String DELAY_FOR_BATCH = PROPERTY_PREFIX_JDBC + "delay-for-batch";

	public static final String ENABLE_DEBUG = PROPERTY_PREFIX_JDBC + "enable-debug";
	public static final String DEBUG_LEVEL = PROPERTY_PREFIX_JDBC + "debug-level";

	public JDBCStoreConfig(String name)
	{
		super(name);
	}

	/**
	 * Returns true for any name starting with either prefix. For example, "jeus.store.jdbc.url"
	 * and "java.naming.provider.url" match, while "jeus.store.other" does not. A null name throws
	 * NullPointerException from startsWith.
	 */
	protected boolean accept(String name)
	{
		return name.startsWith(PROPERTY_PREFIX_JDBC) || name.startsWith(JNDI_PREFIX);
	}

	public void setTableName(String tname)
	{
		setProperty(TABLE_NAME, tname);
	}

	/**
	 * When no table name is set, derives one from the store name, so a store named "orders" gets
	 * "ORDERS_RECORD". toUpperCase uses the default locale, so the derived name can differ under
	 * locales with special case rules.
	 */
	public String getTableName()
	{
		return getProperty(TABLE_NAME, getName().toUpperCase() + "_" + "RECORD");
	}

	public void setIdField(String field)
	{
		setProperty(ID_FIELD, field);
	}

	/**
	 * Column-name defaults come from JDBCStoreConstants, so an unset id field reads as "RC_ID".
	 * The other field getters follow the same pattern with their own RC_ constant.
	 */
	public String getIdField()
	{
		return getProperty(ID_FIELD, JDBCStoreConstants.RECORD_ID);
	}

	public void setConnectionIdField(String field)
	{
		setProperty(CONNETION_ID_FIELD, field);
	}

	public String getConnectionIdField()
	{
		return getProperty(CONNETION_ID_FIELD, JDBCStoreConstants.RECORD_CONNECTION_ID);
	}

	/**
	 * This class has no matching setter, so unless the key is set some other way the result is
	 * "RC_RECOVERABLE".
	 */
	public String getRecoverableField()
	{
		return getProperty(RECOVERABLE_FIELD, JDBCStoreConstants.RECORD_RECOVERABLE);
	}

	public void setDataLengthField(String field)
	{
		setProperty(DATA_LENGTH_FIELD, field);
	}

	public String getDataLengthField()
	{
		return getProperty(DATA_LENGTH_FIELD, JDBCStoreConstants.RECORD_DATA_LENGTH);
	}

	public void setDataField(String field)
	{
		setProperty(DATA_FIELD, field);
	}

	public String getDataField()
	{
		return getProperty(DATA_FIELD, JDBCStoreConstants.RECORD_DATA);
	}

	public void setJndiBindingName(String jndiName)
	{
		setProperty(JNDI_BINDING_NAME, jndiName);
	}

	public String getJndiBindingName()
	{
		// Defaults to the store name exactly as given, with no upper-casing or suffix, unlike the
		// table name.
		return getProperty(JNDI_BINDING_NAME, getName());
	}

	public String getVendor()
	{
		// Has no default, like driver, url, user, password and debug level. An unset key yields
		// whatever the one-argument getProperty returns for a missing key.
		return getProperty(VENDOR);
	}

	public void setVendor(String vendor)
	{
		setProperty(VENDOR, vendor);
	}

	public String getCommandFactory()
	{
		// The factory is kept as a class name string, not an instance. When unset, it is the name
		// of JDBCDefaultCommandFactory.
		return getProperty(COMMAND_FACTORY, JDBCDefaultCommandFactory.class.getName());
	}

	public void setCommandFactory(String commandFactory)
	{
		setProperty(COMMAND_FACTORY, commandFactory);
	}

	public void setFetchSize(int fetchSize)
	{
		setIntProperty(FETCH_SIZE, fetchSize);
	}

	public int getFetchSize()
	{
		// Numeric and boolean settings go through the typed helpers, which return the given
		// default when the key is unset: fetch size 1000, recovery enabled, 32 waiting threads and
		// 5 database connections.
		return getIntProperty(FETCH_SIZE, 1000);
	}

	public void setEnableRecovery(boolean enable)
	{
		setBooleanProperty(ENABLE_RECOVERY, enable);
	}

	public boolean isEnableRecovery()
	{
		return getBooleanProperty(ENABLE_RECOVERY, true);
	}

	public int getMaxWaitingThreadCount()
	{
		return getIntProperty(MAX_WAITING_THREAD_COUNT, 32);
	}

	public void setMaxWaitingThreadCount(int count)
	{
		setIntProperty(MAX_WAITING_THREAD_COUNT, count);
	}

	public int getMaxDbConnectionCount()
	{
		return getIntProperty(MAX_DB_CONNETION_COUNT, 5);
	}

	public void setMaxDbConnectionCount(int count)
	{
		setIntProperty(MAX_DB_CONNETION_COUNT, count);
	}

	public String getConnectionSource()
	{
		// Like the command factory, the source is kept as a class name and defaults to
		// DataSourceConnectionSource.
		return getProperty(CONNECTION_SOURCE, DataSourceConnectionSource.class.getName());
	}

	public void setConnectionSource(String source)
	{
		setProperty(CONNECTION_SOURCE, source);
	}

	public String getDriver()
	{
		return getProperty(DRIVER);
	}

	public void setDriver(String driver)
	{
		setProperty(DRIVER, driver);
	}

	public String getUrl()
	{
		return getProperty(URL);
	}

	public void setUrl(String url)
	{
		setProperty(URL, url);
	}

	public String getUser()
	{
		return getProperty(USER);
	}

	public void setUser(String user)
	{
		setProperty(USER, user);
	}

	public String getPassword()
	{
		return getProperty(PASSWORD);
	}

	public void setPassword(String password)
	{
		setProperty(PASSWORD, password);
	}

	public long getWaitTimeout()
	{
		// The two timeouts default to 30000 and 300000, so unless either is set the close wait is
		// ten times the plain wait.
		return getLongProperty(WAIT_TIMEOUT, 30000L);
	}

	public void setWaitTimeout(long timeout)
	{
		setLongProperty(WAIT_TIMEOUT, timeout);
	}

	public long getCloseWaitTimeout()
	{
		return getLongProperty(CLOSE_WAIT_TIMEOUT, 300000L);
	}

	public void setCloseWaitTimeout(long timeout)
	{
		setLongProperty(CLOSE_WAIT_TIMEOUT, timeout);
	}

	public int getStatementCacheSize()
	{
		// Statement cache size defaults to 100 and delay for batch to 1. Debug defaults to off,
		// with no default level.
		return getIntProperty(STATEMENT_CACHE_SIZE, 100);
	}

	public void setStatementCacheSize(int size)
	{
		setIntProperty(STATEMENT_CACHE_SIZE, size);
	}

	public void setDelayForBatch(long delay)
	{
		setLongProperty(DELAY_FOR_BATCH, delay);
	}

	public long getDelayForBatch()
	{
		return getLongProperty(DELAY_FOR_BATCH, 1L);
	}

	public boolean isEnableDebug()
	{
		return getBooleanProperty(ENABLE_DEBUG, false);
	}

	public void setEnableDebug(boolean enable)
	{
		setBooleanProperty(ENABLE_DEBUG, enable);
	}

	public String getDebugLevel()
	{
		return getProperty(DEBUG_LEVEL);
	}

	public void setDebugLevel(String level)
	{
		setProperty(DEBUG_LEVEL, level);
	}
}
