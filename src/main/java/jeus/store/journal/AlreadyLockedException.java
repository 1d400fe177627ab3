package jeus.store.journal;

/**
 * A JournalStoreException subclass that only passes its message to the parent.
 */
public class AlreadyLockedException extends JournalStoreException {
    public AlreadyLockedException(String message) {
        super(message);
    }
}
