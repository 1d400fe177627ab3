/*
 * Reads one record's data: LogFileManager fills a new Record from the rid's location, and only the
 * first data buffer is returned.
 */
package jeus.store.journal;

import java.nio.ByteBuffer;

public final class JournalRead implements JournalTaskTarget {

	private final JournalStoreRid rid;
	private final LogFileManager lfm;

	JournalRead(LogFileManager lfm, JournalStoreRid rid) {
		this.rid = rid;
		this.lfm = lfm;
	}

	public ByteBuffer read() throws JournalStoreException {
		Record record = new Record();
		lfm.readRecord(record, rid.getLocation());

		return record.getData()[0];
	}

	public JournalStoreRid getRid() {
		return rid;
	}

	public String toString() {
		return "JournalRead(" + rid + ")";
	}

}
