/*
 * Carries a message; the Derby test expects it for an insert made before the store starts.
 */
package jeus.store;

public class NotYetStartedStoreException extends StoreException {

	public NotYetStartedStoreException(String message) {
		super(message);
	}
}
