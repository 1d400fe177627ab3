package jeus.store.journal;

import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jeus.store.AbstractStore;
import jeus.store.DataUnit;
import jeus.store.DeleteUnit;
import jeus.store.DuplicatedStoreConnectionIdException;
import jeus.store.InsertUnit;
import jeus.store.InvalidRidException;
import jeus.store.StoreConnection;
import jeus.store.StoreConnectionId;
import jeus.store.StoreDumpListener;
import jeus.store.StoreException;
import jeus.store.StoreMetaData;
import jeus.store.StoreRecoveryListener;
import jeus.store.StoreRid;
import jeus.store.UpdateUnit;
import jeus.store.journal.task.JournalTaskManager;
import jeus.store.util.AverageTime;
import jeus.util.handler.CompletionHandler;
import jeus.util.logging.JeusLogger;

/**
 * A Container for the Journal system
 */
public final class JournalStore extends AbstractStore implements RecordRecoveryListener, StoreRecoveryListener {
	private static final JeusLogger logger = JeusLogger.getLogger(JournalStore.class);

	static final JeusLogger debugger = JeusLogger.getLogger(JournalStore.class.getPackage().getName() + ".debug");
	
	/**
	 * MaxContinuousInsufficientWriteCount
	 */
	private static final int MAX_CONTINUOUS_INSUFFICIENT_WRITE_COUNT = 5;

	/**
	 * whether write buffers are allocated as direct buffers
	 */
	private boolean useDirectBuffer = false;

	/**
	 * ConcurrentControl
	 */
	private boolean useConcurrentControl = false;

	/**
	 * journal file manager
	 */
	private LogFileManager logFileManager;
	/**
	 * JournalTaskManager
	 */
	private JournalTaskManager taskManager;

	private RecordManager recordManager;

	/**
	 * PendingWrite
	 */
	private volatile BatchedWrite pendingWrite;
	
	/**
	 * lock guarding pendingWrite
	 */
	private final Object pendingWriteLock = new Object();

	/**
	 * JournaleStoreConnection map
	 */
	private final Map<StoreConnectionId, JournalStoreConnection> connections;

	/**
	 * average write time per record
	 */
	private final AverageTime avgWriteTime = new AverageTime();

	/**
	 * BestPerformance
	 */
	private volatile long fastestWriteTime = Long.MAX_VALUE;

	/**
	 * consecutive insufficient write count
	 */
	private int insufficientWriteCount = 0;

	private long minResponseTime;
	private long maxResponseTime;
	private AtomicInteger writeBufferSize;
	private volatile int maxWriteBufferSize;
	private volatile int minWriteBufferSize;

	/**
	 * Maximum number of waiting threads for one batched write
	 */
	private volatile int maxWaitingThreadCount;

	private final AtomicBoolean notifier =new AtomicBoolean(false);
	private StoreMetaData metaData;

	public JournalStore(String name) {
		super(name);
		connections = new HashMap<StoreConnectionId, JournalStoreConnection>();
	}

	/**
	 * check RID has been already deleted
	 * 
	 * @param rid
	 *            to check
	 * @throws StoreException
	 *             occurs in case of {@link InvalidRidException}
	 */
	private void checkValidRid(StoreRid rid) throws StoreException {
		//checking data type
		if (!(rid instanceof JournalStoreRid)) {
			throw new InvalidRidException(rid, "Expected Rid type is jeus.store.journal.JournalStoreRid.");
		}
		RecordLocation loc = ((JournalStoreRid) rid).getLocation();
		if (loc == null) {
			throw new InvalidRidException(rid, "Already deleted Rid." + rid);
		}
	}

	private JournalStoreConfig config() {
		return (JournalStoreConfig) config;
	}

	/**
	 * Return JournalStore type name.
	 */
	@Override
	protected final String getStoreType() {
		return "JournalStore";
	}

