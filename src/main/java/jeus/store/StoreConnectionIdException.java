/*
 * Unlike its siblings, it wraps a cause instead of taking a message.
 */
package jeus.store;

public class StoreConnectionIdException extends StoreException {

	public StoreConnectionIdException(Throwable cause) {
		super(cause);
	}
}
