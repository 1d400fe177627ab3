package jeus.store;

/**
 * Thrown for a rid of the wrong type, or one whose record does not exist or is deleted.
 */
public class InvalidRidException extends StoreException {

	public InvalidRidException(StoreRid rid, String message) {
		super(message);
	}

	public InvalidRidException(String message) {
		super(message);
	}
}
