/*
 * Exercises the journal store's public jobs: lifecycle errors, synchronous and batch writes,
 * handlers, recovery after a clean close and after a crash copy, dumps, log file overflow and
 * compaction. The Parameterized runner runs every test twice, once with concurrent control off and
 * once with it on. Every store is opened through open, which records it so closeStores can close
 * all of them after each test, even one that failed. reopen builds a new store on an existing
 * folder and returns what its connection c1 recovers.
 */
package jeus.store.journal;

import static jeus.store.StoreChecks.bytes;
import static jeus.store.StoreChecks.dump;
import static jeus.store.StoreChecks.recovered;
import static jeus.store.StoreChecks.start;
import static jeus.store.StoreChecks.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import jeus.store.AlreadyExistsStoreException;
import jeus.store.AlreadyOpenedStoreException;
import jeus.store.AlreadyStartedStoreException;
import jeus.store.ClosedStoreException;
import jeus.store.DeleteUnit;
import jeus.store.DuplicatedStoreConnectionIdException;
import jeus.store.InsertUnit;
import jeus.store.InvalidRidException;
import jeus.store.NotYetStartedStoreException;
import jeus.store.StoreConnection;
import jeus.store.StoreException;
import jeus.store.StoreRid;
import jeus.store.StoreChecks;
import jeus.store.StoreChecks.Recorder;
import jeus.store.UpdateUnit;

/**
 * Every job of the journal store, without and with concurrent control.
 */
@RunWith(Parameterized.class)
public class JournalStoreTest {

	/**
	 * Each row becomes the single constructor argument, and the name puts its value into every
	 * test's name.
	 */
	@Parameters(name = "use-concurrent-control={0}")
	public static List<Object[]> concurrentControl() {
		return Arrays.asList(new Object[][] { { false }, { true } });
	}

	private final boolean concurrent;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * reopen does not return its store, so tests reach it as the last entry of this list.
	 */
	private final List<JournalStore> stores = new ArrayList<>();

	public JournalStoreTest(boolean concurrent) {
		this.concurrent = concurrent;
	}

	/**
	 * Each call makes a new config object; the lifecycle test relies on two configs for one
	 * folder.
	 */
	private JournalStoreConfig config(File dir) throws StoreException {
		JournalStoreConfig config = (JournalStoreConfig) new JournalStoreFactory().createStoreConfig(dir.getPath());
		config.setLogFileSize("1M");
		config.setUseConcurrentControl(concurrent);
		return config;
	}

	private JournalStore open(JournalStoreConfig config) throws StoreException {
		JournalStore store = (JournalStore) new JournalStoreFactory().createStore(config);
		stores.add(store);
		return store;
	}

	/** Reopens the store in dir and returns what its connection c1 recovers. */
	private Map<Long, String> reopen(JournalStoreConfig config) throws StoreException {
		// c1 must exist before start, because the recovered map is collected through it while
		// start runs.
		JournalStore store = open(config);
		StoreConnection conn = store.createConnection("c1");
		Map<Long, String> recovered = recovered(conn);
		store.start();
		return recovered;
	}

	@After
	public void closeStores() throws StoreException {
		StoreChecks.closeAll(stores);
	}

	/**
	 * The steps are ordered: insert before start, open again with the same config, a second store
	 * on the same folder, and a duplicate connection id all need an opened but not started store.
	 * Starting twice then needs a started store, and closing twice needs the store closed once.
	 */
	@Test
	public void lifecycleRulesAreEnforced() throws Exception {
		File dir = folder.newFolder();
		JournalStoreConfig config = config(dir);
		JournalStoreConfig twin = config(dir);
		JournalStore store = open(config);
		StoreConnection conn = store.createConnection("c1");
		try {
			conn.insert(bytes("early"));
			fail("insert before start");
		} catch (NotYetStartedStoreException expected) {
		}
		try {
			store.open(config);
			fail("open twice");
		} catch (AlreadyOpenedStoreException expected) {
		}
		try {
			new JournalStoreFactory().createStore(twin);
			fail("a second store of the same name");
		} catch (AlreadyExistsStoreException expected) {
		}
		try {
			store.createConnection("c1");
			fail("a second connection of the same name");
		} catch (DuplicatedStoreConnectionIdException expected) {
		}
		store.start();
		try {
			store.start();
			fail("start twice");
		} catch (AlreadyStartedStoreException expected) {
		}
		store.close();
		try {
			store.close();
			fail("close twice");
		} catch (ClosedStoreException expected) {
		}
	}

	/**
	 * The 10-second timeout turns a synchronous call that never returns into a failure instead of
	 * a hang.
	 */
	@Test(timeout = 10000)
	public void syncInsertReadUpdateDelete() throws Exception {
		JournalStoreConfig config = config(folder.newFolder());
		// A step of 0 waits for the write's notification alone.
		config.setMinResponseTime(0);
		StoreConnection conn = start(open(config));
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
	}

