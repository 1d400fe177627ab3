/*
 * Runs the JDBC store against embedded Derby in a temporary folder: single and batched writes and
 * their failure cases, mixed batches, closing of statements and connections, recovery on restart,
 * dump, JNDI lookup, platform lookup, the MBean, Derby's embedded data sources and the lifecycle
 * checks. Every store made through open is recorded in stores, and closeStores closes whatever is
 * still open after each test, so no name stays taken into the next test. The stores of one test
 * share one database, and each keeps its rows in a table named from its store name, such as
 * MIXED_RECORD for "mixed".
 */
package jeus.store.jdbc;

import static jeus.store.StoreChecks.bytes;
import static jeus.store.StoreChecks.dump;
import static jeus.store.StoreChecks.recovered;
import static jeus.store.StoreChecks.start;
import static jeus.store.StoreChecks.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.sql.DataSource;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.store.AlreadyExistsStoreException;
import jeus.store.ClosedStoreConnectionException;
import jeus.store.DeleteUnit;
import jeus.store.InsertUnit;
import jeus.store.InvalidConfigTypeException;
import jeus.store.InvalidRidException;
import jeus.store.NotYetStartedStoreException;
import jeus.store.StoreConnection;
import jeus.store.StoreException;
import jeus.store.StoreRid;
import jeus.store.StoreChecks;
import jeus.store.UpdateUnit;
import jeus.store.jdbc.platform.DerbyPlatform;
import jeus.store.jdbc.source.JDBCDriverConnectionSource;
import jeus.store.journal.JournalStoreConfig;
import stub.naming.DerbyContextFactory;

