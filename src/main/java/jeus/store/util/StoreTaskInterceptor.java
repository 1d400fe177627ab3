/*
 * Hooks into StoreTaskExecutor's worker: init once at start, beforeExecute may swap a task or
 * drain queued ones, afterExecute follows each run.
 */
package jeus.store.util;

import java.util.concurrent.BlockingQueue;

import jeus.store.Store;
import jeus.store.StoreException;

public interface StoreTaskInterceptor {
	public void init(Store store) throws StoreException;
	public StoreTask beforeExecute(StoreTaskExecutor executor, BlockingQueue<StoreTask> queue, StoreTask task);
	public void afterExecute(StoreTask task);
}
