/*
 * Carries a message; the JDBC factory throws it when it is given a journal config.
 */
package jeus.store;

public class InvalidConfigTypeException extends StoreException {

	public InvalidConfigTypeException(String message) {
		super(message);
	}
}
