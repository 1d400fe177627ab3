/*
 * Checks single journal pieces apart from the store's full jobs. It covers record fetchers bounded
 * by a start offset and a length over one log file, and the ordering of regions at offsets beyond
 * the int range. It also covers hashing of equal transaction ids, serializing and relinking the
 * log file list, and serializing a record whose payload buffer starts past zero.
 */
package jeus.store.journal;

import static jeus.store.StoreChecks.bytes;
import static jeus.store.StoreChecks.start;
import static jeus.store.StoreChecks.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.store.StoreConnection;
import jeus.store.StoreRid;

/**
 * The journal's parts that its jobs rest on: fetch windows, orderings, the log file ring and the
 * record format.
 */
public class JournalPartsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fetchersStopAtTheEndOfTheirWindow() throws Exception {
		JournalStoreConfig config = (JournalStoreConfig) new JournalStoreFactory().createStoreConfig(folder.getRoot().getPath());
		// At 1M, all three small records stay in the current append file that both fetchers read.
		config.setLogFileSize("1M");
		JournalStore store = (JournalStore) new JournalStoreFactory().createStore(config);
		try {
			StoreConnection conn = start(store);
			conn.insert(bytes("a"));
			long b = offset(conn.insert(bytes("b")));
			long c = offset(conn.insert(bytes("c")));
			LogFile file = store.getLogFileManager().getCurrentAppendLogFile();

			// The window starts at 0 and spans c bytes, so it covers a and b and ends where c
			// begins.
			RecordFetcher fetcher = new DataInputRecordFetcher(file, 0, c);
			assertEquals("a", text(fetcher.fetch().getData()[0]));
			assertEquals("b", text(fetcher.fetch().getData()[0]));
			assertNull(fetcher.fetch());
			// Starting at b with length c - b covers b's record only.
			fetcher = new MappedByteBufferRecordFetcher(file, b, c - b);
			assertEquals("b", text(fetcher.fetch().getData()[0]));
			assertNull(fetcher.fetch());
		} finally {
			store.close();
		}
	}

	/**
	 * The region offset is where the record's bytes start in its log file, as the fetcher started
	 * at b reading b shows.
	 */
	private static long offset(StoreRid rid) {
		return ((JournalStoreRid) rid).getLocation().getRegion().getOffset();
	}

	@Test
	public void regionsOrderPastTheIntRange() {
		// 3L << 30 is 3,221,225,472, above Integer.MAX_VALUE, so the gap between the offsets does
		// not fit an int; the region at 0 must still order first.
		assertTrue(new JournalRegion(0, 10).compareTo(new JournalRegion(3L << 30, 10)) < 0);
	}

	@Test
	public void equalXidsAreFoundInHashSets() throws Exception {
		assertTrue(new HashSet<>(List.of(xid())).contains(xid()));
	}

	private static JournalXid xid() throws JournalStoreException {
		JournalXid xid = new JournalXid();
		// The puts total 4 + 4 + 2 + 4 = 14 bytes, filling the buffer, and flip rewinds it for
		// reading. Each call yields a distinct but equal object, so the set lookup passes only
		// when equals and hashCode agree.
		xid.deserialize((ByteBuffer) ByteBuffer.allocate(14).putInt(7).putInt(2).put(new byte[] { 1, 2 }).putInt(0).flip());
		return xid;
	}

	@Test
	public void logFileRingKeepsItsEndsAndSavesEmpty() throws Exception {
		LogFileList list = new LogFileList(4);
		ByteBuffer buffer = ByteBuffer.allocate(list.getSerialDataLength());
		// An empty list must serialize and load back as zero files.
		list.serialize(buffer);
		buffer.flip();
		LogFileList loaded = new LogFileList();
		loaded.deserialize(buffer);
		assertEquals(0, loaded.getLogFileCount());

		LogFile first = list.add(new LogFile(1));
		LogFile moved = list.add(new LogFile(2));
		LogFile last = list.add(new LogFile(3));
		// Moved after the tail, the file becomes the tail.
		assertTrue(list.move(moved, last));
		assertSame(first, list.getFirst());
		assertSame(moved, list.getLast());
		// The tail's next is the head, so the three files still form a ring after the move.
		assertSame(first, list.getLast().getNext());
	}

	@Test
	public void recordsWriteOnlyTheRemainingPayload() throws Exception {
		ByteBuffer payload = ByteBuffer.wrap("skipped, kept".getBytes());
		// "skipped, " is 9 bytes, so only "kept" remains from position 9, and only "kept" is
		// expected back after the round trip.
		payload.position(9);
		Record record = Record.createInsertRecord(new JournalStoreRid(1), new JournalStoreConnectionId("c1"), true, null,
				new ByteBuffer[] { payload });
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		record.serialize(new DataOutputStream(bytes));
		Record read = new Record();
		read.deserialize(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals("kept", text(read.getData()[0]));
	}
}
