package jeus.store.journal;

/**
 * The control file could not be locked.
 */
public class LockFailedException extends JournalStoreException {
    public LockFailedException(Throwable cause) {
        super(cause);
    }
}
