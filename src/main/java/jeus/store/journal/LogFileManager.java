package jeus.store.journal;

import static java.util.logging.Level.FINER;
import static java.util.logging.Level.FINEST;
import static jeus.store.journal.JeusMessage_JournalStore.*;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import jeus.store.StoreDumpListener;
import jeus.store.util.HeapByteBufferOutputStream;
import jeus.util.logging.JeusLogger;

/**
 * Manages the log files and the control file of a journal store.
 */
public final class LogFileManager 
{
	/** Logger */
	private static final JeusLogger logger = JeusLogger.getLogger(LogFileManager.class);
	private static final JeusLogger debugger = JournalStore.debugger;
	
	/** Prefix of the system property key used to lock a control file within this JVM. */
	private static final String LOCK_KEY_PREFIX = "jeus.store.journal.lock:";
	private static final int INITIAL_WRITE_BUFFER_SIZE = 8192;
	
	/** Closed or not */
	private volatile boolean closed;
	
	/** Base directory to store log file and index file. */
	private final File baseDir;
	
	/** Data file list.*/
	private LogFileList logFileList;
	
	/** Data file for appending record data. */
	private LogFile appendLogFile;
	
	/** Mark indicating starting position for recovery. */
	private ActiveMark activeMark;
	
	/** An sequence for log file id. */
	private final AtomicInteger idGenerator = new AtomicInteger(0);
	
	/** File to store data file list and active mark. */
	private String controlFilePath;
	private File controlFile;
	private RandomAccessFile controlDataInOut;
	private FileChannel controlChannel;
	
	private FileLock fileLock;

	/** Clean closed flag. */
	private boolean cleanClosed;
	
	private final long checkpointPeriod;
	private long lastCheckpointTime = System.currentTimeMillis();
	
	//  Dependencies
	private final JournalStore store;
	private final JournalStoreConfig config;
	private final RecordManager recordManager;
	

	public LogFileManager(JournalStore store, JournalStoreConfig config, RecordManager recordManager) throws JournalStoreException 
	{
		// save the dependencies
		this.store = store;
		this.config = config;
		this.recordManager = recordManager;
		
		this.checkpointPeriod = config.getActiveMarkCheckpointPeriod();
		this.baseDir = new File(config.getBaseDir());

		if (baseDir.exists() && JeusJournalStoreProperties.DELETE_LOG_FILES_ON_OPEN)
		{
			if (logger.isLoggable(_101_LEVEL))
			{
				logger.log(_101_LEVEL, _101, config.getName());
			}
			// Matches only the control file, the index file and files named log*.log. Any other
			// file keeps the base directory non-empty, so its delete fails and the directory is
			// reused.
			FileFilter logFileFilter = new FileFilter()
			{
				public boolean accept(File pathname) 
				{
					if (pathname.isDirectory())		{			return false;		}
					
					String name = pathname.getName();
					return (name.equals(config.getControlFileName()) ||
							name.equals(config.getIndexFileName()) ||
							(name.startsWith(LogFile.LOG_FILE_PREFIX) &&
							 name.endsWith(LogFile.LOG_FILE_EXTENSION)));
				}
			};
			File[] fileList = baseDir.listFiles(logFileFilter);
			
			if (fileList != null) 
			{
				File logFile;
				for (int i = 0; i < fileList.length; i++) 
				{
					logFile = fileList[i];
					if (logger.isLoggable(FINEST))		logger.log(FINEST, "Deleting log file '"+logFile.getAbsolutePath()+"'.");
					if (logFile.delete() == false && logger.isLoggable(FINEST))
					{
						logger.log(FINEST, "Deleting log file '"+logFile.getAbsolutePath()+"' failed.");
					}
				}
			}
			if (logger.isLoggable(FINEST))		logger.log(FINEST, "Deleting base directory '"+baseDir.getAbsolutePath()+"'.");
			if (baseDir.delete() == false && logger.isLoggable(FINEST))
			{
				logger.log(FINEST, "Deleting base directory '"+baseDir.getAbsolutePath()+"' failed.");
			}
		}

		// if base directory does not exist, create it.
		if (!baseDir.exists()) 
		{
			// create new directory
			if (logger.isLoggable(_102_LEVEL)) 
			{
				logger.log(_102_LEVEL, _102, new Object[] {baseDir.getAbsolutePath(), config.getName()});
			}
			if (baseDir.mkdirs() == false) 
			{
				throw new JournalStoreException("Failed to create base directory: " + baseDir);
			}
		}
		
		try
		{
			this.controlFile = new File(baseDir, config.getControlFileName());
			this.controlFilePath = controlFile.getCanonicalPath();
			
			if (controlFile.exists() == false) 
			{
				createLogFiles();
			} 
			else 
			{
				loadLogFiles();
			}
		} 
		catch (IOException e) 
		{
			// throw exception to transaction manager.
			if (logger.isLoggable(_103_LEVEL)) 
			{
				logger.log(_103_LEVEL, _103, config.getName(), e);
			}
			close();
			throw new JournalStoreException(e);
		}
		catch (JournalStoreException e)
		{
			try
			{
				close();
			}
			catch (Exception ignored)
			{
			}
			throw e;
		}
	}
	
