/*
 * Wraps a JournalRead in a FutureTask, so the read runs when the task runs. The result or error is
 * also passed to an optional CompletionHandler through the given Executor. Callers waiting on the
 * future and the handler both see the same outcome.
 */
package jeus.store.journal;

import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import jeus.util.handler.CompletionHandler;

public class JournalReadTask extends FutureTask<ByteBuffer> implements JournalTask {

	private final JournalRead read;
	private final Executor executor;
	private final CompletionHandler<ByteBuffer> completionHandler;

	JournalReadTask(final JournalRead read, Executor executor, CompletionHandler<ByteBuffer> completionHandler) {
		super(new Callable<ByteBuffer>() {
			@Override
			public ByteBuffer call() throws Exception {
				return read.read();
			}
		});

		this.read = read;
		this.executor = executor;
		this.completionHandler = completionHandler;
	}

	public JournalTaskTarget getTarget() {
		return read;
	}

	/**
	 * The future's value is set before the handler is queued, so a handler that reads the future
	 * finds it done; the handler runs on the executor, not on the reading thread.
	 */
	@Override
	protected void set(final ByteBuffer byteBuffer) {
		super.set(byteBuffer);

		if (completionHandler != null) {
			executor.execute(new Runnable() {
				public void run() {
					completionHandler.completed(byteBuffer);
				}
			});
		}
	}

	/**
	 * Failures take the same path: an exception from read reaches the handler's failed method, and
	 * with a null handler only the future records it.
	 */
	@Override
	protected void setException(final Throwable t) {
		super.setException(t);

		if (completionHandler != null) {
			executor.execute(new Runnable() {
				public void run() {
					completionHandler.failed(t);
				}
			});
		}
	}

	public String toString() {
		return "Task[" + read + "]";
	}

}
