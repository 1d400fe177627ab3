/*
 * On overflow, looks through the log files after the current append file for one with zero usage,
 * inactivates it and passes it with the append file to moveLogFile. init must run first to obtain
 * the log file manager.
 */
package jeus.store.journal;

import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.store.StoreException;

public class SearchEmptyOverflowStrategy implements OverflowStrategy, OverflowHandler
{
  private static final Logger logger = Logger.getLogger(SearchEmptyOverflowStrategy.class.getName());
  private LogFileManager logFileManager;
  
  public SearchEmptyOverflowStrategy() {}
  
  public void init(JournalStore journalStore) throws JournalStoreException { try {
      logFileManager = journalStore.getLogFileManager();
    } catch (StoreException e) {
      throw new JournalStoreException(e);
    }
  }
  
  public OverflowHandler getOverflowHandler()
  {
    return this;
  }
  
  public boolean handleOverflow()
  {
    if (logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE, "Searching empty log file.");
    }
    LogFile appendLogFile = logFileManager.getCurrentAppendLogFile();
    LogFile logFile = appendLogFile.getNext();
    // Follows getNext around the ring of files: with A as the append file in A→B→C→A, B and C are
    // checked, and returning to A gives false.
    for (;;)
    {
      if (logFile.getUsage() == 0L) {
        if (logger.isLoggable(Level.FINE)) {
          logger.log(Level.FINE, "Found empty log file. log file=" + logFile.getId());
        }
        logFile.inactivate();
        try {
          logFileManager.moveLogFile(logFile, appendLogFile);
          return true;
        }
        catch (JournalStoreException e) {}
        return false;
      }
      
      logFile = logFile.getNext();
      if (appendLogFile == logFile)
      {
        return false;
      }
    }
  }
  
  public String toString() { return "SearchEmptyOverflowStrategy"; }
}