	/* Open control file.
	 * Open takes place in constructor and after constructor,
	 * so open is not synchronized */
	private void openControlFile() throws JournalStoreException 
	{
		if (logger.isLoggable(_104_LEVEL)) 
		{
			logger.log(_104_LEVEL, _104, controlFilePath, config.getName());
		}
		try 
		{
			controlDataInOut = new RandomAccessFile(controlFile, "rw");
			controlChannel = controlDataInOut.getChannel();
			lock();
		}
		catch (IOException e) 
		{
			if (logger.isLoggable(_105_LEVEL)) 
			{
				logger.log(_105_LEVEL, _105, config.getControlFileName(), config.getName(), e);
			}
			closeControlFile();
			throw new JournalStoreException(e);
		}
		catch (JournalStoreException e)
		{
			// The lock is held elsewhere.
			closeControlFile();
			throw e;
		}
	}
	
	/* Close control file.
     * Called by close() and by openControlFile() on failure. */
	private void closeControlFile() 
	{
		if (logger.isLoggable(_106_LEVEL)) 
		{
			logger.log(_106_LEVEL, _106, controlFilePath, config.getName());
		}
		if (controlDataInOut != null)
		{
			try 
			{
				controlDataInOut.close();
			} 
			catch (IOException e) 
			{
				if (logger.isLoggable(_107_LEVEL)) 
				{
					logger.log(_107_LEVEL, _107, config.getControlFileName(), config.getName(), e);
				}
			}
		}
	}

