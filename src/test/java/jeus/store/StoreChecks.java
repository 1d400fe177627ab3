package jeus.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jeus.util.handler.CompletionHandler;

/**
 * Checks that both stores must pass, through the StoreConnection and Store interfaces.
 */
public final class StoreChecks {

	private StoreChecks() {
	}

	/** Creates the connection c1, then starts the store. */
	public static StoreConnection start(Store store) throws StoreException {
		StoreConnection conn = store.createConnection("c1");
		store.start();
		return conn;
	}

	/** Closes each store that is still open. */
	public static void closeAll(List<? extends Store> stores) throws StoreException {
		for (Store store : stores) {
			if (!store.isClosed()) {
				store.close();
			}
		}
	}

	public static ByteBuffer bytes(String text) {
		return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String text(ByteBuffer data) {
		return StandardCharsets.UTF_8.decode(data.duplicate()).toString();
	}

	/** Every record the store dumps, by id; a record dumped twice fails. */
	public static Map<Long, String> dump(Store store) throws StoreException {
		Map<Long, String> dumped = new HashMap<>();
		store.dump((rid, data) -> assertNull("dumped twice", dumped.put(rid.getId(), text(data))));
		return dumped;
	}

	/** The map the connection's recovered records are put in; a record recovered twice fails. */
	public static Map<Long, String> recovered(StoreConnection conn) {
		Map<Long, String> recovered = new HashMap<>();
		conn.registerRecoveryListener((rid, data) -> assertNull("recovered twice", recovered.put(rid.getId(), text(data))));
		return recovered;
	}

	/** Each call with a handler completes it once, with the rid(s) or the data. */
	public static void handlersCompleteOnceWithTheResult(StoreConnection conn) throws Exception {
		Recorder<StoreRid> one = new Recorder<>();
		Recorder<StoreRid[]> many = new Recorder<>();
		Recorder<ByteBuffer> read = new Recorder<>();

		conn.insert(one, bytes("x"));
		StoreRid x = one.next();
		InsertUnit a = new InsertUnit(bytes("a"));
		InsertUnit b = new InsertUnit(bytes("b"));
		conn.batchInsert(many, a, b);
		assertEquals(List.of(a.getRid(), b.getRid()), List.of(many.next()));
		conn.update(x, one, bytes("x2"));
		assertEquals(x, one.next());
		conn.batchUpdate(many, new UpdateUnit(a.getRid(), bytes("a2")));
		assertEquals(List.of(a.getRid()), List.of(many.next()));
		conn.read(x, read);
		assertEquals("x2", text(read.next()));
		InsertUnit c = new InsertUnit(bytes("c"));
		conn.batchExecute(many, c, new DeleteUnit(a.getRid()));
		assertEquals(List.of(c.getRid(), a.getRid()), List.of(many.next()));
		conn.delete(x, one);
		assertEquals(x, one.next());
		conn.batchDelete(many, b.getRid(), c.getRid());
		assertEquals(List.of(b.getRid(), c.getRid()), List.of(many.next()));
		for (StoreRid rid : new StoreRid[] { x, a.getRid(), b.getRid(), c.getRid() }) {
			try {
				conn.read(rid);
				fail("read after an async delete");
			} catch (InvalidRidException expected) {
			}
		}
		one.assertNoMore();
		many.assertNoMore();
		read.assertNoMore();
	}

	/** Records each completion; a failure is an error. */
	public static class Recorder<V> implements CompletionHandler<V> {
		private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

		public void completed(V result) {
			results.add(result);
		}

		public void failed(Throwable reason) {
			results.add(reason);
		}

		@SuppressWarnings("unchecked")
		public V next() throws Exception {
			Object result = results.poll(10, TimeUnit.SECONDS);
			if (result == null || result instanceof Throwable) {
				throw new AssertionError("no completion: " + result);
			}
			return (V) result;
		}

		void assertNoMore() throws InterruptedException {
			assertNull(results.poll(100, TimeUnit.MILLISECONDS));
		}
	}
}
