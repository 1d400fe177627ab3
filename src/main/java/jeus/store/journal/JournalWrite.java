package jeus.store.journal;

import jeus.store.StoreException;

/**
 * A write request run on the task thread by {@link JournalStore#writeInternal(JournalWrite, boolean)}.
 */
public interface JournalWrite extends JournalTaskTarget {
    /**
     * Writes the request's bytes to the log file and returns the count written.
     */
    public int write(LogFile logFile) throws StoreException;

    /**
     * Blocks until the write is done, and throws its failure.
     */
    public void await() throws Throwable;

    public void writeDone(JournalStore store, int logFileId, long logFileVersion, long offset);

    public void writeFailed(JournalStore store, Throwable error);

    public long getSizeToWrite();

    public int getWriteBufferCount();

    public boolean isSufficientToWrite();
}
