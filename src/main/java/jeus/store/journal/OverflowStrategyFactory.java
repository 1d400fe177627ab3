/*
 * Builds the journal store's overflow strategies through a pluggable factory class named in the
 * store config. When the config names none, the default factory class is used. Each strategy is
 * initialised with the store before the array is returned.
 */
package jeus.store.journal;

public abstract class OverflowStrategyFactory {
    public static synchronized OverflowStrategy[] createOverflowStrategies(JournalStore store) throws JournalStoreException {
        String overflowStrategyFactory = ((JournalStoreConfig) store.getConfig()).getOverflowStrategyFactory();
        if (overflowStrategyFactory == null) overflowStrategyFactory = "jeus.store.journal.DefaultOverflowStrategyFactory";

        try {
            // Reflection needs a public no-argument constructor; lookup and instantiation failures
            // are wrapped in JournalStoreException.
            OverflowStrategyFactory factory = (OverflowStrategyFactory) Class.forName(overflowStrategyFactory).newInstance();
            OverflowStrategy[] strategies = factory.createOverflowStrategies();

            // A factory that returns null is treated as offering no strategies, so callers always
            // get an array.
            if (strategies == null) strategies = new OverflowStrategy[0];

            for (OverflowStrategy overflowStrategy : strategies) overflowStrategy.init(store);

            return strategies;
        } catch (InstantiationException | ClassNotFoundException | IllegalAccessException e) {
            throw new JournalStoreException(e);
        }
    }

    public abstract OverflowStrategy[] createOverflowStrategies();
}
