/*
 * Gathers records from several threads into one buffer so they reach a log file in a single write.
 * addRecord serializes records into the buffer under a try-lock and returns false when the lock is
 * busy, the batch is disabled, space is short, or too many synchronous callers are already
 * admitted. write disables the batch, which flips the buffer, and hands it to the log file.
 * writeDone or writeFailed then marks the batch done, which releases callers blocked in await and
 * runs the completion handlers on the lfm's executor.
 */
package jeus.store.journal;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import jeus.store.StoreException;
import jeus.store.StoreRid;
import jeus.util.handler.CompletionHandler;

public class BatchedWrite implements JournalWrite {
	private static final long DEFAULT_MIN_RESPONSETIME = 0L;
    private static final long DEFAULT_MAX_RESPONSETIME = 1000L;

    /**
     * Records are appended here; disable flips it for reading, and done sets it to null.
     */
    ByteBuffer buffer;

	private final int maxWaitingThreadCount;
	private final long minResponseTime;
	private final long maxResponseTime;

	/**
	 * Bytes serialized so far; compared with the buffer capacity to set sufficientToWrite.
	 */
	private volatile int sizeToWrite;
	/**
	 * Count of synchronous callers admitted so far; it is compared with maxWaitingThreadCount and
	 * is never decreased here.
	 */
	private volatile int waitingThreadCount;
	private volatile boolean sufficientToWrite;
	private volatile Throwable error;
	private volatile boolean disabled = false;

	private final List<Record> records;
    private final LogFileManager lfm;
    private final ReentrantLock lock;
    private volatile boolean done = false;
    /**
     * Each handler maps to the records it was added with, so it is told only about their rids.
     */
    private final Map<CompletionHandler<StoreRid[]>, Record[]> completionHandlerMap;

    BatchedWrite(LogFileManager lfm, ByteBuffer buffer, int maxWaitingThreadCount) {
		this(new ReentrantLock(), lfm, buffer, maxWaitingThreadCount, DEFAULT_MIN_RESPONSETIME, DEFAULT_MAX_RESPONSETIME);
	}

	BatchedWrite(LogFileManager lfm, ByteBuffer buffer, int maxWaitingThreadCount, long minResponseTime, long maxResponseTime) {
		this(new ReentrantLock(), lfm, buffer, maxWaitingThreadCount, minResponseTime, maxResponseTime);
	}

	private BatchedWrite(ReentrantLock lock, LogFileManager lfm, ByteBuffer buffer, int maxWaitingThreadCount, long minResponseTime, long maxResponseTime) {
	    this.lock = lock;
		this.lfm = lfm;
		// A null buffer is replaced by an empty one, so addRecord refuses any record with a
		// nonzero length.
		this.buffer = (buffer == null) ? ByteBuffer.allocate(0) : buffer;
		this.maxWaitingThreadCount = maxWaitingThreadCount;
		this.minResponseTime = minResponseTime;
		this.maxResponseTime = maxResponseTime;
		records = new ArrayList<Record>();
		completionHandlerMap = new HashMap<CompletionHandler<StoreRid[]>, Record[]>();
	}

    public boolean addRecord(Record record, boolean sync) throws JournalStoreException {
        return addRecord(new Record[] {record}, sync, null);
    }

	public boolean addRecord(Record[] recordsToAdd, boolean sync, CompletionHandler<StoreRid[]> completionHandler) throws JournalStoreException {
		// Because tryLock is used, a caller never blocks here; a busy batch is reported the same
		// way as a full one, by returning false.
		if (!lock.tryLock()) {
		    return false;
		}
		try {
			if (disabled) {
				return false;
			}

			int totalLength = 0;
			for (Record recordToAdd : recordsToAdd) {
			    totalLength += recordToAdd.getSerialDataLength();
			}

			// The total length of all records is checked before any is serialized, so a refused
			// call leaves the buffer unchanged.
			if (buffer.remaining() < totalLength) {
				return false;
			}

			if (sync && waitingThreadCount >= maxWaitingThreadCount) {
				return false;
			}

			for (Record record : recordsToAdd) {
                record.serialize(buffer);
                records.add(record);
            }

			sizeToWrite += totalLength;
			// Example: a capacity of 1000 with 750 bytes written gives 0.75, so the batch now
			// counts as sufficient to write.
			sufficientToWrite = ((float) sizeToWrite / (float) buffer.capacity()) >= 0.75f;

			if (sync) {
				waitingThreadCount++;
			}

			if (completionHandler != null) {
			    // If the same handler is added again, its entry is replaced and only the latest
			    // records are kept for it.
			    completionHandlerMap.put(completionHandler, recordsToAdd);
			}

			return true;
		} finally {
		    lock.unlock();
		}
	}