	@Test
	public void batchesGiveRidsAndReadsAgree() throws Exception {
		StoreConnection conn = start(open(config(folder.newFolder())));
		InsertUnit a = new InsertUnit(bytes("a"));
		InsertUnit b = new InsertUnit(bytes("b"));
		// batchInsert fills in each unit's rid, which the update unit then uses.
		conn.batchInsert(a, b);
		conn.batchUpdate(new UpdateUnit(a.getRid(), bytes("a2")));
		assertEquals("a2", text(conn.read(a.getRid())));
		assertEquals("b", text(conn.read(b.getRid())));

		InsertUnit c = new InsertUnit(bytes("c"));
		// The update unit starts with no rid; prepared under c, it takes c's rid once the batch
		// runs, as the equality check below confirms.
		UpdateUnit cUpdated = new UpdateUnit(null, bytes("c2"));
		c.addPreparedDataUnit(cUpdated);
		conn.batchExecute(c, cUpdated, new DeleteUnit(b.getRid()));
		assertEquals(c.getRid(), cUpdated.getRid());
		assertEquals("c2", text(conn.read(c.getRid())));
		try {
			conn.read(b.getRid());
			fail("read of a rid deleted in the batch");
		} catch (InvalidRidException expected) {
		}

		conn.batchDelete(a.getRid(), c.getRid());
		try {
			conn.read(a.getRid());
			fail("read after batch delete");
		} catch (InvalidRidException expected) {
		}
		// A deleted rid fails the whole batch with the store's exception, and the live one stays.
		StoreRid live = conn.insert(bytes("live"));
		try {
			conn.batchDelete(live, a.getRid());
			fail("batch delete of a deleted rid");
		} catch (InvalidRidException expected) {
		}
		assertEquals("live", text(conn.read(live)));
		conn.delete(live);
	}

	@Test
	public void handlersCompleteOnceWithTheResult() throws Exception {
		StoreChecks.handlersCompleteOnceWithTheResult(start(open(config(folder.newFolder()))));
	}

	@Test
	public void restartRecoversLiveRecoverableRecords() throws Exception {
		// Each pass uses a fresh folder, so the plain recovery and the fast recovery see the same
		// history.
		for (boolean fast : new boolean[] { false, true }) {
			File dir = folder.newFolder();
			JournalStore store = open(config(dir));
			StoreConnection conn = start(store);
			StoreRid kept = conn.insert(bytes("kept"));
			conn.update(kept, bytes("kept, updated"));
			conn.delete(conn.insert(bytes("deleted")));
			StoreRid dropped = conn.insert(true, false, bytes("not recoverable"));
			store.close();

			JournalStoreConfig config = config(dir);
			config.setFastRecovery(fast);
			// Only kept, with its updated text, comes back: the deleted record and the one
			// inserted with flags true, false are expected to be absent.
			assertEquals("fast=" + fast, Map.of(kept.getId(), "kept, updated"), reopen(config));
			store = stores.get(stores.size() - 1);
			assertEquals(Map.of(kept.getId(), "kept, updated"), dump(store));
			// c2 is used because reopen already took c1; the new id must exceed the id of the
			// record that was not recovered, so ids are not handed out again.
			assertTrue(store.createConnection("c2").insert(bytes("new")).getId() > dropped.getId());
		}
	}

