/*
 * Passes just a message to StoreException, so callers can catch this case by its type.
 */
package jeus.store;

public class AlreadyOpenedStoreException extends StoreException {

	public AlreadyOpenedStoreException(String message) {
		super(message);
	}
}
