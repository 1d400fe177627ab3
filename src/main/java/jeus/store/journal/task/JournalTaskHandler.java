/*
 * Consumes journal tasks on the Disruptor thread, grouping each batch into an ordered deque of
 * holders before running anything. Consecutive writes are merged into one gathering holder, a read
 * that touches none of the current holder's rids is moved just ahead of it, and a dump or
 * dependent read ends gathering. When the Disruptor marks the end of a batch, every holder runs in
 * deque order and the deque is cleared. init must run before the first event, because it sets the
 * log file manager and overflow strategies used after writes.
 */
package jeus.store.journal.task;

import java.util.Deque;
import java.util.LinkedList;

import jeus.store.StoreException;
import jeus.store.journal.BatchedWriteTask;
import jeus.store.journal.DumpTask;
import jeus.store.journal.JournalRead;
import jeus.store.journal.JournalReadTask;
import jeus.store.journal.JournalStore;
import jeus.store.journal.JournalStoreRid;
import jeus.store.journal.JournalTask;
import jeus.store.journal.JournalWriteTask;
import jeus.store.journal.LogFileManager;
import jeus.store.journal.OverflowStrategy;
import jeus.store.journal.OverflowStrategyFactory;

import com.lmax.disruptor.EventHandler;

final class JournalTaskHandler implements EventHandler<JournalEvent> {
    /**
     * Execution order for the current batch; it is rebuilt from empty after each flush.
     */
    private final Deque<JournalTaskHolder> holders = new LinkedList<>();
    /**
     * Holder that later writes may join; when non-null it is always the last element of holders,
     * which the removeLast below relies on.
     */
    private JournalTaskHolder current;

    private JournalStore store;
    private LogFileManager manager;

    /**
     * Passed to the log file manager after each write task runs.
     */
    private OverflowStrategy[] strategies;

    JournalTaskHandler(JournalStore store) {
        this.store = store;
    }

    public void init() throws StoreException {
        this.manager = store.getLogFileManager();
        this.strategies = OverflowStrategyFactory.createOverflowStrategies(store);
    }

    @Override
    public void onEvent(JournalEvent journalEvent, long sequence, boolean endOfBatch) {
        JournalTask task = journalEvent.getTask();

        JournalTaskHolder newTaskHolder = JournalTaskHolder.newInstance(task);
        // Null at batch start or after a barrier, so the task starts a new group whatever its
        // type; a first read or dump also becomes current.
        if (this.current == null) {
            holders.add(newTaskHolder);
            this.current = newTaskHolder;
        } else {
            if (task instanceof JournalReadTask) {
                // Assumes a read task's target is a JournalRead.
                JournalStoreRid ridToRead = ((JournalRead)task.getTarget()).getRid();
                // Trace for W1(rid a), R(rid b), W2(rid c): R finds no b, giving [R, W1]; W2 then
                // gathers into W1, and R runs first.
                if (!current.containsStoreRid(ridToRead)) {
                    // the read does not depend on the pending write, so run it first
                    JournalTaskHolder previous = holders.removeLast();
                    holders.add(newTaskHolder);
                    holders.add(previous);
                    current = previous;
                } else {
                    // The read needs the pending write, so it stays after it; clearing current
                    // stops later writes joining that earlier holder and moving ahead of the read.
                    holders.add(newTaskHolder);
                    current = null;
                }
            } else if (task instanceof DumpTask) {
                // A dump is a barrier: it is appended in order and later writes start a new holder
                // after it.
                holders.add(newTaskHolder);
                current = null;
            } else {
                // try to gather this write into the current holder
                if (!current.addTask((BatchedWriteTask)task)) {
                    // Refused, because current holds a read or a dump or because the gather rejected
                    // it; this write opens a new gathering holder.
                    holders.add(newTaskHolder);
                    current = newTaskHolder;
                }
            }
        }

        // Flushing only at the end of a batch lets writes gathered across the batch go out
        // together.
        if (endOfBatch) {
            for (JournalTaskHolder holder : holders) {
                JournalTask journalTask = holder.getTask();
                journalTask.run();
                if (journalTask instanceof JournalWriteTask) {
                    // Overflow handling follows each write task, before the next holder runs.
                    manager.handleOverflow(strategies);
                }
            }
            holders.clear();
            // Reset so the next batch never gathers into an already executed holder.
            current = null;
        }
    }
}