	@Test
	public void idsStayAboveRecoveredOnesAcrossACrash() throws Exception {
		File dir = folder.newFolder();
		JournalStore store = open(config(dir));
		StoreConnection conn = start(store);
		StoreRid first = conn.insert(bytes("first"));
		conn.delete(conn.insert(bytes("old")));
		store.close();

		store = open(config(dir));
		conn = start(store);
		StoreRid second = conn.insert(bytes("second"));
		// After a clean close, new ids still start above the ones recovered.
		assertTrue(second.getId() > first.getId());
		// A copy of the files taken while the store is open is what a crash leaves behind.
		File crashed = folder.newFolder();
		for (File file : dir.listFiles()) {
			Files.copy(file.toPath(), new File(crashed, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The copy must recover both the record from before the close and the one written while
		// the store was open, but not the deleted one.
		assertEquals(Map.of(first.getId(), "first", second.getId(), "second"), reopen(config(crashed)));
	}

	/**
	 * 64K log files and an 8192-byte write buffer let a few hundred records of about 200 bytes
	 * spread over more than one file.
	 */
	private JournalStoreConfig smallFilesConfig(File dir) throws StoreException {
		JournalStoreConfig config = config(dir);
		config.setLogFileSize("64K");
		config.setMaxWriteBufferSize(8192);
		return config;
	}

	@Test
	public void dumpSeesEveryLiveRecordBeforeAndAfterStart() throws Exception {
		File dir = folder.newFolder();
		JournalStore store = open(smallFilesConfig(dir));
		StoreConnection conn = start(store);
		StoreRid a = conn.insert(bytes("a"));
		conn.update(a, bytes("a2"));
		conn.delete(conn.insert(bytes("deleted")));
		Map<Long, String> live = new HashMap<>(Map.of(a.getId(), "a2"));
		// Enough records that the second log file is active too: the active files then form a ring.
		for (int i = 0; i < 300; i++) {
			String data = i + "z".repeat(200);
			// Alternating the second flag puts records of both kinds into the expected map; both
			// must show in each dump.
			live.put(conn.insert(true, i % 2 == 0, bytes(data)).getId(), data);
		}
		assertEquals(2, store.getLogFileManager().getLogFileCount());
		assertTrue(store.getLogFileManager().getCurrentAppendLogFile().getNext().isActive());
		assertEquals(live, dump(store));
		store.close();

		// A reopened store that has not been started must dump the same live records as the
		// running one did.
		assertEquals(live, dump(open(smallFilesConfig(dir))));
	}

	@Test
	public void writeQueuedBehindADumpCompletes() throws Exception {
		JournalStore store = open(config(folder.newFolder()));
		StoreConnection conn = start(store);
		conn.insert(bytes("a"));
		// The first dump holds the task thread, so the second dump and the write behind it are
		// taken in one batch, the dump first.
		CountDownLatch dumping = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// This dump's callback blocks until release is counted down, keeping the task thread busy;
		// dumping signals that the callback has been reached.
		Thread first = new Thread(() -> {
			try {
				store.dump((rid, data) -> {
					dumping.countDown();
					try {
						release.await();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				});
			} catch (StoreException e) {
				throw new IllegalStateException(e);
			}
		});
		first.start();
		assertTrue(dumping.await(10, TimeUnit.SECONDS));
		Map<Long, String> second = new ConcurrentHashMap<>();
		Thread secondDump = new Thread(() -> {
			try {
				store.dump((rid, data) -> second.put(rid.getId(), text(data)));
			} catch (StoreException e) {
				throw new IllegalStateException(e);
			}
		});
		secondDump.start();
		// The pause gives the second dump time to queue before the write.
		Thread.sleep(200);
		Recorder<StoreRid> written = new Recorder<>();
		// The insert reports its rid through the Recorder; next takes that rid once the handler
		// has received it.
		conn.insert(written, bytes("b"));
		release.countDown();
		assertEquals("b", text(conn.read(written.next())));
		secondDump.join(10000);
		first.join(10000);
		// The second dump sees only a, so it ran before b was written.
		assertEquals(1, second.size());
	}

	@Test
	public void smallLogFilesOverflowAndKeepEveryLiveRecord() throws Exception {
		File dir = folder.newFolder();
		JournalStore store = open(smallFilesConfig(dir));
		StoreConnection conn = start(store);
		Map<Long, String> live = new HashMap<>();
		List<StoreRid> rids = new ArrayList<>();
		// Every third record (667 of the 2000, from i = 0) is deleted right away, leaving 1333
		// live records of about 205 bytes. That is far more than two 64K files hold.
		for (int i = 0; i < 2000; i++) {
			String data = i + ":" + "x".repeat(200);
			StoreRid rid = conn.insert(bytes(data));
			if (i % 3 == 0) {
				conn.delete(rid);
			} else {
				rids.add(rid);
				live.put(rid.getId(), data);
			}
		}
		for (StoreRid rid : rids) {
			assertEquals(live.get(rid.getId()), text(conn.read(rid)));
		}
		assertTrue(store.getLogFileManager().getLogFileCount() > 2);
		store.close();

		assertEquals(live, reopen(smallFilesConfig(dir)));
	}

	@Test
	public void compactKeepsLiveRecordsAndGivesBackSpace() throws Exception {
		File dir = folder.newFolder();
		JournalStore store = open(config(dir));
		StoreConnection conn = start(store);
		Map<Long, String> live = new HashMap<>();
		// One record in ten is kept (20 of 200), and the 180 others are deleted, so most of the
		// written bytes are dead.
		for (int i = 0; i < 200; i++) {
			String data = i + ":" + "y".repeat(100);
			StoreRid rid = conn.insert(bytes(data));
			if (i % 10 == 0) {
				live.put(rid.getId(), data);
			} else {
				conn.delete(rid);
			}
		}
		store.close();

		store = open(config(dir));
		// Compaction runs on a reopened store that was never started, and usage is measured before
		// and after on that same store.
		long before = usage(store);
		store.compact();
		// At least half of the bytes must be given back.
		assertTrue("usage " + before + " -> " + usage(store), usage(store) < before / 2);
		store.close();
		assertEquals(live, reopen(config(dir)));
	}

	/** Bytes the active log files hold, live or not. */
	private static long usage(JournalStore store) throws StoreException {
		long offsets = 0;
		// Walks backwards from the append file and stops before wrapping around to it again; the
		// null check also ends the walk on a list that does not close into a ring.
		for (LogFile file = store.getLogFileManager().getCurrentAppendLogFile(); file != null; file = file.getPrevious()) {
			if (file.isActive()) {
				// A file's offset counts as the bytes it holds, so only active files add to the
				// total.
				offsets += file.getOffset();
			}
			if (file.getPrevious() == store.getLogFileManager().getCurrentAppendLogFile()) {
				break;
			}
		}
		return offsets;
	}
}
