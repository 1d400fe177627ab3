/*
 * Runs a GatheringBatchedWrite through the JournalWriteTask machinery and adds only a labelled
 * toString.
 */
package jeus.store.journal;

public final class GatheringBatchedWriteTask extends JournalWriteTask {

	public GatheringBatchedWriteTask(JournalStore store, GatheringBatchedWrite batchedWrite) {
		super(store, batchedWrite);
	}
	
	public String toString() {
		return "GatheringBatchedWriteTask : " + write.toString();
	}
}
