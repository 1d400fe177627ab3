/*
 * Base lifecycle for a store: open, start and close are final, synchronized templates. Each one
 * checks the status byte, calls the subclass hook, and only then sets the new status and notifies
 * listeners. Once the status is CLOSED, every lifecycle call throws ClosedStoreException. open
 * also chooses where completion handlers run: either inline on the submitting thread or on one
 * worker thread, which close shuts down. Subclasses supply the type label used in exception
 * messages and the three internal hooks.
 */
package jeus.store;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jeus.util.handler.CompletionHandler;

public abstract class AbstractStore implements Store {
	
	private static final byte STATUS_NONE = 0;
	
	private static final byte STATUS_OPENED = 1;
	
	private static final byte STATUS_STARTED = 2;
	
	private static final byte STATUS_CLOSED = 4;
	
	private final String name;
	
	protected StoreConfig config;
	
	/**
	 * Volatile so the unsynchronized is* checks see the value last written by the synchronized
	 * lifecycle methods.
	 */
	private volatile byte status;
	
	/**
	 * Copy-on-write so each fire* loop walks a snapshot, and listeners may be added or removed
	 * during notification.
	 */
	private final List<StoreListener> listeners = new CopyOnWriteArrayList<StoreListener>();
	
	/**
	 * Assigned only by open, so it is null before the store is opened.
	 */
	private Executor completionHandlerExecutor;
	
	protected AbstractStore(String name) {
		this.name = name;
		status = STATUS_NONE;
	}

	public final String getName() {
		return name;
	}

	public final StoreConfig getConfig() {
		return config;
	}
	
	public Executor getCompletionHandlerExecutor() {
		return completionHandlerExecutor;
	}

	public final boolean isOpened() {
		// STARTED also counts as opened, so calling open after start throws
		// AlreadyOpenedStoreException.
		return status == STATUS_OPENED || status == STATUS_STARTED;
	}

	public final boolean isStarted() {
		return status == STATUS_STARTED;
	}

	public final boolean isClosed() {
		return status == STATUS_CLOSED;
	}

	protected void checkNotYetOpened() throws StoreException {
		if (!isOpened()) {
			throw new NotYetOpenedStoreException(getStoreType() + "(" + name + ") is not opened yet.");
		}
	}

	protected void checkNotYetStarted() throws StoreException {
		if (!isStarted()) {
			throw new NotYetStartedStoreException(getStoreType() + "(" + name + ") is not started yet.");
		}
	}

	protected void checkAlreadyOpened() throws StoreException {
		if (isOpened()) {
			throw new AlreadyOpenedStoreException(getStoreType() + "(" + name + ") is already opened.");
		}
	}

	protected void checkAlreadyStarted() throws StoreException {
		if (isStarted()) {
			throw new AlreadyStartedStoreException(getStoreType() + "(" + name + ") is already started.");
		}
	}
	
	protected void checkAlreadyClosed() throws StoreException {
		if (isClosed()) {
			throw new ClosedStoreException(getStoreType() + "(" + name + ") is already closed.");
		}
	}
	
	/**
	 * Wraps a single-rid handler so it can be passed where a StoreRid[] handler is expected; a
	 * null handler stays null so the caller can still test for no callback.
	 */
	protected CompletionHandlerAdaptor getCompletionHandlerAdaptor(CompletionHandler<StoreRid> completionHandler) {
		return completionHandler == null ? null : new CompletionHandlerAdaptor(completionHandler);
	}
	
	protected abstract String getStoreType();

	/**
	 * The closed check runs first, so a closed store reports ClosedStoreException rather than an
	 * open-state error. The executor is assigned before openInternal, so the subclass hook can
	 * already use it. Status changes only after openInternal returns, so a failing hook leaves the
	 * store unopened and open can be retried.
	 */
	public final synchronized void open(StoreConfig config) throws StoreException {
		checkAlreadyClosed();
		checkAlreadyOpened();
		
		this.config = config;
		// With the write-thread option, each handler runs inline on the thread that submits it.
		// Otherwise one worker thread runs the handlers one at a time, in submission order.
		if (config.isExecuteCompletionHandlerOnWriteThread()) {
			completionHandlerExecutor = new Executor() {
				public void execute(Runnable command) {
					command.run();
				}
			};
		} else {
			completionHandlerExecutor = Executors.newSingleThreadExecutor();
		}
		
		openInternal();
		status = STATUS_OPENED;
		fireOpened();
	}

	protected abstract void openInternal() throws StoreException;
	
	/**
	 * No prior open is required: only closed and already-started stores are rejected here.
	 */
	public final synchronized void start() throws StoreException {
		checkAlreadyClosed();
		checkAlreadyStarted();
		
		startInternal();
		status = STATUS_STARTED;
		fireStarted();
	}

	protected abstract void startInternal() throws StoreException;

	/**
	 * Requires the OPENED or STARTED status. CLOSED is set only after closeInternal succeeds, and
	 * listeners hear of it last.
	 */
	public final synchronized void close() throws StoreException {
		checkAlreadyClosed();
		checkNotYetOpened();
		
		closeInternal();
		status = STATUS_CLOSED;
		// The worker runs the handlers already queued, then ends.
		if (completionHandlerExecutor instanceof ExecutorService) {
			((ExecutorService) completionHandlerExecutor).shutdown();
		}
		
		fireClosed();
	}

	protected abstract void closeInternal() throws StoreException;

	public final void addEventListener(StoreListener listener) {
		listeners.add(listener);
	}

	public final void removeEventListener(StoreListener listener) {
		listeners.remove(listener);
	}

	private void fireOpened() {
		for (StoreListener listener : listeners) {
			listener.opened(this);
		}
	}
	
	private void fireStarted() {
		for (StoreListener listener : listeners) {
			listener.started(this);
		}
	}

	private void fireClosed() {
		for (StoreListener listener : listeners) {
			listener.closed(this);
		}
	}
}
