/*
 * Runs one insert and read-back through each store kind, and checks that a closed journal store
 * leaves no non-daemon thread running. The journal store is named by a fresh temporary folder, and
 * the JDBC store uses embedded Derby through a DriverManager connection source. assertRoundTrip
 * creates the connection, starts the store, writes and reads, and closes the store in a finally
 * block, whether the check passes or fails.
 */
package jeus.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.store.jdbc.JDBCStoreConfig;
import jeus.store.jdbc.JDBCStoreFactory;
import jeus.store.jdbc.source.JDBCDriverConnectionSource;
import jeus.store.journal.JournalStoreConfig;
import jeus.store.journal.JournalStoreFactory;
import jeus.util.handler.CompletionHandler;

public class StoreRoundTripTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void journalRecordReadsBackEqual() throws Exception {
		// A journal store's config is named by its folder path, so each test gets its own store.
		JournalStoreConfig config = (JournalStoreConfig) new JournalStoreFactory().createStoreConfig(folder.newFolder().getPath());
		// As in StoreExample, log files are made at full size, so 1M keeps the temporary folder
		// small.
		config.setLogFileSize("1M");
		assertRoundTrip(new JournalStoreFactory().createStore(config));
	}

	@Test
	public void derbyRecordReadsBackEqual() throws Exception {
		JDBCStoreConfig config = (JDBCStoreConfig) new JDBCStoreFactory().createStoreConfig("roundtrip");
		config.setVendor("derby");
		config.setConnectionSource(JDBCDriverConnectionSource.class.getName());
		config.setDriver("org.apache.derby.jdbc.EmbeddedDriver");
		// With create=true, Derby makes the database in the temporary folder if it does not exist
		// yet.
		config.setUrl("jdbc:derby:" + folder.getRoot().getPath() + "/db;create=true");
		assertRoundTrip(new JDBCStoreFactory().createStore(config));
	}

	@Test
	public void closingTheStoresEndsTheirThreads() throws Exception {
		JournalStoreConfig config = (JournalStoreConfig) new JournalStoreFactory().createStoreConfig(folder.newFolder().getPath());
		config.setLogFileSize("1M");
		Store store = new JournalStoreFactory().createStore(config);
		StoreConnection conn = StoreChecks.start(store);
		CountDownLatch handled = new CountDownLatch(1);
		conn.insert(new CompletionHandler<StoreRid>() {
			public void completed(StoreRid rid) {
				handled.countDown();
			}

			public void failed(Throwable reason) {
			}
		}, ByteBuffer.wrap(new byte[] { 1 }));
		// Waits until the handler runs, so the write path has done real work before close.
		assertTrue(handled.await(10, TimeUnit.SECONDS));
		store.close();

		// Threads may end some time after close, so the check polls every 50 ms for up to 10
		// seconds and keeps only the live non-daemon threads other than this one.
		long deadline = System.currentTimeMillis() + 10000;
		List<Thread> running;
		do {
			running = new ArrayList<>();
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.isAlive() && !thread.isDaemon() && thread != Thread.currentThread()) {
					running.add(thread);
				}
			}
			Thread.sleep(50);
		} while (!running.isEmpty() && System.currentTimeMillis() < deadline);
		// Any thread still listed here would keep the JVM from exiting once main returns.
		assertEquals("threads that keep the JVM running", List.of(), running);
	}

	private static void assertRoundTrip(Store store) throws StoreException {
		try {
			// The connection is made before start, in the same order StoreChecks.start uses.
			StoreConnection conn = store.createConnection("c1");
			store.start();
			StoreRid rid = conn.insert(ByteBuffer.wrap("a record".getBytes(StandardCharsets.UTF_8)));
			assertEquals("a record", StandardCharsets.UTF_8.decode(conn.read(rid)).toString());
		} finally {
			// Closing in finally lets a failed assertion still release the store's files and its
			// name.
			store.close();
		}
	}
}
