package jeus.store.journal;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import jeus.store.StoreDumpListener;

/**
 * Wraps a call to lfm.dump with the given listener in a FutureTask, so the dump can be submitted
 * and awaited like other journal tasks. It returns no value, and getTarget returns null.
 */
public final class DumpTask extends FutureTask<Void> implements JournalTask {
    DumpTask(final StoreDumpListener listener, final LogFileManager lfm) {
        super(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                lfm.dump(listener);
                return null;
            }
        });
    }

    @Override
    public JournalTaskTarget getTarget() {
        return null;
    }
}
