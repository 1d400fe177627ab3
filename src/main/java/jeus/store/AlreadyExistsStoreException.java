/*
 * A StoreException with only a message; the Derby test expects it when a store name is reused.
 */
package jeus.store;

public class AlreadyExistsStoreException extends StoreException {

	public AlreadyExistsStoreException(String message) {
		super(message);
	}
}
