package jeus.store.jdbc;

/**
 * Type key for columns of the platform's maximum string length.
 */
public final class LongString {

	private LongString() {
	}
}