	/**
	 * Load index file.
	 * @throws JournalStoreException
	 */
	private boolean loadIndex() throws JournalStoreException
	{
		// The index is trusted only after a clean close. Otherwise recover() rebuilds state by
		// scanning the log files.
		if (!cleanClosed)
		{
			return false;
		}
		
		File indexFile = new File(baseDir, config.getIndexFileName());
		if (logger.isLoggable(_108_LEVEL))	{logger.log(_108_LEVEL, _108, indexFile, config.getName());	}

		if (indexFile.exists() && indexFile.isFile() && indexFile.canRead())
		{
			DataInputStream input;
			boolean result = true;
			
			try
			{
				input = new DataInputStream(new BufferedInputStream(new FileInputStream(indexFile)));
			} 
			catch (FileNotFoundException e)
			{
				if (logger.isLoggable(_109_LEVEL)) 
				{
					logger.log(_109_LEVEL, _109, indexFile, config.getName(), e);
				}
				return false;
			}
			
			try
			{
				// Reads entries in the same order storeIndex writes them: from the active-mark
				// file through active files, ending at the append file.
				for (LogFile logFile = logFileList.getLogFile(activeMark.getLogFileId()); logFile != null; logFile = logFile.getNextActive())
				{
					logFile.deserializeFromIndex(input);
					if (logFile == appendLogFile)
					{
						break;
					}
				}
			}
			catch (IOException | JournalStoreException e)
			{
				if (logger.isLoggable(_110_LEVEL)) 
				{
					logger.log(_110_LEVEL, _110, indexFile, config.getName(), e);
				}
				result = false;
			}
			finally
			{
				try
				{
					input.close();
				}
				catch (IOException ignored)
				{
				}
			}
			
			// Partly read index data is discarded, so the files fall back to rebuilding from
			// scratch.
			if (result == false)
			{
				LogFile logFile = appendLogFile;
				do
				{
					logFile.resetIndex();
					logFile = logFile.getNextActive();
				} while (logFile != null && logFile != appendLogFile);
			}
			return result;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Store index file.
	 */
	private boolean storeIndex()
	{
	    File indexFile = new File(baseDir, config.getIndexFileName());
	    if (logger.isLoggable(_111_LEVEL))	logger.log(_111_LEVEL, _111, indexFile, config.getName());
	    
	    OutputStream outputStream;
	    DataOutput output;
		try 
		{
			outputStream = new BufferedOutputStream(new FileOutputStream(indexFile));
		    output = new DataOutputStream(outputStream);
		}
		catch (FileNotFoundException e1) 
		{
			if (logger.isLoggable(_110_LEVEL)) 
			{	logger.log(_110_LEVEL, _110, indexFile, config.getName(), e1);	}
			return false;
		}
	    
	    try 
	    {
		    for (LogFile logFile = logFileList.getLogFile(activeMark.getLogFileId()); logFile != null; logFile = logFile.getNextActive())
		    {
		    	logFile.serializeToIndex(output);
		    	outputStream.flush();
		    	if (logFile == appendLogFile)
		    	{
		    		break;
		    	}
		    }
	    	outputStream.close();
		}
	    catch (IOException | JournalStoreException e)
		{
			if (logger.isLoggable(_110_LEVEL)) 
			{	logger.log(_110_LEVEL, _110, new Object[] {indexFile, config.getName()}, e);	}
			return false;
		}
		return true;
	}

	/**
	 * Lock journal control file to prevent other process' access to this control file.
	 * @throws JournalStoreException
	 */
	private void lock() throws JournalStoreException 
	{
		if (logger.isLoggable(_112_LEVEL)) 
		{
			logger.log(_112_LEVEL, _112, config.getName());
		}
		
		// Get exclusive lock.
		Properties properties = System.getProperties();
		// The check-and-set on the system property and the file lock both run inside one lock on
		// the shared Properties object. The property marks the control file as held inside this
		// JVM, which FileChannel.tryLock cannot report by returning null.
		synchronized (properties)
		{
			String lockKey = LOCK_KEY_PREFIX + controlFilePath;
			// setProperty returns the previous value. A non-null result means another manager in
			// this JVM already holds this control file, so the previous value is put back before
			// failing.
			Object prev = properties.setProperty(lockKey, "true");
			if (prev != null)
			{
		        // The lock is already held within this JVM; restore the previous value.
				properties.setProperty(lockKey, (String)prev);
		        throw new AlreadyLockedException("Journal is already opened by this application.");
			}
			
			try 
			{
				// Returns null when another process holds an overlapping lock on the control file.
				fileLock = controlChannel.tryLock();
			} 
			catch (IOException e) 
			{
				if (logger.isLoggable(_113_LEVEL)) 
				{
					logger.log(_113_LEVEL, _113, new Object[] { config.getName() }, e);
				}
				throw new LockFailedException(e);
			}
			finally
			{
				// Runs on both failure paths, a thrown IOException or a null lock. Removing the
				// key lets a later open in this JVM try again.
				if (fileLock == null)
				{
					properties.remove(lockKey);
				}
			}
			if (fileLock == null) 
			{
		        throw new AlreadyLockedException("Journal is already opened by another application");
			}
		}
	}
	
	/**
	 * Release journal control file lock.
	 * @throws JournalStoreException
	 */
	private void unlock() throws JournalStoreException 
	{
		Properties properties = System.getProperties();
		synchronized (properties)
		{
			String lockKey = LOCK_KEY_PREFIX + controlFilePath;
			if (fileLock != null)
			{
				try 
				{
					fileLock.release();
				} 
				catch (IOException e) 
				{
					if (logger.isLoggable(_114_LEVEL)) 
					{
						logger.log(_114_LEVEL, _114, new Object[] { config.getName() }, e);
					}
					throw new JournalStoreException(e);
				}
			}
			properties.remove(lockKey);
		}
	}

	/**
	 * Judges that a lock is acquired or not.
	 * @return if it is true, a lock is acquired.
	 */
	private boolean isLocked() 
	{
		synchronized (System.getProperties())
		{
			String lockKey = LOCK_KEY_PREFIX + controlFilePath;
			// True only while lock() has set the key to "true" and unlock() has not removed it.
			// storeLogFiles writes nothing when this is false.
			return Boolean.getBoolean(lockKey);
		}
	}
	
	/**
	 * Create the initial log files.
	 * @throws JournalStoreException
	 */
	private void createLogFiles() throws JournalStoreException 
	{
		if (logger.isLoggable(_115_LEVEL)) 
		{
			logger.log(_115_LEVEL, _115, config.getName());
		}

		// The initial count may not exceed the maximum the list can hold.
		if (config.getInitialLogFileCount() > config.getMaxLogFileCount()) 
		{
			throw new IllegalLogFileCountException("initial log file count(" + config.getInitialLogFileCount() + ") is greater " +
					"than max log file count(" + config.getMaxLogFileCount() + ").");
		}
		
		int count = config.getInitialLogFileCount();
		logFileList = new LogFileList(config.getMaxLogFileCount());
		for (int i = 0; i < count; i++) 
		{
			// Ids start at 1, because the sequence begins at 0 and is incremented first.
			LogFile logFile = new LogFile(idGenerator.incrementAndGet());
			logFileList.add(logFile);
		}
		
		// Setting first LogFile as appending LogFile.
		appendLogFile = logFileList.getFirst();
		activeMark = new ActiveMark(appendLogFile.getId(), 0L);
		logFileList.open(config, activeMark);
		
		// Activate first log file
		appendLogFile.activate();

      	// The control file is opened and locked only after the log files are open. The first store
      	// then writes the initial layout with the clean-close byte set to 0.
      	openControlFile();
		storeLogFiles();
	}

  	/**
  	 * Store information for log files to control file.
  	 * The clean close flag is written last; if it is false,
  	 * the last offset of the append log file is searched on load.
  	 * 
  	 * @param cleanClose
  	 * @throws JournalStoreException
  	 */
	private void storeLogFiles(boolean cleanClose) throws JournalStoreException 
	{
    	if (logger.isLoggable(_116_LEVEL)) 
		{
    		logger.log(_116_LEVEL, _116, config.getName(), cleanClose);
  		}
		if (closed == true || isLocked() == false)
		{
			return;
		}
		
		HeapByteBufferOutputStream bbOut = new HeapByteBufferOutputStream(INITIAL_WRITE_BUFFER_SIZE);
		DataOutputStream output = new DataOutputStream(bbOut);

		// write control data. (important orders)
		try 
		{
			// The order here must match the reads in loadLogFiles: active mark, log file list,
			// then the clean-close byte.
			activeMark.serialize(output);
			logFileList.serialize(output);
			output.writeByte(cleanClose ? 1 : 0);
			
			output.flush();
			ByteBuffer buffer = bbOut.getByteBuffer();
			buffer.flip();
			int length = buffer.remaining();
			// The channel shares its position with the RandomAccessFile, so this seek makes the
			// channel write start at offset 0.
			controlDataInOut.seek(0);
			controlChannel.write(buffer);
			controlChannel.force(true);
			// Truncates to the new length, so bytes left over from a longer earlier control record
			// are not read back on load.
			controlDataInOut.setLength(length);
		} 
		catch (IOException e) 
		{
			if (logger.isLoggable(_117_LEVEL)) 
			{
				// NLS messages have a string for input.
				logger.log(_117_LEVEL, _117, new Object[] { config.getControlFileName() }, e);
			}
			throw new JournalStoreException(e);
		}
	}
	
  	/**
  	 * Store information for log files to control file.
  	 * @throws JournalStoreException
  	 */
	private void storeLogFiles() throws JournalStoreException 
	{
		storeLogFiles(false);
	}
	
  	/**
  	 * Load information for log files from control file.
  	 * @throws JournalStoreException
  	 */
	private void loadLogFiles() throws JournalStoreException 
	{
    	if (logger.isLoggable(_118_LEVEL)) 
    	{
      		logger.log(_118_LEVEL, _118, config.getName());
    	}
	    openControlFile(); // Open control file.
		
		ByteBuffer buffer;
		LogFile firstActiveLogFile = null;
		try 
		{
		// read control data. (important orders)
			long length = controlDataInOut.length();
			// The whole control file is read into one buffer, so its length must fit in an int.
			buffer = ByteBuffer.allocate((int) length);
			controlDataInOut.seek(0);
			controlChannel.read(buffer);
			buffer.flip();
	
			activeMark = new ActiveMark();
			activeMark.deserialize(buffer);
			
			logFileList = new LogFileList();
			logFileList.deserialize(buffer);
			cleanClosed = buffer.get() == 1;
			logFileList.open(config, activeMark);
			
			// Create new log file id sequence
		    LogFile logFile = logFileList.getFirst();
		    if (logFile != null) 
		    {
		    	do
		    	{
		    		if (logFile.isActive() && activeMark.getLogFileId() == logFile.getId())
		    		{
		    			firstActiveLogFile = logFile;
		    		}
		    		// Keeps the id sequence at the highest stored id, so createAndAppendLogFile
		    		// never reuses an id.
		    		idGenerator.set(Math.max(idGenerator.get(),	logFile.getId()));
		    		logFile = logFile.getNext();
		    	} while (logFile != logFileList.getFirst());
		    }
		    
			// Set last active file as appending file.
			logFile = firstActiveLogFile; 
			// Walks forward from the file named by the active mark while files stay active. The
			// last active one becomes the append file. Example: ring 1→2→3→4 with the mark in 2,
			// files 2 and 3 active and 4 inactive gives append file 3.
			do
			{
				appendLogFile = logFile;
				logFile = logFile.getNext();
			} while (logFile.isActive() && logFile != firstActiveLogFile);

		    // Only an unclean close leaves the append offset unknown; a clean close stored it in
		    // the control data.
		    if (!cleanClosed)
		    {
		    	// find offset
		    	appendLogFile.findLastOffset(activeMark);
		    }
		    
		    if (logger.isLoggable(_119_LEVEL))
		    {
		    	logger.log(_119_LEVEL, _119, this);
		    }
		    
      		// Rewrites the control file with the clean-close byte set to 0. A crash before the
      		// next clean close then makes the next load search for the last offset again.
      		storeLogFiles();
		} 
		catch (Exception e) 
		{
			// NLS message has a string for input.
			if (logger.isLoggable(_120_LEVEL)) 
			{
				logger.log(_120_LEVEL, _120, new Object[] { config.getControlFileName() }, e);
			}
			if (e instanceof JournalStoreException)
			{
				throw (JournalStoreException) e;
			}
			throw new JournalStoreException(e);
		}
	}
	
	/**
	 * Read record from data file.
	 * @param record record to read into
	 * @param location location of the record
	 * @return Record contains data.
	 * @throws JournalStoreException
	 */
	Record readRecord(Record record, RecordLocation location) throws JournalStoreException 
	{
		LogFile logFile = logFileList.getLogFile(location.getLogFileId());
		if (logFile == null)
		{
			throw new LogFileNotFoundException("LogFile which id is " + location.getLogFileId() + " does not exist.");
		}
		return logFile.readRecord(record, location);
	}
	
	/**
	 * Get count of log files.
	 * @return count of log files.
	 */
	public int getLogFileCount() 
	{
		return logFileList.getLogFileCount();
	}

	/**
	 * Handle overflowed log file with Strategy.
	 * @param strategies
	 */
	public void handleOverflow(OverflowStrategy[] strategies) 
	{
		if (isOverflowed() == false)	return;
		
		// Strategies are tried in array order until one handler reports success. Strategies
		// without a handler are skipped.
		for (OverflowStrategy strategy : strategies)
		{
			OverflowHandler handler = strategy.getOverflowHandler();
			if (handler == null)	continue;
			if (handler.handleOverflow())		break;
		}
	}
	
	/**
	 * Create a log file.
	 * @return created log file.
	 */
	public LogFile createAndAppendLogFile() throws JournalStoreException
	{
		LogFile logFile = new LogFile(idGenerator.incrementAndGet());
		// The new file is linked directly after the current append file, and the control file is
		// rewritten to record it.
		logFileList.add(appendLogFile, logFile);
		logFile.open(config);
		storeLogFiles();
		return logFile;
	}
	
	public LogFile getAppendLogFile() throws JournalStoreException
	{
    	// When the current file cannot take more data, appending switches to the next inactive
    	// file. OverflowException is thrown if none exists.
    	if (appendLogFile.isSufficient())
    	{
    		return appendLogFile;
    	}
    	createNextAppendLogFile();
    	return appendLogFile;
	}
	
	private void createNextAppendLogFile() throws JournalStoreException
	{
		LogFile nextLogFile = appendLogFile.getNextInactive();
		if (nextLogFile == null)
		{
			throw new OverflowException("There are no inactive LogFile for append.");
		}
		// Setup new append log file.
		nextLogFile.activate();
		// Set prior appending log file to read only.
    	appendLogFile.setReadOnly(true);
   		if (logger.isLoggable(_121_LEVEL))
   		{
   			logger.log(_121_LEVEL, _121, appendLogFile.getId(), nextLogFile.getId());
   		}
   		storeLogFiles();
    	appendLogFile = nextLogFile;
	}
	
	/**
	 * Get current append file.
	 * @return current append file.
	 */
	public LogFile getCurrentAppendLogFile() 
	{
		return appendLogFile;
	}
	
	/**
	 * Judges append log file is overflowed or not.
	 * Overflow condition is appendLogFile.isOverflow() is true and there is no inactive log file.
	 * @return true if the appendLogFile overflowed.
	 */
	private boolean isOverflowed() 
	{
		// A full append file counts as overflowed only when no inactive file follows it to switch
		// to.
		boolean overflowed = appendLogFile != null && appendLogFile.isOverflowed() && appendLogFile.getNextInactive() == null;
		if (overflowed && logger.isLoggable(_122_LEVEL)) 
		{
			logger.log(_122_LEVEL, _122, appendLogFile.getId(), appendLogFile);
		}
		return overflowed;
	}
	
	/**
	 * Close the manager;
	 */
	public void close() 
	{
		if (logger.isLoggable(_123_LEVEL))		logger.log(_123_LEVEL, _123);
		if (logger.isLoggable(_130_LEVEL))		logger.log(_130_LEVEL, _130, logFileList);
		if (closed)		return;
		
		// The index result becomes the clean-close flag. If the index cannot be written, the next
		// open treats the close as unclean and rescans.
		boolean cleanClose = storeIndex();

    	try
    	{
    		logFileList.close();
      		storeLogFiles(cleanClose);
    	}
    	catch (JournalStoreException e)
    	{
    		// leave this up to recovery to reconstruct journal if need be.
    		return;
    	}
    	finally
    	{
			// Runs even when storing fails. The manager is marked closed, the lock is released and
			// the control file is closed in every case.
			closed = true;
    		try 
    		{
				unlock();
			} 
    		catch (JournalStoreException ignore) 
			{
				// ignore
			}
			closeControlFile();
		}
	}
	
	/**
	 * Update active mark.
	 * 
	 * @param newMark new active mark to update.
	 */
	public void updateActiveMark(ActiveMark newMark) 
	{
	    if (logger.isLoggable(_124_LEVEL)) 
	    {
	    	logger.log(_124_LEVEL, _124, activeMark, newMark);
	    }
		if (newMark != null && newMark.equals(activeMark) == false) 
		{
			boolean inactivated = false;
			// inactivate log files between old mark and new mark.
			if (activeMark.getLogFileId() != newMark.getLogFileId()) 
			{
				inactivated = true;
				LogFile logFile = logFileList.getLogFile(activeMark.getLogFileId());
				// Inactivates the old mark's file and each following active file, stopping before
				// the file holding the new mark.
				do
				{
					logFile.inactivate();
					logFile = logFile.getNextActive();
				} while (logFile != null && logFile.getId() != newMark.getLogFileId());
			}
	
			// store log file list to control file.
			ActiveMark oldMark = activeMark;
			activeMark = newMark;
			
			long currentTime = System.currentTimeMillis();
			// The control file is written at once when log files were inactivated. Otherwise it is
			// written at most once per checkpoint period. Example: period 1000 ms, last checkpoint
			// at t=5000; a mark change at 5600 stays in memory, one at 6000 is written. Between
			// writes, a crash recovers from the older stored mark.
			if (inactivated || (currentTime - lastCheckpointTime) >= checkpointPeriod)
			{
				if (logger.isLoggable(FINER))
				{
					logger.log(FINER, "Elapsed time after last checkpoint is " + (currentTime - lastCheckpointTime) + " ms.");
				}
				if (debugger.isLoggable(FINEST))		debugger.log(FINEST, "storing active mark " + "oldMark=("+oldMark+") newMark=("+newMark+")");
				try 
				{
					storeLogFiles();
				}
				catch (JournalStoreException e) 
				{
				}
				lastCheckpointTime = currentTime;
			}
		} 
	}
	
	/**
	 * Handle deleted.
	 * Notifies the log file holding the deleted record and, if the record
	 * is located at the active mark, moves the active mark forward.
	 *
	 * @param update whether the deleting record is an update
	 * @param location location of the deleting record
	 * @param rid rid of the deleted record
	 */
	void deleted(boolean update, RecordLocation location, JournalStoreRid rid)
	{
	    if (logger.isLoggable(_125_LEVEL))	logger.log(_125_LEVEL, _125, rid);
		// If location of rid is null, nothing can be handled.
		RecordLocation deleteLocation = rid.getLocation();
		if (deleteLocation == null)
		{
			if (logger.isLoggable(FINEST))	logger.log(FINEST, "Failed to handle deleted record. location is null. " + rid);
			return;
		}

		LogFile logFile = logFileList.getLogFile(deleteLocation.getLogFileId());
		// A version mismatch means the location refers to an earlier use of this log file, so the
		// record is not counted against it.
		if (logFile == null || logFile.isActive() == false || deleteLocation.getLogFileVersion() != logFile.getVersion()) {
			if (logger.isLoggable(FINEST))	logger.log(FINEST, "Failed to handle deleted record. logfile is invalid. " + rid);
			return;
		}
		// if the record is located before activeMark then do not process it.
		JournalRegion deleteRegion = deleteLocation.getRegion();
		// Records before the active mark in the mark's own file are already behind the mark and
		// are not tracked again.
		if (logFile.getId() == activeMark.getLogFileId() && deleteRegion.getOffset() < activeMark.getOffset())
		{
			return;
		}

		logFile.deleted(rid);			
		// update active mark
		if (deleteLocation.getLogFileId() == activeMark.getLogFileId() &&
			deleteRegion.getOffset() == activeMark.getOffset()) 
		{
			long emptyOffset;
			// For an update, the updating record itself stays live, so the new mark search starts
			// at its own offset. For a delete record, the search starts after it.
			if (update)
			{
				emptyOffset = location.getOffset();
			}
			else
			{
				emptyOffset = location.getRegion().getNextOffset();
			}
			updateActiveMark(logFile.getNextActiveMark(emptyOffset));
		}
	}
	
	void inserted(JournalStoreRid rid)
	{
	    if (logger.isLoggable(_126_LEVEL))	logger.log(_126_LEVEL, _126, rid);
		RecordLocation location = rid.getLocation();
		LogFile logFile = logFileList.getLogFile(location.getLogFileId());
		logFile.inserted(rid);
	}
	
	public Executor getCompletionHandlerExecutor()
	{
		return store.getCompletionHandlerExecutor();
	}
	
	public ActiveMark getActiveMark()
	{
		return activeMark;
	}
	
	public boolean isSameVersion(int logFileId, long logFileVersion)
	{
		LogFile logFile = logFileList.getLogFile(logFileId);
		// True only for an active file whose version matches, the same test deleted() applies.
		return (logFile != null && logFile.isActive() && logFile.getVersion() == logFileVersion);
	}
	
	public void moveLogFile(LogFile after, LogFile before) throws JournalStoreException 
	{
		// The control file is rewritten only when the list actually changed.
		if (logFileList.move(after, before))
		{
			storeLogFiles();
		}
	}
	
	/**
	 * Fills the record lists of the active log files: from the index after a clean close, unless
	 * fast, else by a silent scan, after which the control file is stored. Runs at open, so dump
	 * and compact see the records before start; recover delivers them at start.
	 */
	void load(boolean fast) throws JournalStoreException 
	{
		boolean failedToLoadIndex = fast || loadIndex() == false;
	    if (failedToLoadIndex)
	    {
	    	if (logger.isLoggable(_127_LEVEL))	logger.log(_127_LEVEL, _127, activeMark);
			for (LogFile logFile = logFileList.getLogFile(activeMark.getLogFileId()); logFile != null; logFile = logFile.getNextActive())
			{
		    	recoverFromScratch(RecordRecoveryListener.NULL, logFile);
				if (logFile == appendLogFile)
				{
					break;
				}
			}
			recordManager.clearRecoveredRids();
			storeLogFiles();
	    }
	}

	/**
	 * Delivers every live record through the fetchers from the lists filled by load.
	 */
	public void recover(RecordRecoveryListener listener) throws JournalStoreException 
	{
	    if (logger.isLoggable(_128_LEVEL))	logger.log(_128_LEVEL, _128, activeMark);
		for (LogFile logFile = logFileList.getLogFile(activeMark.getLogFileId()); logFile != null; logFile = logFile.getNextActive())
		{
			recoverFromFetcher(listener, logFile, false);
			if (logFile == appendLogFile)
			{
				break;
			}
		}
		recordManager.clearRecoveredRids();
	}
	
	void dump(StoreDumpListener listener) throws JournalStoreException
	{
		Record record;
		for (LogFile logFile = logFileList.getLogFile(activeMark.getLogFileId()); logFile != null; logFile = logFile.getNextActive())
		{
			RecordFetcher fetcher = logFile.fetch(logFile.getActiveMark());
			try
			{
				while ((record = fetcher.fetch()) != null)
				{
					listener.dumped(record.getRid(), record.getData()[0]);
				}
			}
			finally
			{
				fetcher.close();
			}
			if (logFile == appendLogFile)
			{
				break;
			}
		}
	}
	
	public void compact() throws JournalStoreException
	{
		LogFile logFile = getAppendLogFile();
		// An inactive file must exist before switching the append file. Reclaiming an empty file
		// is tried first; adding a new log file is the fallback.
		if (logFile.getNextInactive() == null)
		{
			SearchEmptyOverflowStrategy search = new SearchEmptyOverflowStrategy();
			search.init(store);
			OverflowHandler handler = search.getOverflowHandler();
			if (handler != null)
			{
				handler.handleOverflow();
			}
		}
		if (logFile.getNextInactive() == null)
		{
			NewLogFileOverflowStrategy newLog = new NewLogFileOverflowStrategy();
			newLog.init(store);
			OverflowHandler handler = newLog.getOverflowHandler();
			if (handler == null || handler.handleOverflow() == false)
			{
				throw new LogFileNotFoundException("Failed to find inactive log file to compact journal store.");
			}
		}
		
		// Switches appending to the inactive file, so the moves below write into it.
		createNextAppendLogFile();
		
		LogFile srcFile = logFileList.getLogFile(activeMark.getLogFileId());
		LogFile firstSrcFile = srcFile;
		// The append file, which the moves write into, is not moved itself.
		while (srcFile != null && srcFile != appendLogFile)
		{
			move(srcFile, false);
			srcFile = srcFile.getNextActive();
			// Stops after one pass round the ring of active files.
			if (srcFile == firstSrcFile)
			{
				break;
			}
		}
	}
	
	void move(LogFile srcFile, boolean forceCurrentLogFile) throws JournalStoreException
	{
		RecordFetcher fetcher = null;
		try
		{
			fetcher = srcFile.fetch(srcFile.getActiveMark());

			Record record;
			BatchedWrite pendingWrite = null;
			while ((record = fetcher.fetch()) != null) 
			{
				// change to update type to update dest RID, when delete move log.
				record.changeToUpdate();
				// deleted() and isSameVersion compare this version with the log file's version.
				record.setLogFileVersion(record.getLogFileVersion() + 1L);
				if (logger.isLoggable(FINEST))	logger.log(FINEST, "Moving Record : " + record);

				if (pendingWrite != null)
				{
					// When the record does not fit, the current batch is written and a new batch
					// is started for this record below.
					boolean added = pendingWrite.addRecord(record, true);
					if (added == false)
					{
						writeJournalMove(pendingWrite, forceCurrentLogFile);
						pendingWrite = null;
					}
				}

				if (pendingWrite == null)
				{
					// A batch buffer is at least one record long, so an oversized record still
					// fits alone. Example: a 64 KB merge buffer and a 100 KB record give a 100 KB
					// buffer.
					int size = Math.max(config.getMergeWriteBufferSize(), record.getSerialDataLength());
					pendingWrite = new BatchedWrite(this, ByteBuffer.allocate(size), Integer.MAX_VALUE);
					pendingWrite.addRecord(record, true);
				}
			}
			// Writes the last partial batch. A null batch, which occurs when nothing was fetched,
			// is ignored.
			writeJournalMove(pendingWrite, forceCurrentLogFile);
		}
		finally
		{
			if (fetcher != null)
			{
				fetcher.close();
			}
		}
	}

	private void writeJournalMove(BatchedWrite pendingWrite, boolean forceCurrentLogFile) throws JournalStoreException
	{
		if (pendingWrite != null)
		{
			store.writeInternal(pendingWrite, forceCurrentLogFile);
			try
			{
				// Waits for the batch to complete, so moved records are written before the source
				// fetcher is closed.
				pendingWrite.await();
			}
			catch (Throwable e)
			{
				if (e instanceof JournalStoreException)
				{
					throw (JournalStoreException)e;
				}
				throw new JournalStoreException(e);
			}
		}
	}
	
	private void recoverFromScratch(
		RecordRecoveryListener listener, LogFile logFile) 
		throws JournalStoreException
	{
		long offset;
		// Only the active-mark file starts mid-file; every later active file is scanned from
		// offset 0 up to its written end.
		if (logFile.getId() == activeMark.getLogFileId())
		{
			offset = activeMark.getOffset();
		}
		else
		{
			offset = 0;
		}
	    for (; offset < logFile.getOffset(); ) 
	    {
	    	Record record = logFile.readRecord(offset);
	    	RecordLocation location = record.getLocation();
			if (record.isUpdate())
			{
		    	// An update first retires the record it replaces, using the first delete rid,
		    	// before the new record is inserted.
		    	JournalStoreRid rid = recordManager.getRecoveredRid(record.getDeleteRids()[0]);
		    	if (rid != null)
		    	{
					deleted(true, location, rid);
		    	}
			}
			inserted(record.getRid());
			recordManager.recovered(record);
			if (record.isDelete())
			{
				// A delete record is itself treated as deleted once applied, along with each
				// target rid still known from recovery.
				deleted(false, location, record.getRid());
		    	JournalStoreRid[] deleteRids = record.getDeleteRids();
		    	if (deleteRids != null)
		    	{
			    	for (JournalStoreRid deleteRid : deleteRids)
			    	{
			    		JournalStoreRid rid = recordManager.getRecoveredRid(deleteRid);
						if (rid != null)
						{
							deleted(false, location, rid);
						}
			    	}
		    	}
			}
			listener.recovered(record);
			
	    	offset = location.getRegion().getNextOffset();
	    }
	}

	private void recoverFromFetcher(
		RecordRecoveryListener listener, LogFile logFile, 
		boolean allowDeleteRecord) throws JournalStoreException 
	{
		RecordFetcher fetcher = logFile.fetch(logFile.getActiveMark()); 
		try 
		{
			Record record;
			while ((record = fetcher.fetch()) != null) 
			{
				// New ids must come after every recovered one, on the index path as on the scan.
				recordManager.recovered(record);
				listener.recovered(record);
			}
		} 
		finally 
		{
			fetcher.close();
		}
	}

	void setNotification() 
	{
		store.setNotification();
	}

	public String toString() 
	{
		return "active mark=" + activeMark + ", " + 
			   JeusJournalStoreProperties.lineSeparator + logFileList;
	}
}
