/*
 * Passes just a message to StoreException, so callers can catch this case by its type.
 */
package jeus.store;

public class NotYetOpenedStoreException extends StoreException {

	public NotYetOpenedStoreException(String message) {
		super(message);
	}
}
