/*
 * Reads records back from a log file through its RandomAccessFile, following the rid iterator set
 * up by RecordFetcher. Only rids whose region offset falls in the window from startOffset up to
 * startOffset plus fetchSize are read. Each one is read by seeking to its offset and deserializing
 * a Record, which is returned with its rid set. close only logs the usage before and after
 * merging.
 */
package jeus.store.journal;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;

public class DataInputRecordFetcher extends RecordFetcher {
    private RandomAccessFile dataInput;

    public DataInputRecordFetcher(LogFile logFile, long start) throws JournalStoreException {
        super(logFile, start);
    }

    public DataInputRecordFetcher(LogFile logFile, long start, long size) throws JournalStoreException {
        super(logFile, start, size);
    }

    @Override
    protected void open() throws JournalStoreException {
        // Uses the log file's own RandomAccessFile instead of opening a new one, and close leaves
        // it open.
        dataInput = logFile.getDataInOut();
    }

    private void seek(long offset) throws JournalStoreException {
        try {
            dataInput.seek(offset);
        } catch (IOException e) {
            throw new JournalStoreException(e);
        }
    }

    @Override
    public Record fetch() throws JournalStoreException {
        // Rids before startOffset are skipped. Null is returned once the iterator is exhausted or
        // reaches a rid past startOffset + fetchSize.
        while (iterator.hasNext()) {
            JournalStoreRid rid = iterator.next();
            JournalRegion region = rid.getLocation().getRegion();


            // Example: with startOffset 1000 and fetchSize 500, rids at 1000 through 1499 are
            // read. A rid at exactly 1500 is skipped without ending the loop, since only offsets
            // above 1500 cause the break.
            if (region.getOffset() >= startOffset && region.getOffset() < startOffset + fetchSize) {
                seek(region.getOffset());

                Record record = new Record();

                try {
                    record.deserialize(dataInput);
                } catch (IOException e) {
                    throw new JournalStoreException(e);
                }

                record.setRid(rid);

                return record;
            } else if (region.getOffset() > startOffset + fetchSize) {
                break;
            }
        }

        return null;
    }

    @Override
    public void close() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Before merging usage is " + usageBytes + ", after merging usage is " + logFile.getUsage() + ", size is " + logFile.getSizeWithoutException());
        }
    }
}
