/*
 * Hooks journal writes run by a StoreTaskExecutor: before a batched write task runs it may merge
 * the batched writes queued right behind it into one gathered write, and after each task it asks
 * the log file manager to apply the store's overflow strategies. init must run first, as it takes
 * the log file manager, the gathering flag and the strategies from the store.
 */
package jeus.store.journal;

import java.util.concurrent.BlockingQueue;

import jeus.store.Store;
import jeus.store.StoreException;
import jeus.store.util.StoreTask;
import jeus.store.util.StoreTaskExecutor;

public class JournalWriteInterceptor implements JournalTaskInterceptor {
	private JournalStore store;
	private LogFileManager lfm;
	private OverflowStrategy[] strategies;
	private boolean enableGatheringBatchedWrite;
	
	public JournalWriteInterceptor() {
		
	}
	
	/**
	 * The store must be a JournalStore whose config is a JournalStoreConfig, or the casts throw
	 * ClassCastException; a StoreException from fetching the log file manager is rewrapped.
	 */
	public void init(Store store) throws JournalStoreException {
		this.store = (JournalStore) store;
		try {
			this.lfm = this.store.getLogFileManager();
		} catch (StoreException e) {
			throw new JournalStoreException(e);
		}
		JournalStoreConfig config = (JournalStoreConfig) store.getConfig();
		this.enableGatheringBatchedWrite = config.isGatheringBatchedWrite(); 
		this.strategies = OverflowStrategyFactory.createOverflowStrategies((JournalStore)store);
	}
	
	@Override
	public StoreTask beforeExecute(StoreTaskExecutor executor, BlockingQueue<StoreTask> queue, StoreTask task) {
		if (this.enableGatheringBatchedWrite) {
			// Gathering happens only when more tasks wait; for example, task B1 with queue [B2,
			// B3, X] becomes one gathered write of B1, B2 and B3, leaving X queued.
			if (task instanceof BatchedWriteTask && !queue.isEmpty()) {
				GatheringBatchedWrite gatheringWrite = new GatheringBatchedWrite(((BatchedWrite)task.getTarget()).getMaxWaitingThreadCount());
				BatchedWrite firstWrite = (BatchedWrite)task.getTarget();
				gatheringWrite.addBatchedWrite(firstWrite);
				while (!queue.isEmpty()) {
					// Peeking before polling leaves a refused or non-batched task at the head for
					// the executor's next take.
					task = queue.peek();
					if (task instanceof BatchedWriteTask) {
						if (!gatheringWrite.addBatchedWrite((BatchedWrite)task.getTarget())) {
							break;
						} else {
							queue.poll();
						}
					} else {
						break;
					}
				}

				return new GatheringBatchedWriteTask(store, gatheringWrite);	
			} else {
				return task;
			}
		} else {
			return task;
		}
	}
	
	@Override
	public void afterExecute(StoreTask task) {
		lfm.handleOverflow(strategies);
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("JournalWriteInterceptor. gathering-batched-write=")
		.append(enableGatheringBatchedWrite).append(", ");
		buffer.append("overflow-strategies=");
		for (int i = 0; i < strategies.length; i++) {
			OverflowStrategy strategy = strategies[i];
			buffer.append("[").append(strategy).append("]");
			if ((i + 1) < strategies.length) {
				buffer.append(", ");
			}
		}
		
		return buffer.toString();
	}
}
