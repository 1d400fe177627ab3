/*
 * Runs store tasks one at a time on a single worker thread fed by an unbounded queue. Before each
 * task the interceptors may replace it, and after it runs each interceptor is told; a sentinel
 * task queued by shutdown makes the worker stop and cancel whatever is still queued. start must be
 * called before tasks run, and the shutdown methods coordinate with the worker through this
 * object's monitor, the volatile shutdown flag and the thread field.
 */
package jeus.store.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import jeus.store.Store;
import jeus.store.StoreException;
import jeus.store.journal.JeusMessage_JournalStore;
import jeus.util.logging.JeusLogger;

public class StoreTaskExecutor {
	private static final JeusLogger logger = JeusLogger.getLogger(StoreTaskExecutor.class);
	private static final String THREAD_NAME_POSTFIX = "StoreTaskExecutor";
	
	/**
	 * Sentinel compared by identity; because it skips interceptors the worker sees it unchanged,
	 * and putting it in the queue also wakes a worker blocked in take.
	 */
	static final StoreTask ENDTASK = new StoreTask() {
		public Object getTarget() {
			return null;
		}

		public boolean isSkipInterceptors() {
			return true;
		}

		public void run() {
		}

		@Override
		public void cancel() {
			// do nothing.
		}
	};
	
	private final Store store;
	private volatile boolean shutdown;
	private Thread thread;
	private final Runner runner;
	private final BlockingQueue<StoreTask> queue;
	private final StoreTaskInterceptor[] interceptors;

	protected class Runner implements Runnable {
		public void run() {
			try {
				while (!thread.isInterrupted()) {
					synchronized (StoreTaskExecutor.this) {
						if (shutdown) {
							return;
						}
					}
					// Blocks until a task arrives; ENDTASK or an interrupt frees a worker waiting
					// here during shutdown.
					StoreTask task = queue.take();
					if (!task.isSkipInterceptors()) {
						for (StoreTaskInterceptor interceptor : interceptors) {
							// Each interceptor receives the previous one's result, so a replaced
							// task flows down the chain; once the current task skips interceptors
							// the rest are not consulted.
							task = interceptor.beforeExecute(StoreTaskExecutor.this, queue, task);
							if (task.isSkipInterceptors()) {
								break;
							}
						}
					}
					
					if (task==ENDTASK) {
						synchronized (StoreTaskExecutor.this) {
							shutdown = true;
							StoreTaskExecutor.this.notifyAll();
						}
						// Tasks still queued behind the sentinel are cancelled rather than run.
						cancelTasks();
						return;
					} else {
						if (logger.isLoggable(Level.FINEST)) {
							logger.log(Level.FINEST, task.toString());
						}
						try {
							task.run();
						} catch (RuntimeException e) {
							// A failing task ends neither the worker nor the tasks queued behind it.
							logger.log(Level.SEVERE, task.toString(), e);
						}
						if (!task.isSkipInterceptors()) {
							for (StoreTaskInterceptor interceptor : interceptors) {
								interceptor.afterExecute(task);
							}
						}
					}
				}
			} catch (InterruptedException e) {
			    if (logger.isLoggable(JeusMessage_JournalStore._28_LEVEL)) {
			        logger.log(JeusMessage_JournalStore._28_LEVEL, JeusMessage_JournalStore._28, e);
			    }
			} finally {
				// Clearing thread lets the shutdown methods skip a worker that already exited, and
				// wakes a caller still waiting for it.
				synchronized (StoreTaskExecutor.this) {
					thread = null;
					StoreTaskExecutor.this.notifyAll();
				}
			}
		}
	}
	
	public StoreTaskExecutor(Store store, StoreTaskInterceptorFactory interceptorFactory) throws StoreException {
		this.store = store;
		this.runner = new Runner();
		this.queue = new LinkedBlockingQueue<StoreTask>();
		this.interceptors = interceptorFactory.createStoreTaskInterceptors();
	}

	public synchronized void start() throws StoreException {
		for (StoreTaskInterceptor interceptor : interceptors) {
			interceptor.init(store);
			if (logger.isLoggable(JeusMessage_JournalStore._66_LEVEL)) {
			    logger.log(JeusMessage_JournalStore._66_LEVEL, JeusMessage_JournalStore._66, interceptor);
			}
		}
		
		thread = new Thread(runner, store.getName() + "-"+ THREAD_NAME_POSTFIX);
		thread.start();
	}

	public void execute(StoreTask task) throws InterruptedException {
		// After shutdown the task is not queued and the caller gets no signal of it.
		if (!shutdown) {
			queue.put(task);
		}
	}

	public synchronized void shutdownAfterProcessingCurrentQueuedTasks() {
		if (thread != null && !shutdown) {
			try {
				// The sentinel goes behind tasks already queued, so those run first.
				queue.put(ENDTASK);
				// Releases the monitor so the Runner can set shutdown, or exit, and notify.
				while (thread != null && !shutdown) {
					wait();
				}
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public synchronized void shutdownAfterProcessingCurrentTask() {
		// Setting the flag first makes the worker return at its next loop check; queued tasks are
		// cancelled and ENDTASK unblocks a worker waiting in take.
		shutdown = true;
		if (thread!=null) {
			try {
				cancelTasks();
				queue.put(ENDTASK);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void cancelTasks() throws InterruptedException {
		StoreTask task;
		while((task = queue.poll(0, TimeUnit.MILLISECONDS))!=null) {
			task.cancel();
		}
	}

	public synchronized void shutdownNow() {
		shutdown = true;
		if (thread != null) {
			// The interrupt ends a blocking take through InterruptedException; the nested call
			// reenters this monitor to cancel queued tasks.
			thread.interrupt();
			shutdownAfterProcessingCurrentTask();
		}
	}
}