	public ByteBuffer disable() {
		lock.lock();
		try {
			// The buffer is flipped only once; a second call returns another duplicate of the same
			// read view without moving the position again.
			if (!disabled) {
				disabled = true;
				buffer.flip();
			}

			// A duplicate shares the content but has its own position and limit, so reading it
			// does not move this buffer's markers.
			return buffer.duplicate();
		} finally {
		    lock.unlock();
		}

	}

	public ByteBuffer getBuffer() {
		return buffer.duplicate();
	}

	@Override
	public int write(LogFile logFile) throws StoreException {
		return logFile.write(disable());
	}

	@Override
	public void await() throws Throwable {
		long totalWaitTime = 0L;
		// Waits on lfm in minResponseTime steps. When their sum reaches maxResponseTime it asks
		// lfm to notify, then waits in maxResponseTime steps. A step of 0 asks at once and waits
		// until lfm is notified; done is checked under the monitor, so no notification is missed.
		while (!done) {
			if (totalWaitTime < maxResponseTime) {
				synchronized (lfm) {
					if (minResponseTime == 0) {
						lfm.setNotification();
					}
					if (!done) {
						lfm.wait(minResponseTime);
					}
				}

				// Example: with a minimum of 100 and a maximum of 1000, the tenth step brings the
				// total to 1000 and lfm is asked to notify; after that, each wait lasts up to 1000
				// ms.
				totalWaitTime += minResponseTime;
				if (totalWaitTime >= maxResponseTime) {
					lfm.setNotification();
				}
			} else {
				synchronized (lfm) {
					lfm.wait(maxResponseTime);
				}

				totalWaitTime += maxResponseTime;
			}
		}
		// writeFailed sets error before calling done, so every waiting caller rethrows the
		// failure.
		if (error != null) {
			throw error;
		}
	}

	@Override
	public void writeDone(JournalStore store, int logFileId, long logFileVersion, long offset) {
		// Records lie back to back from the given offset in the order they were added. For
		// example, records of 40 and 60 bytes written at offset 100 get offsets 100 and 140.
		for (Record record : records) {
			record.setLogFileVersion(logFileVersion);
			int length = record.getSerialDataLength();
			RecordLocation location = new RecordLocation(logFileId, logFileVersion, offset, length);

			if (record.isInsert()) {
				record.setLocation(location);
				lfm.inserted(record.getRid());
			} else if (record.isUpdate()) {
				// An update first releases its rid's old location in lfm, then moves the rid to
				// the new location and registers it as inserted.
				lfm.deleted(true, location, record.getRid());
				record.getRid().setLocation(location);
				lfm.inserted(record.getRid());
			} else if (record.isDelete()) {
				// A delete record takes up space itself, so it is registered as inserted and then
				// at once as deleted, along with every rid it deletes.
				record.setLocation(location);
				lfm.inserted(record.getRid());
				lfm.deleted(false, location, record.getRid());

				JournalStoreRid[] rids = record.getDeleteRids();
				for (JournalStoreRid rid : rids) {
					lfm.deleted(false, location, rid);
				}
			}
			offset += length;
		}
		done();
	}

	@Override
	public void writeFailed(JournalStore store, Throwable error) {
		this.error = error;
		done();
	}

	/**
	 * Clears the records and buffer, then sets done. The handlers run later on the lfm's
	 * completion handler executor, not on the thread that finished the write.
	 */
	private void done() {
		records.clear();
		buffer = null;
		done = true;
		lfm.getCompletionHandlerExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					for (Map.Entry<CompletionHandler<StoreRid[]>, Record[]> entry : completionHandlerMap.entrySet()) {
						entry.getKey().completed(getRidFromRecords(entry.getValue()));
					}
				} else {
					for (Map.Entry<CompletionHandler<StoreRid[]>, Record[]> entry : completionHandlerMap.entrySet()) {
						entry.getKey().failed(error);
					}
				}
			}
		});
	}

	private StoreRid[] getRidFromRecords(Record[] records) {
		List<StoreRid> list = new LinkedList<StoreRid>();
		for (Record record : records) {
			// Inserts and updates report their own rid, while deletes report the rids they removed
			// instead of their own.
			if (record.isInsert() || record.isUpdate()) {
				list.add(record.getRid());
			} else if (record.isDelete()) {
				Collections.addAll(list, record.getDeleteRids());
			}
		}

		return list.toArray(new StoreRid[0]);
	}

    @Override
    public long getSizeToWrite() {
		return sizeToWrite;
	}

	synchronized int getWaitingThreadCount() {
		return waitingThreadCount;
	}

	public final int getMaxWaitingThreadCount() {
		return maxWaitingThreadCount;
	}

    @Override
    public int getWriteBufferCount() {
        return 1;
    }

    @Override
    public boolean isSufficientToWrite() {
		return sufficientToWrite;
	}

    public List<Record> getRecords() {
        return records;
    }

    @Override
    public String toString() {
        return "BatchedWrite(size = " + sizeToWrite + ", record count=" + records.size() + ", waiting thread count = " + waitingThreadCount + "/" + maxWaitingThreadCount + ")";
    }
}
