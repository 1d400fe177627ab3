/*
 * A JournalStoreException carrying only a message, so callers can catch this case separately.
 */
package jeus.store.journal;

public class RecordChecksumNotFoundException extends JournalStoreException {
    public RecordChecksumNotFoundException(String message) {
        super(message);
    }
}
