/*
 * Failure of the JDBC store, built from a message or from a wrapped cause.
 */
package jeus.store.jdbc;

import jeus.store.StoreException;

public class JDBCStoreException extends StoreException {

	public JDBCStoreException(String message) {
		super(message);
	}

	public JDBCStoreException(Throwable cause) {
		super(cause);
	}
}
