/*
 * Reads journal records from one log file by memory-mapping the byte range from startOffset to
 * startOffset + fetchSize read-only. The inherited constructor calls open() to create the mapping.
 * Each fetch() call then advances the shared rid iterator to the next rid inside that range,
 * positions the mapping there and decodes one record.
 */
package jeus.store.journal;

import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.logging.Level;

public class MappedByteBufferRecordFetcher extends RecordFetcher {
    /**
     * Assigned in open(), which the superclass constructor calls; it has no initializer because
     * one would run after open() and reset it to null.
     */
    private MappedByteBuffer buffer;

    public MappedByteBufferRecordFetcher(LogFile logFile, long startOffset) throws JournalStoreException {
        super(logFile, startOffset);
    }

    public MappedByteBufferRecordFetcher(LogFile logFile, long startOffset, long fetchSize) throws JournalStoreException {
        super(logFile, startOffset, fetchSize);
    }

    protected void open() throws JournalStoreException {
        final FileChannel channel = logFile.getChannel();

        try {
            // FileChannel.map rejects sizes above Integer.MAX_VALUE, which is why seek can cast
            // the relative offset to int.
            buffer = channel.map(FileChannel.MapMode.READ_ONLY, startOffset, fetchSize);
            // load() asks the operating system to bring the mapped pages into memory up front,
            // rather than faulting them in record by record.
            buffer.load();
        } catch (IOException e) {
            throw new JournalStoreException(e);
        }
    }

    private void seek(long offset) throws JournalStoreException {
        // Converts an absolute file offset to a mapping-relative position, e.g. startOffset 1000
        // and offset 1200 give position 200.
        buffer.position((int) (offset - startOffset));
    }

    public Record fetch() throws JournalStoreException {
        // Returns the first record at or after startOffset, or null once the iterator is
        // exhausted or reaches a rid past startOffset + fetchSize.
        while (iterator.hasNext()) {
            final JournalStoreRid rid = iterator.next();
            final JournalRegion region = rid.getLocation().getRegion();

            if (region.getOffset() >= startOffset && region.getOffset() < startOffset + fetchSize) {
                seek(region.getOffset());

                final Record record = new Record();
                record.deserialize(buffer);
                // The rid's location is rebuilt from this log file's id and version, the region
                // offset and the decoded record length.
                record.setLocation(new RecordLocation(logFile.getId(), logFile.getVersion(), region.getOffset(), record.getSerialDataLength()));

                return record;
            } else if (region.getOffset() > (startOffset + fetchSize)) {
                break;
            }
        }

        return null;
    }

    /**
     * Only logs; the mapping itself is released when the buffer is garbage collected.
     */
    public void close() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "size is " + logFile.getSizeWithoutException());
        }
    }
}
