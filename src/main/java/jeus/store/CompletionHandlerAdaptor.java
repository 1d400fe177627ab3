/*
 * Adapts a single-rid handler to the batch handler type by passing on only the first rid of the
 * array, and failures unchanged.
 */
package jeus.store;

import jeus.util.handler.CompletionHandler;

public class CompletionHandlerAdaptor implements CompletionHandler<StoreRid[]> {
	
	private final CompletionHandler<StoreRid> delegate;
	
	public CompletionHandlerAdaptor(CompletionHandler<StoreRid> delegate) {
		this.delegate = delegate;
	}

	public void completed(StoreRid[] result) {
		delegate.completed(result[0]);
	}

	public void failed(Throwable reason) {
		delegate.failed(reason);
	}

}
