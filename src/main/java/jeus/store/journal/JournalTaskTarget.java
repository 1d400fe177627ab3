package jeus.store.journal;

/**
 * The target of the JournalTask.
 *
 * @see JournalTask
 */
public interface JournalTaskTarget {
}
