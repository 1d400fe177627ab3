package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A container class for log files.
 * Log file is a circular linked-list and this class has its head.
 * This class is thread unsafe.
 */
final class LogFileList implements JournalSerializable {
    private static final Logger logger = Logger.getLogger(LogFileList.class.getName());

    /**
     * Stays zero when built with the no-arg constructor, so add() refuses every file until
     * deserialize sets a limit.
     */
    private int maxLogFileCount;
    private LogFile firstLogFile;
    private LogFile lastLogFile;
    private int logFileCount;
    /**
     * Keyed by log file id; a second file with the same id replaces the earlier map entry while
     * both stay in the ring.
     */
    private final Map<Integer, LogFile> logFileMapping;

    public LogFileList() {
        logFileMapping = new HashMap<Integer, LogFile>();
    }

    LogFileList(int maxLogFileCount) {
        this();
        this.maxLogFileCount = maxLogFileCount;
    }

    /**
     * Add a log file. If head log file is null, new log file becomes head log file.
     *
     * @param logFile
     * @return recently added log file.
     * @throws LogFileOutOfBoundsException
     */
    public LogFile add(LogFile logFile) throws LogFileOutOfBoundsException {
        if (logFile == null) {
            throw new NullPointerException();
        }
        if (logFileCount >= maxLogFileCount) {
            throw new LogFileOutOfBoundsException("Maximum log file count is " + maxLogFileCount + ".");
        }
        return addWithoutCheck(logFile);
    }

    /**
     * Appends at the tail with no limit check, so deserialize can rebuild whatever count was
     * stored.
     */
    private LogFile addWithoutCheck(LogFile logFile) {
        if (firstLogFile == null) {
            firstLogFile = logFile;
            lastLogFile = firstLogFile;
        } else {
            logFile.setPrevious(lastLogFile);
            lastLogFile.setNext(logFile);
            lastLogFile = logFile;
        }

        // Relinking head and tail on every append keeps the ring closed; a single file points to
        // itself both ways.
        firstLogFile.setPrevious(lastLogFile);
        lastLogFile.setNext(firstLogFile);

        logFileMapping.put(logFile.getId(), logFile);
        logFileCount++;

        return logFile;
    }

    /**
     * Add a log file after the designated log file.
     *
     * @param prev
     * @param logFile
     * @return recently added log file.
     * @throws LogFileOutOfBoundsException
     */
    public LogFile add(LogFile prev, LogFile logFile) throws LogFileOutOfBoundsException {
        if (prev == null || logFile == null) {
            throw new NullPointerException();
        }
        if (logFileCount >= maxLogFileCount) {
            throw new LogFileOutOfBoundsException("Maximum log file count is " + maxLogFileCount + ".");
        }

        // prev must already be in the ring. Inserting after the tail makes the new file the tail;
        // the head never changes here.
        if (lastLogFile == prev) {
            lastLogFile = logFile;
        }

        logFile.setNext(prev.getNext());
        logFile.setPrevious(prev);
        prev.getNext().setPrevious(logFile);
        prev.setNext(logFile);

        logFileMapping.put(logFile.getId(), logFile);
        logFileCount++;

        return logFile;
    }

