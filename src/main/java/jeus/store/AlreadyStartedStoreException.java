/*
 * Passes just a message to StoreException, so callers can catch this case by its type.
 */
package jeus.store;

public class AlreadyStartedStoreException extends StoreException {

	public AlreadyStartedStoreException(String message) {
		super(message);
	}
}
