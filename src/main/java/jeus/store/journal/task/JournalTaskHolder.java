/*
 * Wraps one journal task for the handler's batch. A BatchedWriteTask is replaced by a
 * GatheringBatchedWriteTask over a new GatheringBatchedWrite seeded with that write, so later
 * writes can join it. The holder records the rids of every record gathered, which the handler uses
 * to decide whether a read depends on it. Other tasks are kept as given and their rid set stays
 * empty.
 */
package jeus.store.journal.task;

import java.util.HashSet;
import java.util.Set;

import jeus.store.StoreRid;
import jeus.store.journal.BatchedWrite;
import jeus.store.journal.BatchedWriteTask;
import jeus.store.journal.GatheringBatchedWrite;
import jeus.store.journal.GatheringBatchedWriteTask;
import jeus.store.journal.JournalReadTask;
import jeus.store.journal.JournalTask;
import jeus.store.journal.Record;

class JournalTaskHolder {
    private JournalTask task;
    private Set<StoreRid> rids = new HashSet<>();

    public static JournalTaskHolder newInstance(JournalTask task) {
        JournalTaskHolder holder = new JournalTaskHolder();
        if (task instanceof BatchedWriteTask) {
            BatchedWrite write = ((BatchedWrite) task.getTarget());
            // Capacity for the gather comes from the first write's max waiting thread count.
            GatheringBatchedWrite gatheringBatchedWrite = new GatheringBatchedWrite(write.getMaxWaitingThreadCount());
            gatheringBatchedWrite.addBatchedWrite(write);
            holder.task = new GatheringBatchedWriteTask(((BatchedWriteTask) task).getStore(), gatheringBatchedWrite);
            for (Record record : write.getRecords()) {
                holder.rids.add(record.getRid());
            }
        } else {
            holder.task = task;
        }
        return holder;
    }

    private JournalTaskHolder() {
    }

    /**
     * Returns whatever the gather's addBatchedWrite returns; rids are recorded only when it
     * accepts, so the set matches the records actually gathered.
     */
    boolean addTask(BatchedWriteTask task) {
        // Only a gathering write holder accepts writes; a read or dump holder never does.
        if (!(this.task instanceof GatheringBatchedWriteTask)) return false;
        BatchedWrite batchedWrite = ((BatchedWrite) task.getTarget());
        boolean result = ((GatheringBatchedWrite) this.task.getTarget()).addBatchedWrite(batchedWrite);
        if (result) {
            for (Record record : batchedWrite.getRecords()) {
                rids.add(record.getRid());
            }
        }
        return result;
    }

    boolean containsStoreRid(StoreRid rid) {
        // A read holder claims every rid, so a following read is appended after it rather than
        // moved ahead.
        return (this.task instanceof JournalReadTask || rids.contains(rid));
    }

    JournalTask getTask() {
        return this.task;
    }
}
