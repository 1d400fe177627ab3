/*
 * Failure of the journal store, built from a message or from a wrapped cause; LockFailedException
 * extends it.
 */
package jeus.store.journal;

import jeus.store.StoreException;

public class JournalStoreException extends StoreException {
    public JournalStoreException(String message) {
        super(message);
    }

    public JournalStoreException(Throwable cause) {
        super(cause);
    }
}
