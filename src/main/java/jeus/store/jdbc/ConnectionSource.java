package jeus.store.jdbc;

import java.sql.Connection;

/**
 * Where a JDBC store gets its database connections; the class is named by the config.
 */
public interface ConnectionSource {

	public void open(JDBCStore store, JDBCStoreConfig config) throws Exception;

	public DatabasePlatform getDatabasePlatform();

	public Connection getConnection(boolean forBatch) throws Exception;

	public void closeConnection(Connection conn, boolean forBatch);

	public void close();
}
