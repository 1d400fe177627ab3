/*
 * Handles an overflow of the file being appended to by growing the log file ring by one file.
 * After init() captures the config and the log file manager, getOverflowHandler() declines with
 * null once the manager already holds the configured maximum number of files. Otherwise its
 * handler asks the manager to create and append a new file and reports success as a boolean.
 */
package jeus.store.journal;

import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.store.StoreException;

public class NewLogFileOverflowStrategy implements OverflowStrategy {
    private final static Logger logger = Logger.getLogger(NewLogFileOverflowStrategy.class.getName());
    private JournalStoreConfig config;
    private LogFileManager lfm;

    public void init(JournalStore store) throws JournalStoreException {
        try {
            this.config = (JournalStoreConfig) store.getConfig();
            this.lfm = store.getLogFileManager();
        } catch (StoreException e) {
            throw new JournalStoreException(e);
        }
    }

    public OverflowHandler getOverflowHandler() {
        LogFile overflowedLogFile = lfm.getCurrentAppendLogFile();
        LogFile activeMarkedLogFile = overflowedLogFile.getNext();

        // For example, with a maximum of 4 and 4 files present no handler is offered, while with 3
        // files one is.
        if (lfm.getLogFileCount() >= config.getMaxLogFileCount()) return null;

        return new OverflowHandlerImpl(activeMarkedLogFile);
    }

    public String toString() {
        return "NewLogFileOverflowStrategy";
    }

    private class OverflowHandlerImpl implements OverflowHandler {
        /**
         * Held only to report the next file's usage ratio in the debug log.
         */
        private LogFile activeMarkedLogFile;

        private OverflowHandlerImpl(LogFile activeMarkedLogFile) {
            this.activeMarkedLogFile = activeMarkedLogFile;
        }

        public boolean handleOverflow() {
            try {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "Creating new log file. Active marked log file's usage ratio=" + activeMarkedLogFile.getUsageRatio() + ".");
                }

                LogFile newLogFile = lfm.createAndAppendLogFile();

                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "New log file is created. New log file=" + newLogFile.getId() + ".");
                }
            } catch (JournalStoreException e) {
                // A creation failure is swallowed and reported as false, so the caller sees only
                // that this strategy did not handle the overflow.
                return false;
            }

            return true;
        }
    }
}
