package jeus.store;

/**
 * Thrown for a rid of the wrong type, or one whose record does not exist or is deleted.
 */
public class InvalidRidException extends StoreException {

	private final StoreRid rid;

	public InvalidRidException(StoreRid rid, String message) {
		super(message);
		this.rid = rid;
	}

	public InvalidRidException(String message) {
		this(null, message);
	}

	public StoreRid getRid() {
		return rid;
	}
}