	@Override
	protected final void openInternal() throws StoreException {
		if (logger.isLoggable(JeusMessage_JournalStore._1_LEVEL)) {
			logger.log(JeusMessage_JournalStore._1_LEVEL, JeusMessage_JournalStore._1, config.getName());
		}
		metaData = new JournalStoreMetaData(config.getName());

		//print log for jeus.store.journal options
		if (logger.isLoggable(JeusMessage_JournalStore._2_LEVEL)) {
			StringBuilder buffer = new StringBuilder();
			Enumeration nameEnum = config.propertyNames();
			while (nameEnum.hasMoreElements()) {
				String propertyName = (String) nameEnum.nextElement();
				if (propertyName.startsWith(JournalStoreConfig.PROPERTY_PREFIX_JOURNAL)) {
					buffer.append(" [").append(propertyName).append("=").append(config.getProperty(propertyName)).append(']');
				}
			}
			logger.log(JeusMessage_JournalStore._2_LEVEL, JeusMessage_JournalStore._2, new Object[] { config.getName(), buffer });
		}

		maxWriteBufferSize = config().getMaxWriteBufferSize();
		minWriteBufferSize = config().getMinWriteBufferSize();
		// The adaptive write buffer size starts at the configured minimum and is then tuned
		// between the minimum and the maximum.
		writeBufferSize = new AtomicInteger(minWriteBufferSize);
		useDirectBuffer = config().isUseDirectBuffer();
		useConcurrentControl = config().isUseConcurrentControl();
		maxWaitingThreadCount = config().getMaxWaitingThreadCount();
		minResponseTime = config().getMinResponseTime();
		maxResponseTime = config().getMaxResponseTime();

		//create components for JournalStore
		recordManager = new RecordManager(config().isUseConcurrentControl());
		logFileManager = new LogFileManager(this, config(), recordManager);
		// The record lists are filled at open, so dump and compact see the records before start.
		if (config().isEnableRecovery()) {
			logFileManager.load(config().isFastRecovery());
		}

		taskManager = new JournalTaskManager(this, config().getMaxRingBufferSize());
        if (logger.isLoggable(JeusMessage_JournalStore._9_LEVEL)) {
            logger.log(JeusMessage_JournalStore._9_LEVEL, JeusMessage_JournalStore._9, config.getName());
        }
    }

	/**
	 * JournaleStore final StartUp processing.
	 * 
	 * @throws StoreException
	 *             occurs in case of {@link JournalStoreException}
	 */
	@Override
	protected final void startInternal() throws StoreException {
		if (logger.isLoggable(JeusMessage_JournalStore._3_LEVEL)) {
			logger.log(JeusMessage_JournalStore._3_LEVEL, JeusMessage_JournalStore._3, config.getName());
		}

		// do Recovery
		if (config().isEnableRecovery()) {
			recover();
		}

		// start TaskManager
		taskManager.start();
        if (logger.isLoggable(JeusMessage_JournalStore._10_LEVEL)) {
            logger.log(JeusMessage_JournalStore._10_LEVEL, JeusMessage_JournalStore._10, config.getName());
        }
    }

	/**
	 * JournaleStore final shutdown processing.
	 * 
	 * @throws StoreException
	 *             occurs in case of {@link JournalStoreException}
	 */
	@Override
	protected final void closeInternal() throws StoreException {
		if (logger.isLoggable(JeusMessage_JournalStore._5_LEVEL)) {
			logger.log(JeusMessage_JournalStore._5_LEVEL, JeusMessage_JournalStore._5, config.getName());
		}

		//stop the taskManager
		taskManager.stop();

		// close Components
		logFileManager.close();
		recordManager.close();
        if (logger.isLoggable(JeusMessage_JournalStore._12_LEVEL)) {
            logger.log(JeusMessage_JournalStore._12_LEVEL, JeusMessage_JournalStore._12, config.getName());
        }
    }

	@Override
	public synchronized StoreConnection createConnection(String id) throws StoreException {
        if (logger.isLoggable(JeusMessage_JournalStore._6_LEVEL)) {
            logger.log(JeusMessage_JournalStore._6_LEVEL, JeusMessage_JournalStore._6, id);
        }

		checkAlreadyClosed();
		checkNotYetOpened();
		//create JournalStoreConnectionId
		JournalStoreConnectionId connectionId = new JournalStoreConnectionId(id);
		JournalStoreConnection conn;
		//check Duplicate Id
		synchronized (connections) {
			if (connections.containsKey(connectionId)) {
				throw new DuplicatedStoreConnectionIdException(id);
			}
			//create JournaleStoreConnection
			conn = new JournalStoreConnection(this, connectionId);
			connections.put(connectionId, conn);
		}
		return conn;
	}

