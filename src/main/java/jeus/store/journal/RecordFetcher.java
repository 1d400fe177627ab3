/*
 * Base for readers that pull records from one log file over a byte range. The constructor records
 * the range, takes the log file's rid iterator and a usage snapshot, then calls the subclass's
 * open(). Subclasses return records through fetch() and release their resources in close().
 */
package jeus.store.journal;

import java.util.Iterator;
import java.util.logging.Logger;

public abstract class RecordFetcher {
    protected final static Logger logger = Logger.getLogger(RecordFetcher.class.getName());
    protected final long startOffset;
    protected final long fetchSize;
    protected final LogFile logFile;
    protected final Iterator<JournalStoreRid> iterator;
    protected final long usageBytes;

    public RecordFetcher(LogFile logFile, long startOffset) throws JournalStoreException {
        // The range runs to the log file's current offset, e.g. offset 4096 and start 1024 give a
        // fetch size of 3072.
        this(logFile, startOffset, (logFile.getOffset() - startOffset));
    }

    public RecordFetcher(LogFile logFile, long startOffset, long fetchSize) throws JournalStoreException {
        this.startOffset = startOffset;
        this.fetchSize = fetchSize;
        this.logFile = logFile;
        //buffer will be initialized in open method below.
        this.iterator = logFile.getIterator();
        //snapshot of the log file's usage taken at creation time.
        this.usageBytes = logFile.getUsage();

        // Called last so that open() sees every field above; subclass field initializers have not
        // run yet at this point.
        open();
    }

    protected abstract void open() throws JournalStoreException;

    public abstract Record fetch() throws JournalStoreException;

    public abstract void close();
}
