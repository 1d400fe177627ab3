package jeus.store.journal;

/**
 * A RecordException subclass that only passes its message to the parent.
 */
public class CorruptedRecordException extends RecordException {
    public CorruptedRecordException(String message) {
        super(message);
    }
}
