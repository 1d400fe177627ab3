/*
 * Has a fixed message; the Derby test expects it on an insert after the connection is closed.
 */
package jeus.store;

public class ClosedStoreConnectionException extends StoreException {

	public ClosedStoreConnectionException() {
		super("StoreConnection is already closed.");
	}
}
