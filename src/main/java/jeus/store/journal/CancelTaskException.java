package jeus.store.journal;

/**
 * A JournalStoreException with a fixed message saying the StoreTaskExecutor is shut down.
 */
public class CancelTaskException extends JournalStoreException {
    public CancelTaskException() {
        super("StoreTaskExecutor is shutdown.");
    }
}