    /**
     * Move a log file after the designated log file.
     *
     * @param after
     * @param before
     * @return <code>true</code> if has performed movement, otherwise <code>false</code>
     */
    public boolean move(LogFile after, LogFile before) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Before moving log file(" + after.getId() + ") to log file(" + before.getId() + ")'s next." + listLogFiles());
        }

        LogFile logFile = after.getPrevious();
        if (logFile == before) {
            // The log file is already placed right after the target. In this case, do nothing.
            return false;
        }

        logFile.setNext(after.getNext());
        after.getNext().setPrevious(logFile);

        before.getNext().setPrevious(after);
        after.setNext(before.getNext());
        before.setNext(after);
        after.setPrevious(before);

        // Repairs head or tail if the moved file was one of them, or now follows the tail. Ring
        // A B C D (head A, tail D): move(A, C) gives B C A D, head becomes B; move(D, A) gives
        // A D B C, tail becomes C; move(B, D) gives A C D B, tail becomes B.
        if (after == firstLogFile && after.getPrevious() != lastLogFile) {
            firstLogFile = lastLogFile.getNext();
        } else if (after == lastLogFile && after.getNext() != firstLogFile) {
            lastLogFile = firstLogFile.getPrevious();
        } else if (before == lastLogFile && after != firstLogFile) {
            lastLogFile = after;
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "After moving log file(" + after.getId() + ") to log file(" + before.getId() + ")'s next." + listLogFiles());
        }

        return true;
    }

    /**
     * Only called for FINE logging; walks the ring once from the head.
     */
    private String listLogFiles() {
        StringBuilder buffer = new StringBuilder();
        LogFile logFile = firstLogFile;

        do {
            buffer.append(JeusJournalStoreProperties.lineSeparator);
            buffer.append("[").append(logFile.toString()).append("]");
            logFile = logFile.getNext();
        } while (logFile != firstLogFile);

        return buffer.toString();
    }

    public int getLogFileCount() {
        return logFileCount;
    }

    public LogFile getFirst() {
        return firstLogFile;
    }

    public LogFile getLast() {
        return lastLogFile;
    }

    /**
     * @param id log file's id (not version of log file)
     * @return log file
     */
    public LogFile getLogFile(int id) {
        return logFileMapping.get(Integer.valueOf(id));
    }

    public void open(JournalStoreConfig config, ActiveMark activeMark) throws JournalStoreException {
        // An empty list has nothing to open.
        if (firstLogFile == null) return;

        LogFile logFile = firstLogFile;

        do {
            logFile.open(config, activeMark);
            logFile = logFile.getNext();
        } while (logFile != firstLogFile);
    }

    public void close() {
        if (firstLogFile == null) return;

        LogFile logFile = firstLogFile;

        do {
            // A failure on one file is swallowed so the rest of the ring still gets closed.
            try {
                logFile.close();
            } catch (JournalStoreException e) {

            }

            logFile = logFile.getNext();
        } while (logFile != firstLogFile);
    }

    public int getSerialDataLength() {
        // maxLogFileCount and log file count
        int length = 8;
        if (firstLogFile == null) return length;

        LogFile logFile = firstLogFile;

        do {
            length += logFile.getSerialDataLength();
            logFile = logFile.getNext();
        } while (logFile != null && logFile != firstLogFile);

        return length;
    }

    public void serialize(ByteBuffer buffer) throws JournalStoreException {
        // Layout is max count, file count, then each file in ring order from the head. Deserialize
        // appends in the same order, so the first file written becomes the head again.
        buffer.putInt(maxLogFileCount);
        buffer.putInt(getLogFileCount());
        if (firstLogFile == null) return;

        LogFile logFile = firstLogFile;

        do {
            logFile.serialize(buffer);
            logFile = logFile.getNext();
        } while (logFile != null && logFile != firstLogFile);
    }

    public void serialize(DataOutput output) throws IOException, JournalStoreException {
        output.writeInt(maxLogFileCount);
        output.writeInt(getLogFileCount());
        if (firstLogFile == null) return;

        LogFile logFile = firstLogFile;

        do {
            logFile.serialize(output);
            logFile = logFile.getNext();
        } while (logFile != null && logFile != firstLogFile);
    }

    public void deserialize(ByteBuffer buffer) throws JournalStoreException {
        maxLogFileCount = buffer.getInt();
        final int count = buffer.getInt();

        // Appends to any files already present and ignores the stored maximum.
        for (int i = 0; i < count; i++) {
            LogFile logFile = new LogFile();
            logFile.deserialize(buffer);
            addWithoutCheck(logFile);
        }
    }

    public void deserialize(DataInput input) throws IOException, JournalStoreException {
        maxLogFileCount = input.readInt();
        final int count = input.readInt();

        for (int i = 0; i < count; i++) {
            LogFile logFile = new LogFile();
            logFile.deserialize(input);
            addWithoutCheck(logFile);
        }
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        LogFile logFile = firstLogFile;

        do {
            buffer.append("LogFile [").append(logFile.toString()).append("]").append(JeusJournalStoreProperties.lineSeparator);
            logFile = logFile.getNext();
        } while (logFile != null && logFile != firstLogFile);

        return buffer.toString();
    }
}
