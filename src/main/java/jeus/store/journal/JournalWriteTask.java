package jeus.store.journal;

/**
 * Base implementation of JournalTask.
 */
public abstract class JournalWriteTask implements JournalTask {
    /**
     * Instance of the JournalStore.
     */
    protected final JournalStore store;

    /**
     * The write request that issued this JournalTask.
     *
     * @see JournalStore#writeInternal(JournalWrite)
     */
    protected final JournalWrite write;

    /**
     * Constructs an JournalTask.
     *
     * @param store instance of the JournalStore
     * @param write the write request that issued this JournalTask
     */
    JournalWriteTask(JournalStore store, JournalWrite write) {
        this.store = store;
        this.write = write;
    }

    /**
     * @see JournalTask#getTarget()
     */
    public JournalTaskTarget getTarget() {
        // The write request itself serves as the target, so tasks for the same write share one
        // target.
        return write;
    }

    /**
     * Executes each work.
     */
    public void run() {
        store.writeInternal(write);
    }

    /**
     * Cancels the job of this JournalTask.
     */
    public void cancel() {
        // The write is not performed. The request is told it failed with a CancelTaskException.
        write.writeFailed(store, new CancelTaskException());
    }
}
