/*
 * Runs the JDBC store against local PostgreSQL and MariaDB servers. For each server, a store is
 * built from a config naming the vendor, driver class, URL and user, then used for inserts, an
 * update, a batch delete and reads, and closed. It is then built again from an equal config, and
 * the records its connection recovers are checked. A third test checks that the platform lookup
 * picks the vendor's class from a live connection.
 */
package jeus.store.jdbc;

import static jeus.store.StoreChecks.bytes;
import static jeus.store.StoreChecks.start;
import static jeus.store.StoreChecks.recovered;
import static jeus.store.StoreChecks.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;

import org.junit.Test;

import jeus.store.InvalidRidException;
import jeus.store.StoreConnection;
import jeus.store.StoreException;
import jeus.store.StoreRid;
import jeus.store.jdbc.platform.MySQLPlatform;
import jeus.store.jdbc.platform.PostgreSQLPlatform;
import jeus.store.jdbc.source.JDBCDriverConnectionSource;

/**
 * The JDBC store on the machine's PostgreSQL and MariaDB servers (README).
 */
public class JDBCStoreServersTest {

	private static final String POSTGRESQL_URL = "jdbc:postgresql://127.0.0.1:5432/test";
	private static final String MARIADB_URL = "jdbc:mariadb://127.0.0.1:3306/test";

	@Test
	public void postgresqlRoundTripsAndRecovers() throws Exception {
		roundTripAndRecover("postgresql", "org.postgresql.Driver", POSTGRESQL_URL, "postgres");
	}

	@Test
	public void mariadbRoundTripsAndRecovers() throws Exception {
		// MariaDB runs under the vendor name mysql, which the platform test below also expects to
		// map to MySQLPlatform.
		roundTripAndRecover("mysql", "org.mariadb.jdbc.Driver", MARIADB_URL, "root");
	}

	@Test
	public void platformIsFoundOnLiveConnections() throws Exception {
		try (Connection conn = DriverManager.getConnection(POSTGRESQL_URL, "postgres", null)) {
			assertEquals(PostgreSQLPlatform.class, DatabasePlatformFactory.findPlatform(conn).getClass());
		}
		try (Connection conn = DriverManager.getConnection(MARIADB_URL, "root", null)) {
			assertEquals(MySQLPlatform.class, DatabasePlatformFactory.findPlatform(conn).getClass());
		}
	}

	/**
	 * Builds a fresh config on each call, so the second store of a round trip gets the same store
	 * name (jstore_ plus the vendor) and the same settings as the first.
	 */
	private static JDBCStoreConfig config(String vendor, String driver, String url, String user) throws StoreException {
		JDBCStoreConfig config = (JDBCStoreConfig) new JDBCStoreFactory().createStoreConfig("jstore_" + vendor);
		config.setVendor(vendor);
		config.setConnectionSource(JDBCDriverConnectionSource.class.getName());
		config.setDriver(driver);
		config.setUrl(url);
		config.setUser(user);
		return config;
	}

	private static void roundTripAndRecover(String vendor, String driver, String url, String user) throws Exception {
		try (Connection sql = DriverManager.getConnection(url, user, null); Statement stmt = sql.createStatement()) {
			// Drops the record table under the same jstore_ prefix (for example
			// JSTORE_POSTGRESQL_RECORD), so no row from an earlier run shows up among the
			// recovered records.
			stmt.executeUpdate("DROP TABLE IF EXISTS JSTORE_" + vendor.toUpperCase() + "_RECORD");
		}
		JDBCStore store = (JDBCStore) new JDBCStoreFactory().createStore(config(vendor, driver, url, user));
		// Declared outside the first try so its id can be checked against what the second store
		// recovers.
		StoreRid kept;
		try {
			StoreConnection conn = start(store);
			kept = conn.insert(bytes("kept"));
			StoreRid deleted = conn.insert(bytes("deleted"));
			StoreRid alsoDeleted = conn.insert(bytes("also deleted"));
			// This record is expected to be absent after reopening, as are the two batch-deleted
			// ones.
			conn.insert(true, false, bytes("not recoverable"));
			assertEquals("kept", text(conn.read(kept)));
			conn.update(kept, bytes("kept, updated"));
			assertEquals("kept, updated", text(conn.read(kept)));
			conn.batchDelete(deleted, alsoDeleted);
			try {
				conn.read(deleted);
				fail("read after delete");
			} catch (InvalidRidException expected) {
			}
		} finally {
			store.close();
		}

		store = (JDBCStore) new JDBCStoreFactory().createStore(config(vendor, driver, url, user));
		try {
			// The connection and the recovered helper are set up before start, and the map is
			// compared only after start returns.
			StoreConnection conn = store.createConnection("c1");
			Map<Long, String> recovered = recovered(conn);
			store.start();
			assertEquals(Map.of(kept.getId(), "kept, updated"), recovered);
		} finally {
			store.close();
		}
	}
}
