package jeus.store;

/**
 * Base of every checked exception the stores throw.
 */
public class StoreException extends Exception {

	public StoreException(String message) {
		super(message);
	}

	public StoreException(Throwable cause) {
		super(cause);
	}
}
