/*
 * Exposes a journal store to management by forwarding each attribute read and the compact
 * operation to the wrapped JournalStore, so every value is computed by the store at call time and
 * nothing is kept here. The getters cover write buffering, the active mark, physical writes, and
 * counts, sizes, times and throughputs for insert, update, read, delete and move. compact runs the
 * store's compaction on the calling thread.
 */
package jeus.store.journal;

import jeus.store.StoreConfig;
import jeus.store.StoreException;

public class JournalStoreMBeanImpl implements JournalStoreMBean {
	protected final JournalStore store;
	
	/**
	 * Protected, so instances are made only within this package or by subclasses, which reach the
	 * store through the protected field.
	 */
	protected JournalStoreMBeanImpl(JournalStore store) {
		this.store = store;
	}

	@Override
	public String getName() {
		return store.getName();
	}

	@Override
	public StoreConfig getConfig() {
		return store.getConfig();
	}

	@Override
	public int getTotalConnectionCount() {
		return store.getTotalConnectionCount();
	}

	@Override
	public int getWriteBufferSize() {
		return store.getWriteBufferSize();
	}

	@Override
	public long getFastestWriteTime() {
		return store.getFastestWriteTime();
	}

	@Override
	public long getWriteBufferUsagePerBuffer() {
		return store.getWriteBufferUsagePerBuffer();
	}

	@Override
	public long getWrittenBytesPerWrite() {
		return store.getWrittenBytesPerWrite();
	}

	@Override
	public ActiveMark getActiveMark() {
		return store.getActiveMark();
	}

	@Override
	public int getTotalActiveMarkUpdateCount() {
		return store.getTotalActiveMarkUpdateCount();
	}

	@Override
	public int getTotalPhysicalWriteCount() {
		return store.getTotalPhysicalWriteCount();
	}

	@Override
	public long getTotalWrittenBytes() {
		return store.getTotalWrittenBytes();
	}

	@Override
	public int getTotalWriteBufferCount() {
		return store.getTotalWriteBufferCount();
	}

	@Override
	public int getTotalInsertCount() {
		return store.getTotalInsertCount();
	}

	@Override
	public long getTotalInsertBytes() {
		return store.getTotalInsertBytes();
	}

	@Override
	public long getAverageInsertTime() {
		return store.getAverageInsertTime();
	}

	@Override
	public long getInsertThroughput() {
		return store.getInsertThroughput();
	}

	@Override
	public int getTotalUpdateCount() {
		return store.getTotalUpdateCount();
	}

	@Override
	public long getTotalUpdateBytes() {
		return store.getTotalUpdateBytes();
	}

	@Override
	public long getAverageUpdateTime() {
		return store.getAverageUpdateTime();
	}

	@Override
	public long getUpdateThroughput() {
		return store.getUpdateThroughput();
	}

	@Override
	public int getTotalReadCount() {
		return store.getTotalReadCount();
	}

	@Override
	public long getAverageReadTime() {
		return store.getAverageReadTime();
	}

	@Override
	public int getTotalDeleteCount() {
		return store.getTotalDeleteCount();
	}

	@Override
	public long getAverageDeleteTime() {
		return store.getAverageDeleteTime();
	}
	
	@Override
	public int getTotalMoveCount() {
		return store.getTotalMoveCount();
	}
	
	@Override
	public long getTotalMoveBytes() {
		return store.getTotalMoveBytes();
	}
	
	@Override
	public long getTotalMoveTime() {
		return store.getTotalMoveTime();
	}
	
	@Override
	public long getMoveThroughput() {
		return store.getMoveThroughput();
	}

	/**
	 * Runs synchronously on the management caller's thread; a failure reaches the caller as
	 * StoreException rather than being logged here.
	 */
	@Override
	public void compact() throws StoreException {
		store.compact();
	}

}
