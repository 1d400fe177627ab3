/*
 * Journal store exception for record errors, built from either a message or a cause.
 */
package jeus.store.journal;

public class RecordException extends JournalStoreException {
    public RecordException(String message) {
        super(message);
    }

    public RecordException(Throwable cause) {
        super(cause);
    }
}
