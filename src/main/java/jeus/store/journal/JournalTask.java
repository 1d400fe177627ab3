package jeus.store.journal;

/**
 * JournalTask interface is that the job is defined by the JournalStore
 * performed.
 */
public interface JournalTask extends Runnable
{
	/**
	 * Returns the target of the JournalTask.
	 *
	 * @return the target of the JournalTask
	 */
	public JournalTaskTarget getTarget();
}
