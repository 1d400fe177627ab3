/*
 * Passes just a message to StoreException, so callers can catch this case by its type.
 */
package jeus.store;

public class ClosedStoreException extends StoreException {

	public ClosedStoreException(String message) {
		super(message);
	}
}
