/*
 * Journal store exception raised when adding a log file would exceed the maximum count.
 */
package jeus.store.journal;

public class LogFileOutOfBoundsException extends JournalStoreException {
    public LogFileOutOfBoundsException(String message) {
        super(message);
    }
}
