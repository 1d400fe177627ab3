/*
 * Bridges a Void completion to a typed handler: completion passes on the value fixed at
 * construction, and failure passes the reason unchanged.
 */
package jeus.store.jdbc;

import jeus.util.handler.CompletionHandler;

public class CompletionHandlerDelegator<T> implements CompletionHandler<Void> {
	
	private CompletionHandler<T> handler;
	
	private T value;
	
	CompletionHandlerDelegator(CompletionHandler<T> handler, T value) {
		this.handler = handler;
		this.value = value;
	}

	public void completed(Void result) {
		handler.completed(value);
	}

	public void failed(Throwable reason) {
		handler.failed(reason);
	}

}
