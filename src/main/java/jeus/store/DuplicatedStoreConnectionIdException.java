/*
 * Passes just a message to StoreException, so callers can catch this case by its type.
 */
package jeus.store;

public class DuplicatedStoreConnectionIdException extends StoreException {

	public DuplicatedStoreConnectionIdException(String message) {
		super(message);
	}
}