public class JDBCStoreDerbyTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Filled by open and drained by closeStores after each test.
	 */
	private final List<JDBCStore> stores = new ArrayList<>();

	/** A Derby store through DriverManager, its database in dir. */
	static JDBCStoreConfig derbyConfig(String name, File dir) throws StoreException {
		JDBCStoreConfig config = (JDBCStoreConfig) new JDBCStoreFactory().createStoreConfig(name);
		config.setVendor("derby");
		config.setConnectionSource(JDBCDriverConnectionSource.class.getName());
		config.setDriver("org.apache.derby.jdbc.EmbeddedDriver");
		config.setUrl(derbyUrl(dir));
		return config;
	}

	static String derbyUrl(File dir) {
		// The same URL is used for the plain JDBC connections that change or insert rows behind
		// the store.
		return "jdbc:derby:" + new File(dir, "db").getPath() + ";create=true";
	}

	private JDBCStore open(JDBCStoreConfig config) throws StoreException {
		// The cast lets tests reach JDBC-only types such as JDBCStoreMBeanImpl.
		JDBCStore store = (JDBCStore) new JDBCStoreFactory().createStore(config);
		stores.add(store);
		return store;
	}

	@After
	public void closeStores() throws StoreException {
		// closeAll skips stores a test has already closed itself.
		StoreChecks.closeAll(stores);
	}

	@Test
	public void syncInsertReadUpdateDelete() throws Exception {
		StoreConnection conn = start(open(derbyConfig("sync", folder.getRoot())));
		StoreRid rid = conn.insert(bytes("one"));
		assertEquals("one", text(conn.read(rid)));
		conn.update(rid, bytes("one, updated"));
		assertEquals("one, updated", text(conn.read(rid)));
		conn.delete(rid);
		try {
			conn.read(rid);
			fail("read after delete");
		} catch (InvalidRidException expected) {
		}
		// An update of a missing rid fails with JDBCStoreException, not InvalidRidException as
		// read and delete do.
		try {
			conn.update(rid, bytes("gone"));
			fail("update of a missing rid");
		} catch (JDBCStoreException expected) {
		}
		try {
			conn.delete(rid);
			fail("delete of a missing rid");
		} catch (InvalidRidException expected) {
		}
	}

	@Test
	public void batchInsertUpdateDelete() throws Exception {
		StoreConnection conn = start(open(derbyConfig("batch", folder.getRoot())));
		InsertUnit a = new InsertUnit(bytes("a"));
		InsertUnit b = new InsertUnit(bytes("b"));
		conn.batchInsert(a, b);
		conn.batchUpdate(new UpdateUnit(a.getRid(), bytes("a2")), new UpdateUnit(b.getRid(), bytes("b2")));
		assertEquals("a2", text(conn.read(a.getRid())));
		assertEquals("b2", text(conn.read(b.getRid())));
		conn.batchDelete(a.getRid(), b.getRid());
		for (StoreRid rid : new StoreRid[] { a.getRid(), b.getRid() }) {
			try {
				conn.read(rid);
				fail("read after batch delete");
			} catch (InvalidRidException expected) {
			}
		}
		// A batch row that writes nothing fails the batch, as the single commands do.
		try {
			// a was deleted above, so its row count is 0 and BatchedUpdate.checkResult fails the
			// batch.
			conn.batchUpdate(new UpdateUnit(a.getRid(), bytes("gone")));
			fail("batch update of a missing rid");
		} catch (JDBCStoreException expected) {
		}
		try {
			// Neither row exists any more, so BatchedDelete reports InvalidRidException for batch
			// row 0.
			conn.batchDelete(a.getRid(), b.getRid());
			fail("batch delete of missing rids");
		} catch (InvalidRidException expected) {
		}
	}

	@Test
	public void batchExecuteMixesUnitsAndFailsWhole() throws Exception {
		JDBCStore store = open(derbyConfig("mixed", folder.getRoot()));
		StoreConnection conn = start(store);
		StoreRid kept = conn.insert(bytes("kept"));
		StoreRid deleted = conn.insert(bytes("deleted"));
		InsertUnit added = new InsertUnit(bytes("added"));
		// One batch mixes all three unit kinds, and each InsertUnit receives its rid.
		conn.batchExecute(added, new UpdateUnit(kept, bytes("kept, updated")), new DeleteUnit(deleted));
		assertEquals("added", text(conn.read(added.getRid())));
		assertEquals("kept, updated", text(conn.read(kept)));
		try {
			conn.read(deleted);
			fail("read of a rid deleted in the batch");
		} catch (InvalidRidException expected) {
		}

		try (Connection sql = DriverManager.getConnection(derbyUrl(folder.getRoot())); Statement stmt = sql.createStatement()) {
			// Dropping the store's table from outside makes the next batch fail on the database
			// side.
			stmt.executeUpdate("DROP TABLE MIXED_RECORD");
		}
		InsertUnit lost = new InsertUnit(bytes("lost"));
		try {
			conn.batchExecute(lost, new UpdateUnit(kept, bytes("lost")));
			fail("batch on a dropped table");
		} catch (StoreException expected) {
		}
		// A batch that fails gives its InsertUnit no rid.
		assertNull(lost.getRid());
	}

	@Test
	public void statementsAndConnectionsAreClosedOnEveryPath() throws Exception {
		JDBCStoreConfig config = derbyConfig("counted", folder.getRoot());
		// CountingConnectionSource counts the connections and prepared statements still open.
		config.setConnectionSource(CountingConnectionSource.class.getName());
		StoreConnection conn = start(open(config));
		StoreRid kept = conn.insert(bytes("kept"));
		// The argument insert runs first, taking id kept+1, and the batch insert then takes
		// kept+2.
		conn.batchExecute(new InsertUnit(bytes("added")), new UpdateUnit(kept, bytes("updated")), new DeleteUnit(conn.insert(bytes("deleted"))));
		assertEquals(0, CountingConnectionSource.openStatements.get());
		// A row of the id the store gives next makes the batch's insert fail.
		try (Connection sql = DriverManager.getConnection(derbyUrl(folder.getRoot()));
				PreparedStatement stmt = sql.prepareStatement("INSERT INTO COUNTED_RECORD VALUES(?, 1, 'c1', 0, NULL)")) {
			// With kept at n, the rows are n+1 (deleted) and n+2 (added), so n+3 is the next id;
			// this row has recoverable 1, connection c1, length 0 and null data.
			stmt.setLong(1, kept.getId() + 3);
			stmt.executeUpdate();
		}
		try {
			conn.batchExecute(new InsertUnit(bytes("duplicate")));
			fail("insert of a taken id");
		} catch (StoreException expected) {
		}
		// The prepared statements are closed even on the failed batch.
		assertEquals(0, CountingConnectionSource.openStatements.get());
		// The flag is static, so the finally block resets it and later tests are not affected.
		CountingConnectionSource.broken = true;
		try {
			conn.insert(bytes("on a broken connection"));
			fail("insert on a broken connection");
		} catch (StoreException expected) {
		} finally {
			CountingConnectionSource.broken = false;
		}
		// Connections are returned on success, on a failed batch and when setAutoCommit throws.
		assertEquals(0, CountingConnectionSource.openConnections.get());
	}

	@Test
	public void handlersCompleteOnceWithTheResult() throws Exception {
		StoreChecks.handlersCompleteOnceWithTheResult(start(open(derbyConfig("async", folder.getRoot()))));
	}

	@Test
	public void restartRecoversRecoverableRowsOnly() throws Exception {
		JDBCStore store = open(derbyConfig("recover", folder.getRoot()));
		StoreConnection conn = start(store);
		StoreRid kept = conn.insert(bytes("kept"));
		// These flags make a row that cannot be read once the store has restarted.
		StoreRid dropped = conn.insert(true, false, bytes("dropped"));
		StoreConnection other = store.createConnection("c2");
		// The other connection's row must not reach c1's recovery listener.
		other.insert(bytes("other's"));
		store.close();

		// The store's name can be used again once its store is closed.
		store = open(derbyConfig("recover", folder.getRoot()));
		conn = store.createConnection("c1");
		// The listener is registered before start, when recovery runs.
		Map<Long, String> recovered = recovered(conn);
		store.start();
		assertEquals(Map.of(kept.getId(), "kept"), recovered);
		try {
			conn.read(dropped);
			fail("a non-recoverable row outlived the restart");
		} catch (InvalidRidException expected) {
		}
		// The rows were n, n+1 and n+2, so the new id must go past every earlier row, including
		// the removed one and other connections' rows.
		assertTrue(conn.insert(bytes("new")).getId() > dropped.getId() + 1);
	}

	@Test
	public void dumpSeesEveryRowBeforeAndAfterStart() throws Exception {
		JDBCStore store = open(derbyConfig("dump", folder.getRoot()));
		StoreConnection conn = start(store);
		StoreRid a = conn.insert(bytes("a"));
		// b uses the same flags as the dropped row in the restart test.
		StoreRid b = conn.insert(true, false, bytes("b"));
		Map<Long, String> expected = Map.of(a.getId(), "a", b.getId(), "b");
		// dump reports non-recoverable rows as well.
		assertEquals(expected, dump(store));
		store.close();

		store = open(derbyConfig("dump", folder.getRoot()));
		// This store is not started, and b is still dumped, so such rows outlive close and are
		// gone only after a start.
		assertEquals(expected, dump(store));
	}

	@Test
	public void dataSourceIsLookedUpByJndi() throws Exception {
		JDBCStoreConfig config = (JDBCStoreConfig) new JDBCStoreFactory().createStoreConfig("jndi");
		config.setVendor("derby");
		// No connection source or URL is set, so the store finds its data source through this JNDI
		// context, rooted at the temporary folder.
		config.setProperty(Context.INITIAL_CONTEXT_FACTORY, DerbyContextFactory.class.getName());
		config.setProperty(Context.PROVIDER_URL, folder.getRoot().getPath());
		StoreConnection conn = start(open(config));
		assertEquals("via jndi", text(conn.read(conn.insert(bytes("via jndi")))));
		// Going through the lookup created a directory named after the store in the provider
		// folder.
		assertTrue(new File(folder.getRoot(), "jndi").isDirectory());
	}

	@Test
	public void platformIsFoundByProductName() throws Exception {
		try (Connection conn = DriverManager.getConnection(derbyUrl(folder.getRoot()))) {
			assertEquals(DerbyPlatform.class, DatabasePlatformFactory.findPlatform(conn).getClass());
		}
		try {
			// A vendor string that matches no platform fails with JDBCStoreException.
			DatabasePlatformFactory.findPlatform("nosuchvendor");
			fail("unknown vendor");
		} catch (JDBCStoreException expected) {
		}
	}

	@Test
	public void mbeanReportsNameAndConfig() throws Exception {
		JDBCStoreConfig config = derbyConfig("mbean", folder.getRoot());
		JDBCStoreMBean mbean = new JDBCStoreMBeanImpl(open(config));
		assertEquals("mbean", mbean.getName());
		// getConfig returns the config the store was made with.
		assertEquals(config, mbean.getConfig());
	}

	@Test
	public void embeddedDataSourcesConnectAndShutDown() throws Exception {
		DataSource pooled = DerbyPlatform.getEmbeddedDataSource(new File(folder.getRoot(), "pooled").getPath());
		Connection conn = pooled.getConnection();
		assertTrue(conn.isValid(1));
		try (Connection xa = DerbyPlatform.getEmbeddedXADataSource(new File(folder.getRoot(), "xa").getPath()).getConnection()) {
			assertTrue(xa.isValid(1));
		}
		DerbyPlatform.shutdownEmbeddedDataSource(pooled);
		// Shutting down the database also closes the pooled connection that was left open above.
		assertTrue("the database is shut down, closing its connections", conn.isClosed());
	}

	@Test
	public void lifecycleRulesAreEnforced() throws Exception {
		JDBCStore store = open(derbyConfig("rules", folder.getRoot()));
		// The connection exists, but the store has not been started.
		StoreConnection conn = store.createConnection("c1");
		try {
			conn.insert(bytes("early"));
			fail("insert before start");
		} catch (NotYetStartedStoreException expected) {
		}
		try {
			// Creating a config already fails for the name of an open store.
			derbyConfig("rules", folder.getRoot());
			fail("a config for an open store's name");
		} catch (AlreadyExistsStoreException expected) {
		}
		JDBCStoreConfig twin = derbyConfig("twin", folder.getRoot());
		open(derbyConfig("twin", folder.getRoot()));
		try {
			// A config made before its name was taken is still refused by createStore.
			new JDBCStoreFactory().createStore(twin);
			fail("a second store of the same name");
		} catch (AlreadyExistsStoreException expected) {
		}
		try {
			// The JDBC factory refuses a journal store's config.
			new JDBCStoreFactory().createStore(new JournalStoreConfig(folder.getRoot().getPath()));
			fail("a journal config");
		} catch (InvalidConfigTypeException expected) {
		}
		conn.close();
		try {
			conn.insert(bytes("late"));
			// The store is still not started, so the closed-connection check comes before the
			// started check.
			fail("insert on a closed connection");
		} catch (ClosedStoreConnectionException expected) {
		}
	}
}
