package jeus.store;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.store.jdbc.JDBCStoreConfig;
import jeus.store.jdbc.JDBCStoreFactory;
import jeus.store.jdbc.source.JDBCDriverConnectionSource;
import jeus.store.journal.JournalStoreConfig;
import jeus.store.journal.JournalStoreFactory;

public class StoreRoundTripTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void journalRecordReadsBackEqual() throws Exception {
		JournalStoreConfig config = (JournalStoreConfig) new JournalStoreFactory().createStoreConfig(folder.newFolder().getPath());
		config.setLogFileSize("1M");
		assertRoundTrip(new JournalStoreFactory().createStore(config));
	}

	@Test
	public void derbyRecordReadsBackEqual() throws Exception {
		JDBCStoreConfig config = (JDBCStoreConfig) new JDBCStoreFactory().createStoreConfig("roundtrip");
		config.setVendor("derby");
		config.setConnectionSource(JDBCDriverConnectionSource.class.getName());
		config.setDriver("org.apache.derby.jdbc.EmbeddedDriver");
		config.setUrl("jdbc:derby:" + folder.getRoot().getPath() + "/db;create=true");
		assertRoundTrip(new JDBCStoreFactory().createStore(config));
	}

	private static void assertRoundTrip(Store store) throws StoreException {
		try {
			StoreConnection conn = store.createConnection("c1");
			store.start();
			StoreRid rid = conn.insert(ByteBuffer.wrap("a record".getBytes(StandardCharsets.UTF_8)));
			assertEquals("a record", StandardCharsets.UTF_8.decode(conn.read(rid)).toString());
		} finally {
			store.close();
		}
	}
}
