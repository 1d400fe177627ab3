/*
 * Supplies the interceptors a StoreTaskExecutor fetches once when constructed.
 */
package jeus.store.util;

public interface StoreTaskInterceptorFactory {
	public StoreTaskInterceptor[] createStoreTaskInterceptors();
}
