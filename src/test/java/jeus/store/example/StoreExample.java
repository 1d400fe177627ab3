/*
 * Runs each store kind twice against the same folder. run writes three records, updates the
 * second, deletes the third and prints the two that remain, then closes the store. reopen builds a
 * new store from a fresh config, registers a recovery listener before start so that records
 * recovered at start are printed, and closes it again. Both runs use the connection id "example",
 * so the reopen recovers the records of the connection that wrote them.
 */
package jeus.store.example;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import jeus.store.Store;
import jeus.store.StoreConfig;
import jeus.store.StoreConnection;
import jeus.store.StoreException;
import jeus.store.StoreFactory;
import jeus.store.StoreRid;
import jeus.store.jdbc.JDBCStoreConfig;
import jeus.store.jdbc.JDBCStoreFactory;
import jeus.store.jdbc.source.JDBCDriverConnectionSource;
import jeus.store.journal.JournalStoreConfig;
import jeus.store.journal.JournalStoreFactory;

/**
 * Writes, reads, updates and deletes a few records in a journal store and in a JDBC store on
 * embedded Derby, then reopens both and prints what each recovers.
 * Usage: StoreExample DIR (the folder that holds both stores).
 */
public class StoreExample {

	public static void main(String[] args) throws Exception {
		// Without an argument the stores go under target/example.
		File dir = new File(args.length > 0 ? args[0] : "target/example");

		JournalStoreFactory journalFactory = new JournalStoreFactory();
		String journalDir = new File(dir, "journal").getPath();
		// The reopen config is built only after run returns, so the first store is already closed
		// by then.
		run("journal", journalFactory, journalConfig(journalFactory, journalDir));
		reopen("journal", journalFactory, journalConfig(journalFactory, journalDir));

		JDBCStoreFactory jdbcFactory = new JDBCStoreFactory();
		run("derby", jdbcFactory, derbyConfig(jdbcFactory, dir));
		// Creating the config after close matters here: the Derby test shows createStoreConfig
		// rejects the name of a store that is still open.
		reopen("derby", jdbcFactory, derbyConfig(jdbcFactory, dir));
	}

	private static StoreConfig journalConfig(JournalStoreFactory factory, String dir) throws StoreException {
		// The journal store takes its folder path as its name.
		JournalStoreConfig config = (JournalStoreConfig) factory.createStoreConfig(dir);
		// Log files are made at full size; the default is 256M.
		config.setLogFileSize("1M");
		return config;
	}

	private static StoreConfig derbyConfig(JDBCStoreFactory factory, File dir) throws StoreException {
		JDBCStoreConfig config = (JDBCStoreConfig) factory.createStoreConfig("example");
		config.setVendor("derby");
		config.setConnectionSource(JDBCDriverConnectionSource.class.getName());
		config.setDriver("org.apache.derby.jdbc.EmbeddedDriver");
		// The database goes in DIR/derby, and create=true makes it on the first run.
		config.setUrl("jdbc:derby:" + new File(dir, "derby").getPath() + ";create=true");
		return config;
	}

	private static void run(String kind, StoreFactory factory, StoreConfig config) throws StoreException {
		Store store = factory.createStore(config);
		// The id must match the one reopen uses, because recovery hands a connection only its own
		// records.
		StoreConnection conn = store.createConnection("example");
		store.start();

		StoreRid first = conn.insert(bytes("first"));
		StoreRid second = conn.insert(bytes("second"));
		StoreRid third = conn.insert(bytes("third"));
		conn.update(second, bytes("second, updated"));
		// After this delete, only first and second can be read back or recovered.
		conn.delete(third);
		System.out.println(kind + " read " + first.getId() + ": " + text(conn.read(first)));
		System.out.println(kind + " read " + second.getId() + ": " + text(conn.read(second)));
		store.close();
	}

	private static void reopen(String kind, StoreFactory factory, StoreConfig config) throws StoreException {
		Store store = factory.createStore(config);
		StoreConnection conn = store.createConnection("example");
		// The listener is registered before start because start is when recovered records are
		// delivered.
		conn.registerRecoveryListener((rid, data) -> System.out.println(kind + " recovered " + rid.getId() + ": " + text(data)));
		store.start();
		// Recovery has already run inside start, so the store can be closed straight away.
		store.close();
	}

	private static ByteBuffer bytes(String text) {
		return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String text(ByteBuffer data) {
		// Decoding a duplicate leaves the caller's buffer position where it was.
		return StandardCharsets.UTF_8.decode(data.duplicate()).toString();
	}
}
