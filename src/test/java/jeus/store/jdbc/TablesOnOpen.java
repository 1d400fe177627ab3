package jeus.store.jdbc;

import static jeus.store.StoreChecks.bytes;
import static jeus.store.StoreChecks.start;
import static jeus.store.StoreChecks.dump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.store.InvalidRidException;
import jeus.store.StoreConnection;
import jeus.store.StoreRid;

/**
 * Rows are gone after open when a subclass sets drop- or truncate-tables-on-open. Each subclass
 * runs in a JVM of its own (surefire reuseForks=false): the property is read once per JVM.
 */
public abstract class TablesOnOpen {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rowsAreGoneAfterOpen() throws Exception {
		JDBCStore store = (JDBCStore) new JDBCStoreFactory().createStore(JDBCStoreDerbyTest.derbyConfig("onopen", folder.getRoot()));
		StoreConnection conn = start(store);
		StoreRid rid = conn.insert(bytes("row"));
		store.close();

		store = (JDBCStore) new JDBCStoreFactory().createStore(JDBCStoreDerbyTest.derbyConfig("onopen", folder.getRoot()));
		try {
			assertEquals(Map.of(), dump(store));
			conn = store.createConnection("c1");
			store.start();
			conn.read(rid);
			fail("the row outlived the open");
		} catch (InvalidRidException expected) {
		} finally {
			store.close();
		}
	}
}
