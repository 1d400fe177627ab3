package jeus.store.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import jeus.util.logging.JeusLogger;

/**
 * {@code AbstractConnectionSource} is an abstract class which implements the
 * {@link ConnectionSource} interface and provides other utility methods for
 * sub-classes.
 */
public abstract class AbstractConnectionSource implements ConnectionSource {
	
	protected static JeusLogger logger = JeusLogger.getLogger(ConnectionSource.class);
	
	protected JDBCStore store;
	
	protected JDBCStoreConfig config;
	
	protected DatabasePlatform platform;
	
	/**
	 * Store and config are set before openInternal so subclasses can read them. The platform is
	 * resolved afterwards and receives this source in init.
	 */
	public final void open(JDBCStore store, JDBCStoreConfig config) throws Exception {
		this.store = store;
		this.config = config;
		
		openInternal(store, config);
		createDatabasePlatform();
	}

	protected abstract void openInternal(JDBCStore store, JDBCStoreConfig config) throws Exception;
	
	private void createDatabasePlatform() throws Exception {
		platform = DatabasePlatformFactory.findPlatform(config.getVendor());
		platform.init(this);
	}

	public DatabasePlatform getDatabasePlatform() {
		return platform;
	}

	/**
	 * The batch flag is ignored here, so every caller gets a connection from the same source.
	 */
	public Connection getConnection(boolean forBatch) throws Exception {
		return getConnection();
	}
	
	protected abstract Connection getConnection() throws Exception;

	/**
	 * A null connection is ignored.
	 */
	public void closeConnection(Connection conn, boolean forBatch) {
		if (conn == null) {
			return;
		}
		
		closeConnection(conn);
	}
	
	/**
	 * Close the specified database connection; this method is called by
	 * {@link #closeConnection(Connection, boolean)} for a non-null connection.
	 * 
	 * @param conn
	 *            connection for JDBC
	 */
	protected void closeConnection(Connection conn) {
		// An SQLException from either call is logged and not rethrown. The connection is closed
		// even when setAutoCommit fails, as it does on a broken connection.
		try {
			try {
				conn.setAutoCommit(false);
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			if (logger.isLoggable(JeusMessage_JDBCStore._5_LEVEL)) {
				logger.log(JeusMessage_JDBCStore._5_LEVEL, JeusMessage_JDBCStore._5, e);
			}
		}
	}

}