	@Override
	public StoreRid insert(StoreConnection connection, boolean sync, boolean recoverable, CompletionHandler<StoreRid> completionHandler,
			ByteBuffer... data) throws StoreException {
		checkAlreadyClosed();
		checkNotYetStarted();

		//create Record
		Record record = Record.createInsertRecord(recordManager.createJournalStoreRid(),
				(JournalStoreConnectionId) connection.getConnectionId(), recoverable, null, data);
		writeRecords(record, sync, completionHandler);
		return record.getRid();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void batchInsert(StoreConnection connection, boolean sync, CompletionHandler<StoreRid[]> completionHandler, InsertUnit... units)
			throws StoreException {
		checkAlreadyClosed();
		checkNotYetStarted();
		Record[] records = new Record[units.length];
		for (int i = 0; i < records.length; i++) {
			records[i] = Record.createInsertRecord(recordManager.createJournalStoreRid(),
					(JournalStoreConnectionId) connection.getConnectionId(), units[i].isRecoverable(), null, 
					units[i].getData());
			// RIDs are handed to the units before the write, so the caller can see them once the
			// call returns.
			units[i].setRid(records[i].getRid());
		}
		try {
			writeRecords(sync, completionHandler, records);
		} catch (JournalStoreException e) {
			// On failure the RIDs are taken back, so a unit never keeps a RID for a record that
			// was not written.
			for (int i = 0; i < records.length; i++) {
				units[i].setRid(null);
			}
			throw e;
		}
	}

	/**
	 * Write one record to Journal.
	 * If there is no pending batched write that can take the record, a new batched write is created and queued.
	 * If sync, block until the write is done.
	 * 
	 * @throws JournalStoreException
	 */
	private void writeRecords(Record record, boolean sync, CompletionHandler<StoreRid> completionHandler)
			throws JournalStoreException {
		writeRecords(sync, getCompletionHandlerAdaptor(completionHandler), record);
	}

	/**
	 * Write records in one batch to Journal.
	 * If there is no pending batched write that can take the records, a new batched write is created and queued.
	 * If sync, block until the write is done.
	 * 
	 * @throws JournalStoreException
	 */
	private void writeRecords(boolean sync, CompletionHandler<StoreRid[]> completionHandler, Record... records) throws JournalStoreException {
		// Exactly one of the two must hold: a sync call waits and passes no handler, and an async
		// call passes a handler instead.
		assert sync & completionHandler == null | !sync & completionHandler != null;

		boolean execute = false;
		BatchedWrite write;

		// Case that the previous BatchedWrite has free space
		synchronized (pendingWriteLock) {
			if (pendingWrite != null) {
				//addRecord returns 'false' when the pending write cannot take the records
				if (!pendingWrite.addRecord(records, sync, completionHandler)) {
					//the full BatchedWrite is no longer the 'pendingWrite'; a new one is created below
					pendingWrite = null;
				}
			}

			//Case of no pendingWrite
			if (pendingWrite == null) {
				int totalLength = 0;
				for (Record record : records) {
					totalLength += record.getSerialDataLength();
				}
				// The buffer takes the adaptive size but never less than the records need, so a
				// batch larger than the current size still fits in one new write. For example,
				// with a size of 64K and 100K of records, the buffer is 100K.
				int size = Math.max(writeBufferSize.get(), totalLength);
				ByteBuffer buffer = useDirectBuffer ? ByteBuffer.allocateDirect(size) : ByteBuffer.allocate(size);

				//create BatchedWrite
				pendingWrite = new BatchedWrite(logFileManager, buffer, maxWaitingThreadCount, minResponseTime, maxResponseTime);
				pendingWrite.addRecord(records, sync, completionHandler);
				//the new BatchedWrite has to be handed to the taskManager
				execute = true;
			}
			//BatchedWrite the records were added to
			write = pendingWrite;
		}

		//put BatchedWrite into TaskManager
		if (execute) {
			taskManager.execute(new BatchedWriteTask(this, write));
		}

		//waiting for the completion of the BatchedWrite
		if (sync) {
			// Any failure from waiting reaches the caller as a JournalStoreException, so callers
			// see only the store exception type.
			try {
				write.await();
			} catch (Throwable e) {
				if (e instanceof JournalStoreException) {
					throw (JournalStoreException) e;
				} else {
					//wrapped into JournalStoreException to be treated as Store Exception
					throw new JournalStoreException(e);
				}
			}
		}
	}

	/**
	 * Write records of JournalWrite to the Journal file sequentially.
	 */
	void writeInternal(JournalWrite write) {
		writeInternal(write, false);
	}

	/**
	 * Write records of JournalWrite to the Journal file sequentially.
	 */
	void writeInternal(JournalWrite write, boolean forceCurrentLogFile) {
		try {
			checkAlreadyClosed();
			// Opened is enough: compact moves records between open and start.
			checkNotYetOpened();

			//get the LogFile instance for writing records
			LogFile logFile = forceCurrentLogFile ? logFileManager.getCurrentAppendLogFile() : logFileManager.getAppendLogFile();

			// save the start offset
			long offset = logFile.getOffset();
			long startWriteTime, writeCount;

			startWriteTime = System.currentTimeMillis();
			writeCount = write.write(logFile);

			if (writeCount > 0) {
				// Time per record in milliseconds, using integer division. For example, 10 ms for
				// 4 records gives 2, and anything under 1 ms per record gives 0.
				long currentWriteTime = ((System.currentTimeMillis() - startWriteTime) / writeCount);

				// The buffer size is tuned only when the running average is at or below the best
				// average seen so far. A slower write leaves the size and the insufficient count
				// unchanged.
				if (avgWriteTime.addAndGet(currentWriteTime) <= fastestWriteTime) {
					fastestWriteTime = avgWriteTime.get();

					if (write.isSufficientToWrite()) {
						// Doubling is capped at the configured maximum. For example, 64K becomes
						// 128K, but with a 96K maximum it stays at 96K.
						writeBufferSize.set(Math.min(writeBufferSize.get() * 2, maxWriteBufferSize));
						if (debugger.isLoggable(JeusMessage_JournalStore._32_LEVEL)) {
							debugger.log(JeusMessage_JournalStore._32_LEVEL, JeusMessage_JournalStore._32, writeBufferSize);
						}
						// The count is a plain int with no lock of its own.
						insufficientWriteCount = 0;
					} else {
						insufficientWriteCount++;
						// Only five insufficient writes in a row halve the size, never below the
						// minimum. For example, 64K becomes 32K, and with a 48K minimum it becomes
						// 48K. A sufficient write resets the count.
						if (insufficientWriteCount >= MAX_CONTINUOUS_INSUFFICIENT_WRITE_COUNT) {
							writeBufferSize.set(Math.max(writeBufferSize.get() / 2, minWriteBufferSize));
							if (debugger.isLoggable(JeusMessage_JournalStore._32_LEVEL)) {
								debugger.log(JeusMessage_JournalStore._32_LEVEL, JeusMessage_JournalStore._32, writeBufferSize);
							}
							insufficientWriteCount = 0;
						}
					}
				}
			}

			//handling after writing task
			write.writeDone(this, logFile.getId(), logFile.getVersion(), offset);
		} catch (StoreException e) {
			write.writeFailed(this, e);
		} finally {
			checkNotification();
		}
	}

	private void checkNotification() {
		// Clearing the flag atomically means each setNotification leads to at most one notifyAll.
		// The monitor of logFileManager must be held to call notifyAll on it.
		if(notifier.compareAndSet(true, false)){
			synchronized (logFileManager) {
				logFileManager.notifyAll();
			}
		}
	}

	void setNotification() {
		// Repeated calls before the next check collapse into a single notification.
		notifier.compareAndSet(false, true);
	}

	@Override
	public void update(StoreConnection connection, StoreRid rid, boolean sync, boolean recoverable, CompletionHandler<StoreRid> completionHandler,
			ByteBuffer... data) throws StoreException {

		try {
			//write lock for RID lock
			((JournalStoreRid) rid).writeLock();
			checkAlreadyClosed();
			checkNotYetStarted();
			Record record = Record.createUpdateRecord((JournalStoreRid) rid, (JournalStoreConnectionId) connection.getConnectionId(), recoverable,
					null, data);
			writeRecords(record, sync, completionHandler);
		} finally {
			((JournalStoreRid) rid).writeUnlock();
		}
	}

	@Override
	public void batchUpdate(StoreConnection connection, boolean sync, CompletionHandler<StoreRid[]> completionHandler, UpdateUnit... units)
			throws StoreException {
		batchExecute(connection, sync, completionHandler, units);
	}

	@Override
	public void batchExecute(StoreConnection connection, boolean sync, CompletionHandler<StoreRid[]> completionHandler, DataUnit... units)
			throws StoreException {
		// Marks only a failure of the write itself. Insert RIDs are cleared only in that case.
		boolean isException = false;
		Record[] records = new Record[units.length];
		List<JournalStoreRid> locked = new LinkedList<JournalStoreRid>();

		try {
			// set write lock to RIDs
			acquireWriteLocks(locked, units);

			checkAlreadyClosed();
			checkNotYetStarted();

			// generate Records from units
			for (int i = 0; i < records.length; i++) {
				if (units[i] instanceof UpdateUnit) {
					// update record
					UpdateUnit updateUnit = (UpdateUnit) units[i];
					records[i] = Record.createUpdateRecord((JournalStoreRid) updateUnit.getRid(),
							(JournalStoreConnectionId) connection.getConnectionId(), updateUnit.isRecoverable(), null, updateUnit.getData());
				} else if (units[i] instanceof InsertUnit) {
					// insert record
					InsertUnit insertUnit = (InsertUnit) units[i];
					records[i] = Record.createInsertRecord(recordManager.createJournalStoreRid(),
							(JournalStoreConnectionId) connection.getConnectionId(), insertUnit.isRecoverable(), null, insertUnit.getData());
					insertUnit.setRid(records[i].getRid());
				} else {
					// delete record
					DeleteUnit deleteUnit = (DeleteUnit) units[i];
					records[i] = Record.createDeleteRecord(recordManager.createJournalStoreRid(),
							new JournalStoreRid[] { (JournalStoreRid) deleteUnit.getRid() }, (JournalStoreConnectionId) connection.getConnectionId(),
							null);
				}
			}
			try {
				writeRecords(sync, completionHandler, records);
			} catch (JournalStoreException e) {
				isException = true;
				throw e;
			}
		} finally {
			// Locks are released whether or not the write succeeds. For a sync call, this happens
			// only after the write has completed.
			releaseWriteLocks(locked);
			if (isException) {
				for (int i = 0; i < records.length; i++) {
					if (records[i].getRecordType() == Record.RECORD_TYPE_INSERT) {
						units[i].setRid(null);
					}
				}
			}
		}
	}

	/**
	 * Only updates and deletes lock an existing RID. Inserts create new RIDs that no other thread
	 * holds yet.
	 */
	private void acquireWriteLocks(List<JournalStoreRid> locked, DataUnit... units) throws StoreException {
		for (DataUnit unit : units) {
			if (unit instanceof UpdateUnit || unit instanceof DeleteUnit) {
				JournalStoreRid rid = (JournalStoreRid) unit.getRid();
				//null RIDs are skipped here
				if (rid != null) {
					rid.writeLock();
					locked.add(rid);
				}
			}
		}
	}

	/**
	 * Unlocks only the rids locked above: a unit prepared by an insert unit gets its rid later.
	 */
	private void releaseWriteLocks(List<JournalStoreRid> locked) {
		for (JournalStoreRid rid : locked) {
			rid.writeUnlock();
		}
	}

	@Override
	public ByteBuffer read(StoreConnection connection, boolean sync, StoreRid rid, CompletionHandler<ByteBuffer> completionHandler)
			throws StoreException {
		((JournalStoreRid) rid).readLock();

		try {
			checkAlreadyClosed();
			checkNotYetStarted();
			checkValidRid(rid);
			JournalReadTask task = new JournalReadTask(new JournalRead(logFileManager, (JournalStoreRid) rid), getCompletionHandlerExecutor(),
					completionHandler);
			try {
				taskManager.execute(task);
				ByteBuffer result = null;
				// A sync read waits for the task and returns the data. An async read returns null
				// and delivers the data through the handler.
				if (sync) result = task.get();
				return result;
			} catch (InterruptedException e) {
				throw new JournalStoreException(e);
			} catch (ExecutionException e) {
				// A JournalStoreException from the read task is rethrown as it is. Any other cause
				// is wrapped.
				Throwable cause = e.getCause();
				if (cause instanceof JournalStoreException) {
					throw (JournalStoreException) cause;
				} else {
					throw new JournalStoreException(e);
				}
			}
		} finally {
			((JournalStoreRid) rid).readUnlock();
		}
	}

	@Override
	public void delete(StoreConnection connection, boolean sync, StoreRid rid, CompletionHandler<StoreRid> completionHandler) throws StoreException {
		batchDelete(connection, sync, getCompletionHandlerAdaptor(completionHandler), rid);
	}

	@Override
	public void batchDelete(StoreConnection connection, boolean sync, CompletionHandler<StoreRid[]> completionHandler, StoreRid... rids)
			throws StoreException {

		List<JournalStoreRid> deleteRids = new LinkedList<JournalStoreRid>();
		try {
			// write lock on Rids
			for (StoreRid rid : rids) {
				// Every RID is validated before it is locked, so an invalid or already deleted RID
				// fails the call before any record is built.
				checkValidRid(rid);
				JournalStoreRid journalStoreRid = (JournalStoreRid) rid;
				journalStoreRid.writeLock();
				deleteRids.add(journalStoreRid);
			}
			checkAlreadyClosed();
			checkNotYetStarted();
			// All RIDs are deleted in one record, so the batch is written as a single unit.
			Record record = Record.createDeleteRecord(recordManager.createJournalStoreRid(), deleteRids
					.toArray(new JournalStoreRid[0]), (JournalStoreConnectionId) connection.getConnectionId(), null);
			writeRecords(sync, completionHandler, record);
		} finally {
			// Only the rids locked above are unlocked; validation may have stopped before the rest.
			for (JournalStoreRid rid : deleteRids) {
				rid.writeUnlock();
			}
		}
	}

	private void recover() throws JournalStoreException {
        if (logger.isLoggable(JeusMessage_JournalStore._4_LEVEL)) {
            logger.log(JeusMessage_JournalStore._4_LEVEL, JeusMessage_JournalStore._4, config.getName());
        }
		// Recovery runs before the task manager starts. Inserts, updates, deletes and reads all
		// require the started state, so recovered data is in place before any of them can run.
		long startTime = System.currentTimeMillis();
		logFileManager.recover(this);
		long elapsedTime = System.currentTimeMillis() - startTime;
        if (logger.isLoggable(JeusMessage_JournalStore._11_LEVEL)) {
            logger.log(JeusMessage_JournalStore._11_LEVEL, JeusMessage_JournalStore._11, config.getName(), Long.valueOf(elapsedTime));
        }
	}

	/**
	 * Notification for restored Record
	 */
	@Override
	public void recovered(Record record) {
		JournalStoreConnectionId id = record.getConnectionId();

		// Records whose connection is not registered are skipped. A connection must therefore be
		// created after open and before start to receive its recovered records.
		if (connections.containsKey(id)) {
			JournalStoreConnection connection = connections.get(id);

			if (useConcurrentControl) {
				// With concurrent control on, each recovered RID gets a new read/write lock,
				// because the locking methods rely on it.
				record.getRid().setLock(new ReentrantReadWriteLock());
			}
			//execute recovery for Record
			connection.recovered(record.getRid(), record.getData()[0], record.isRecoverable());
		}
	}

	@Override
	public void recovered(StoreRid rid, ByteBuffer data) {
		Record record = new Record();
		try {
			//deserialize the recovered byte stream into a Record
			record.deserialize(data.duplicate());
			recovered(record);
		} catch (JournalStoreException e) {
            if (logger.isLoggable(JeusMessage_JournalStore._8_LEVEL)) {
                logger.log(JeusMessage_JournalStore._8_LEVEL, JeusMessage_JournalStore._8, e);
            }
		}
	}

	void connectionClosed(JournalStoreConnection connection) {

        if (logger.isLoggable(JeusMessage_JournalStore._7_LEVEL)) {
            logger.log(JeusMessage_JournalStore._7_LEVEL, JeusMessage_JournalStore._7, connection.getConnectionId());
        }

		synchronized (connections) {
			connections.remove(connection.getConnectionId());
		}
	}

	/**
	 * 
	 * @return the LogFileManager of this store
	 * @throws StoreException
	 *             if the store is not yet opened
	 */
	public LogFileManager getLogFileManager() throws StoreException {
		checkNotYetOpened();
		return logFileManager;
	}

	public int getTotalConnectionCount() {
		return connections.size();
	}

	public StoreMetaData getStoreMetaData() {
		return metaData;
	}

	@Override
	public void dump(StoreDumpListener listener) throws StoreException {
		checkNotYetOpened();
		//putting into taskManager at active state
		if (isStarted()) {
			DumpTask task = new DumpTask(listener, logFileManager);
			taskManager.execute(task);
			// Returns once the listener has seen every record, or throws the dump's failure.
			try {
				task.get();
			} catch (InterruptedException e) {
				throw new JournalStoreException(e);
			} catch (ExecutionException e) {
				throw e.getCause() instanceof JournalStoreException ? (JournalStoreException) e.getCause() : new JournalStoreException(e);
			}
		} else {
			//directly executed when inactivation state(not started)
			logFileManager.dump(listener);
		}
	}

	public void compact() throws StoreException {
		checkNotYetOpened();
		// Compaction is allowed only after open and before start.
		checkAlreadyStarted();
		logFileManager.compact();
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		if (metaData != null) {
			buffer.append(metaData).append(" ");
		}
		buffer.append("name=").append(getName()).append(", ");
		//logFileManager is null before open
		buffer.append(logFileManager);
		return buffer.toString();
	}
}
