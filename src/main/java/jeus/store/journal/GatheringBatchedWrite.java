/*
 * Merges several BatchedWrite objects into one gathering write to a LogFile. Writes are added
 * until addBatchedWrite refuses one. Then write sends every buffer in one logFile.write call. On
 * success writeDone gives each member its own start offset; on failure writeFailed passes the same
 * cause to each. The list order set at add time is the byte order in the file, so writeDone must
 * see the same order that write used.
 */
package jeus.store.journal;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

import jeus.store.StoreException;

public final class GatheringBatchedWrite implements JournalWrite {
	/**
	 * Caps the number of members, so the array passed to logFile.write holds at most 1024 buffers.
	 */
	private static final int MAX_GATHERING_WRITE_BUFFER_COUNT = 1024;

	private final int maxWaitingThreadCount;
	/**
	 * Sum of the members' waiting thread counts, checked against maxWaitingThreadCount on each
	 * add.
	 */
	private int waitingThreadCount = 0;

	private int sizeToWrite = 0;
	/**
	 * Sum of the member buffer capacities; it is the denominator in isSufficientToWrite.
	 */
	private long capacity = 0;

	private final LinkedList<BatchedWrite> batchedWrites = new LinkedList<BatchedWrite>();

	public GatheringBatchedWrite(final int maxWaitingThreadCount) {
		this.maxWaitingThreadCount = maxWaitingThreadCount;
	}

	public boolean addBatchedWrite(final BatchedWrite write) {
		if (batchedWrites.size() >= MAX_GATHERING_WRITE_BUFFER_COUNT) {
			return false;
		}
		write.disable();

		// The first write is taken whatever its waiting thread count, so one write over the limit
		// can still go out alone.
		if (batchedWrites.size() > 0) {
			if (waitingThreadCount + write.getWaitingThreadCount() > maxWaitingThreadCount) {
				return false;
			}
		}

		capacity += write.buffer.capacity();
		waitingThreadCount += write.getWaitingThreadCount();
		batchedWrites.add(write);

		return true;
	}

	public int write(final LogFile logFile) throws StoreException {
		final ByteBuffer[] buffers = new ByteBuffer[batchedWrites.size()];
		int i = 0;
		for (final Iterator<BatchedWrite> iterator = batchedWrites.iterator(); iterator.hasNext();) {
			final BatchedWrite batchedWrite = iterator.next();
			buffers[i] = batchedWrite.getBuffer();
			// Counts the bytes still remaining in each buffer, not its capacity; sizeToWrite stays
			// zero until this loop runs.
			sizeToWrite += buffers[i].remaining();
			i++;
		}

		return logFile.write(buffers, sizeToWrite);
	}

	public void await() throws Throwable {
		for (Iterator<BatchedWrite> iterator = batchedWrites.iterator(); iterator.hasNext();) {
			final BatchedWrite batchedWrite = iterator.next();
			batchedWrite.await();
		}
	}

	public void writeDone(final JournalStore store, final int logFileId, final long logFileVersion, long offset) {
		for (Iterator<BatchedWrite> iterator = batchedWrites.iterator(); iterator.hasNext();) {
			final BatchedWrite batchedWrite = iterator.next();
			batchedWrite.writeDone(store, logFileId, logFileVersion, offset);
			// Each member gets the offset where its own bytes begin: starting at 100 with sizes 40
			// and 60, they get 100 and 140.
			offset += batchedWrite.getSizeToWrite();
		}
	}

	public void writeFailed(final JournalStore store, final Throwable cause) {
		for (Iterator<BatchedWrite> iterator = batchedWrites.iterator(); iterator.hasNext();) {
			final BatchedWrite batchedWrite = iterator.next();
			batchedWrite.writeFailed(store, cause);
		}
	}

	public long getSizeToWrite() {
		return sizeToWrite;
	}

	public boolean isSufficientToWrite() {
		// For example, 3072 bytes to write over 4096 capacity gives 0.75, which is true; with
		// capacity 0 the float division gives NaN and the result is false.
		return ((float) sizeToWrite / (float) capacity) >= 0.75f;
	}

	public int getWriteBufferCount() {
		return batchedWrites.size();
	}

	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("GatheringBatchedWrite [ waiting thread count=").append(waitingThreadCount).append("/")
				.append(maxWaitingThreadCount).append(", ");
		for (Iterator<BatchedWrite> i = batchedWrites.iterator(); i.hasNext();) {
			buffer.append(i.next().toString());
			if (i.hasNext()) {
				buffer.append(", ");
			}
		}
		buffer.append("]");
		return buffer.toString();
	}
}
