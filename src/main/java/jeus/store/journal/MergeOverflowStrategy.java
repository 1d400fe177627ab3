/*
 * Handles an overflow of the file being appended to by reclaiming the next file in the ring
 * instead of adding a file. init() must run first to capture the config and the log file manager.
 * getOverflowHandler() then checks the next file's usage ratio and returns a handler only when
 * that file is in use but lightly enough; the handler asks the manager to move that file.
 */
package jeus.store.journal;

import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.util.logging.JeusLogger;

public class MergeOverflowStrategy implements OverflowStrategy {
    private static final JeusLogger logger = JeusLogger.getLogger(MergeOverflowStrategy.class);
    private JournalStoreConfig config;
    private LogFileManager lfm;

    public void init(JournalStore store) throws JournalStoreException {
        config = (JournalStoreConfig) store.getConfig();

        try {
            lfm = store.getLogFileManager();
        } catch (StoreException e) {
            throw new JournalStoreException(e);
        }
    }

    public OverflowHandler getOverflowHandler() {
        LogFile overflowedLogFile = lfm.getCurrentAppendLogFile();
        LogFile activeMarkedLogFile = overflowedLogFile.getNext();

        // Null means this strategy declines: with overflow factor 0.3 the cutoff is 0.7, so a
        // ratio of 0.5 yields a handler while 0 or 0.8 does not.
        if (activeMarkedLogFile.getUsageRatio() == 0f || (activeMarkedLogFile.getUsageRatio() > (1 - config.getOverflowFactor()))) return null;

        return new OverflowHandlerImpl(overflowedLogFile, activeMarkedLogFile);
    }

    public String toString() {
        return "MergeOverflowStrategy";
    }

    private class OverflowHandlerImpl implements OverflowHandler {
        private LogFile overflowedLogFile;
        private LogFile activeMarkedLogFile;

        private OverflowHandlerImpl(LogFile overflowedLogFile, LogFile activeMarkedLogFile) {
            this.overflowedLogFile = overflowedLogFile;
            this.activeMarkedLogFile = activeMarkedLogFile;
        }

        public boolean handleOverflow() {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Active mark is (" + lfm.getActiveMark() + ")");
                logger.log(Level.FINE, "Merging next active marked log file(id=" + activeMarkedLogFile.getId() + ", size=" + activeMarkedLogFile.getSizeWithoutException() + ") "
                        + "and current appending log file(id=" + overflowedLogFile.getId() + ", size=" + overflowedLogFile.getSizeWithoutException() + ").");
            }

            try {
                // A failed move is logged and reported as false rather than thrown.
                lfm.move(activeMarkedLogFile, true);
            } catch (JournalStoreException e) {
                if (logger.isLoggable(JeusMessage_JournalStore._51_LEVEL)) {
                    logger.log(JeusMessage_JournalStore._51_LEVEL, JeusMessage_JournalStore._51, e);
                }
                return false;
            }

            return true;
        }
    }
}
