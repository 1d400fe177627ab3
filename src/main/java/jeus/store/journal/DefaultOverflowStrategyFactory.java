package jeus.store.journal;

/**
 * Returns SearchEmptyOverflowStrategy, NewLogFileOverflowStrategy and MergeOverflowStrategy in
 * that fixed order, in a new array on each call.
 */
public class DefaultOverflowStrategyFactory extends OverflowStrategyFactory {
    @Override
    public OverflowStrategy[] createOverflowStrategies() {
        return new OverflowStrategy[] { new SearchEmptyOverflowStrategy(), new NewLogFileOverflowStrategy(), new MergeOverflowStrategy() };
    }
}
