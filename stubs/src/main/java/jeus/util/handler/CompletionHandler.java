/*
 * Stand-in for the maker's utility library (jeus.util), which is not served: the handler
 * interface the stores report asynchronous results through.
 */
package jeus.util.handler;

public interface CompletionHandler<V> {

	void completed(V result);

	void failed(Throwable reason);
}
