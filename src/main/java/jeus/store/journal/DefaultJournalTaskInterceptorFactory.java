/*
 * Gives a StoreTaskExecutor a freshly built JournalWriteInterceptor on each call; the executor's
 * start calls its init before any task runs.
 */
package jeus.store.journal;

import jeus.store.util.StoreTaskInterceptor;
import jeus.store.util.StoreTaskInterceptorFactory;

public class DefaultJournalTaskInterceptorFactory implements StoreTaskInterceptorFactory {
	@Override
	public StoreTaskInterceptor[] createStoreTaskInterceptors() {
		return new StoreTaskInterceptor[] {new JournalWriteInterceptor()};
	}
}
