package jeus.store.journal;

/**
 * Each <code>OverflowStrategy</code> instance will
 * be called in serial fashion whenever log file overflow situation is detected.
 * Developer can plug arbitrary number of this types of object into
 * journal store to initialize many kinds of strategy to handle log file
 * overflow.
 */
public interface OverflowStrategy {
    public void init(JournalStore store) throws JournalStoreException;

    /**
     * Returns null when this strategy does not apply to the current overflow.
     */
    public OverflowHandler getOverflowHandler();
}
