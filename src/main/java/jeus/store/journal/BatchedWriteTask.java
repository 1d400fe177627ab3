/*
 * A journal write task that wraps a BatchedWrite for a store and makes that store available
 * through getStore.
 */
package jeus.store.journal;

public class BatchedWriteTask extends JournalWriteTask {
    BatchedWriteTask(JournalStore store, BatchedWrite batchedWrite) {
        super(store, batchedWrite);
    }

    public JournalStore getStore() {
        return store;
    }

    @Override
    public String toString() {
        return "BatchedWriteTask : " + write.toString();
    }
}
