/*
 * Journal store exception type for log file overflow conditions, carrying a message.
 */
package jeus.store.journal;

public class OverflowException extends JournalStoreException {
    public OverflowException(String message) {
        super(message);
    }
}
