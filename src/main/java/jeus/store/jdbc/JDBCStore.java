/*
 * Persists byte buffers as rows in a database table through JDBC, keyed by numeric record ids
 * taken from one shared counter. openInternal loads a connection source and a command factory by
 * the class names in the config, takes the database platform from the connection source, makes
 * sure the table exists, and builds one batching executor each for inserts, updates and deletes.
 * startInternal may run recovery, which feeds rows back through recovered() to the connections
 * registered by createConnection. The data methods ask the command factory for a command, then
 * either queue it on an executor or run it directly, and wait for it when sync is true. Until
 * openInternal has run, the factory, platform and executors are null, so every operation depends
 * on it.
 */
package jeus.store.jdbc;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import jeus.store.AbstractStore;
import jeus.store.DataUnit;
import jeus.store.DeleteUnit;
import jeus.store.InsertUnit;
import jeus.store.InvalidConfigTypeException;
import jeus.store.InvalidRidException;
import jeus.store.StoreConnection;
import jeus.store.StoreConnectionId;
import jeus.store.StoreDumpListener;
import jeus.store.StoreException;
import jeus.store.StoreMetaData;
import jeus.store.StoreRid;
import jeus.store.UpdateUnit;
import jeus.store.jdbc.command.BatchedDelete;
import jeus.store.jdbc.command.BatchedInsert;
import jeus.store.jdbc.command.BatchedUpdate;
import jeus.store.jdbc.command.CheckCommand;
import jeus.store.jdbc.command.DropCommand;
import jeus.store.jdbc.command.MixedBatchCommand;
import jeus.store.jdbc.command.TruncateCommand;
import jeus.util.handler.CompletionHandler;
import jeus.util.logging.JeusLogger;

public class JDBCStore extends AbstractStore implements JDBCStoreConstants {

	private static JeusLogger logger = JeusLogger.getLogger(JDBCStore.class);

	private JDBCStoreMetaData metaData;

	private ConnectionSource connectionSource;

	private DatabasePlatform platform;

	private JDBCCommandFactory commandFactory;

	/**
	 * Filled by createConnection, emptied by connectionClosed and read by recovered to route
	 * recovered rows. A concurrent map lets the unsynchronized callers run alongside the
	 * synchronized createConnection.
	 */
	private final Map<StoreConnectionId, JDBCStoreConnection> connections;

	/**
	 * incrementAndGet is used for new ids, so the first id is 1. recovered raises the counter to
	 * the highest id seen, so recovered ids 5 and 9 leave it at 9 and the next insert gets 10.
	 */
	private AtomicLong idGenerator = new AtomicLong(0);

	/**
	 * This executor and the two below are built in openInternal. Each one is given a factory that
	 * creates its own kind of batched command bound to this store.
	 */
	private BatchedCommandExecutor batchedInsertExecutor;

	private BatchedCommandExecutor batchedUpdateExecutor;

	private BatchedCommandExecutor batchedDeleteExecutor;

	public JDBCStore(String name) {
		super(name);
		this.connections = new ConcurrentHashMap<StoreConnectionId, JDBCStoreConnection>();
	}

	@Override
	protected String getStoreType() {
		return "JDBCStore";
	}

	private JDBCStoreConfig config() {
		// This cast is unchecked. openInternal checks the config type first; a config of any other
		// type would throw ClassCastException here.
		return (JDBCStoreConfig) this.config;
	}

	@Override
	protected final void openInternal() throws StoreException {

		if (logger.isLoggable(JeusMessage_JDBCStore._2_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._2_LEVEL, JeusMessage_JDBCStore._2, this.config.getName());
		}

		// This check comes before every cast of config, so a wrong config type fails with a clear
		// exception and no connection source is opened.
		if (!(this.config instanceof JDBCStoreConfig)) {
			throw new InvalidConfigTypeException("Expected config type is JDBCStoreConfig.");
		}
        connectionSource = createConnectionSource((JDBCStoreConfig) this.config);
		if(logger.isLoggable(JeusMessage_JDBCStore._8_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._8_LEVEL, JeusMessage_JDBCStore._8, connectionSource);
		}
        // The platform comes from the connection source, so the source must be created first.
        // metaData, the debug settings and createSchema all depend on the platform.
        platform = connectionSource.getDatabasePlatform();
        platform.setDebug(config().isEnableDebug(), config().getDebugLevel());
		if(logger.isLoggable(JeusMessage_JDBCStore._9_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._9_LEVEL, JeusMessage_JDBCStore._9, platform);
		}
        this.metaData = new JDBCStoreMetaData(getName(), this.platform);
        this.commandFactory = createJDBCCommandFactory((JDBCStoreConfig) this.config);
        // The schema is settled before the executors exist, so createSchema uses only commands
        // from the factory and direct connections.
        createSchema();
		this.batchedInsertExecutor = new BatchedCommandExecutor((JDBCStoreConfig) this.config, new BatchedCommandFactory() {
            @Override
            public BatchedCommand createBatchedCommand() {
                return new BatchedInsert(JDBCStore.this);
            }
        });

		this.batchedUpdateExecutor = new BatchedCommandExecutor((JDBCStoreConfig) this.config, new BatchedCommandFactory() {
            @Override
            public BatchedCommand createBatchedCommand() {
                return new BatchedUpdate(JDBCStore.this);
            }
        });

		this.batchedDeleteExecutor = new BatchedCommandExecutor((JDBCStoreConfig) this.config, new BatchedCommandFactory() {
            @Override
            public BatchedCommand createBatchedCommand() {
                return new BatchedDelete(JDBCStore.this);
            }
        });
	}

	/**
	 * Instantiates the named class through its no-arg constructor and opens it with this store and
	 * the config. Any failure, such as a missing class, a failed cast or an error in open, is
	 * wrapped in JDBCStoreException.
	 */
	private ConnectionSource createConnectionSource(JDBCStoreConfig config) throws JDBCStoreException {
        try {
			ConnectionSource source = (ConnectionSource) Class.forName(
					config.getConnectionSource()).newInstance();
			source.open(this, config);
			return source;
		} catch (Exception e) {
			throw new JDBCStoreException(e);
		}
    }

    private JDBCCommandFactory createJDBCCommandFactory(JDBCStoreConfig config) throws JDBCStoreException {
        try {
        	 Class<?> factoryClass = Class.forName(config.getCommandFactory());
        	 // getConstructor finds only a public constructor taking exactly (JDBCStore,
        	 // JDBCStoreConfig). An exception thrown inside that constructor arrives as
        	 // InvocationTargetException and is wrapped like the lookup failures.
        	 Constructor constructor = factoryClass.getConstructor(JDBCStore.class, JDBCStoreConfig.class);
        	 return (JDBCCommandFactory) constructor.newInstance(this, config);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
        	throw new JDBCStoreException(e);
		}
    }

	@Override
	protected final void startInternal() throws StoreException {

		if (logger.isLoggable(JeusMessage_JDBCStore._3_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._3_LEVEL, JeusMessage_JDBCStore._3, this.config.getName());
		}

		// Recovery runs only when the config enables it. Without it, recovered() is never called
		// from here and the id counter starts from zero.
		if (config().isEnableRecovery()) {
			recover();
		}

		if (logger.isLoggable(JeusMessage_JDBCStore._11_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._11_LEVEL, JeusMessage_JDBCStore._11, this.config.getName());
		}
	}

	@Override
	protected final void closeInternal() throws StoreException {

		if (logger.isLoggable(JeusMessage_JDBCStore._4_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._4_LEVEL, JeusMessage_JDBCStore._4, this.config.getName());
		}

		// Only the connection source is closed here. Registered connections and the executors are
		// left as they are.
		this.connectionSource.close();

		if (logger.isLoggable(JeusMessage_JDBCStore._14_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._14_LEVEL, JeusMessage_JDBCStore._14, this.config.getName());
		}
	}

	/**
	 * Runs the recover command and then the delete-unrecoverable command, each synchronously and
	 * in that order. Either one is skipped when the factory returns null for it.
	 */
	private void recover() throws StoreException {

		if (logger.isLoggable(JeusMessage_JDBCStore._12_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._12_LEVEL, JeusMessage_JDBCStore._12, this.config.getName());
		}

		JDBCCommand recoverCmd = commandFactory.getRecoverCommand();

		if (recoverCmd != null) {
			recoverCmd.executeAndWait();
		}

		JDBCCommand deleteCmd = commandFactory.getDeleteUnrecoverableCommand();

		if (deleteCmd != null) {
			deleteCmd.executeAndWait();
		}

		if (logger.isLoggable(JeusMessage_JDBCStore._13_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._13_LEVEL, JeusMessage_JDBCStore._13, this.config.getName());
		}
	}

	/**
	 * Called back during recovery for each recovered row. A row whose connection id has no
	 * registered connection is dropped, but only after it has advanced the counter.
	 */
	public void recovered(long id, String cid, ByteBuffer data) {
		// keep the id generator ahead of every recovered id
		if (idGenerator.get() < id) {
			idGenerator.set(id);
		}
		JDBCStoreRid rid = new JDBCStoreRid(id);
		JDBCStoreConnectionId connectionId = new JDBCStoreConnectionId(cid);
		JDBCStoreConnection storeConn = connections.get(connectionId);
		if (storeConn == null) {
			return;
		}
		storeConn.recovered(rid, data);
	}

	/**
	 * Existence is checked with the platform's check SQL when the platform has one; otherwise
	 * table metadata is looked up by the factory's table name. If that lookup throws, exists stays
	 * false and the schema is created.
	 */
	private void createSchema() throws StoreException {

		boolean exists = false;
		if (this.platform.getCheckSQL() != null) {
			CheckCommand checkCmd = this.commandFactory.getCheckCommand();
			exists = checkCmd.executeAndWait().booleanValue();
		} else {
			Connection conn = null;

			try {
				conn = getConnection();
				
				exists = DatabasePlatform.checkTable(conn, this.commandFactory.getTableName());
			} catch (Exception e) {
				//ignore
			} finally {
				if(conn != null) {
					// The connection is handed back through the connection source whether the
					// lookup succeeded or not.
					this.closeConnection(conn);	
				}
			}
		}
		// Cases: table exists and drop is set, so it is dropped and recreated. Table exists and
		// only truncate is set, so it is emptied and kept. Table missing, so it is created. Drop
		// takes precedence when both properties are set.
		if (exists && JeusJDBCStoreProperties.DROP_TABLES_ON_OPEN) {

			DropCommand dropCmd = commandFactory.getDropCommand();
			dropCmd.executeAndWait();

			// Reset so the create step below rebuilds the table that was just dropped.
			exists = false;

		} else if (exists && JeusJDBCStoreProperties.TRUNCATE_TABLES_ON_OPEN) {

			TruncateCommand truncCmd = commandFactory.getTruncateCommand();
			truncCmd.executeAndWait();
		}

		if (!exists) {

			JDBCCommand schemaCmd = this.commandFactory.getCreateSchemaCommand();
			schemaCmd.executeAndWait();
		}
    }

	public ConnectionSource getConnectionSource() {
		return this.connectionSource;
	}
	
	Connection getConnection() throws Exception {
		return this.getConnection(false);
	}

	/**
	 * forBatch is passed through so the connection source can serve batch work separately. The
	 * same flag must be used when closing the connection.
	 */
	public Connection getConnection(boolean forBatch) throws Exception {
		return this.connectionSource.getConnection(forBatch);
	}

	void closeConnection(Connection conn) {
		closeConnection(conn, false);
	}

	/**
	 * A null connection is ignored, so callers may close from a finally block without their own
	 * null check.
	 */
	public void closeConnection(Connection conn, boolean forBatch) {

		if (conn != null) {
			this.connectionSource.closeConnection(conn, forBatch);
		}
	}

	void connectionClosed(JDBCStoreConnection conn) {
		this.connections.remove(conn.getConnectionId());
	}
	
	@Override
	public synchronized StoreConnection createConnection(String id) throws StoreException {
		if(logger.isLoggable(JeusMessage_JDBCStore._6_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._6_LEVEL, JeusMessage_JDBCStore._6, id);
		}
		
		this.checkAlreadyClosed();
		this.checkNotYetOpened();
		JDBCStoreConnection conn = new JDBCStoreConnection(this, new JDBCStoreConnectionId(id));
		connections.put(conn.getConnectionId(), conn);
		return conn;
	}

	@Override
	public StoreRid insert(StoreConnection connection, boolean sync, boolean recoverable, CompletionHandler<StoreRid> completionHandler, ByteBuffer... data) throws StoreException {

		this.checkAlreadyClosed();
		this.checkNotYetStarted();
		
		// The id is taken before the command runs, so the returned rid is valid at once even when
		// sync is false. If the command fails later, that id is simply skipped.
		JDBCStoreRid rid = new JDBCStoreRid(idGenerator.incrementAndGet());
		String conid = ((JDBCStoreConnectionId) connection.getConnectionId()).getId();
		JDBCCommand<Void> command = this.commandFactory.getInsertCommand(rid, recoverable, conid, data);

		if (command == null) {
			throw new JDBCStoreException("insert is a unsupported jdbc command.");
		}

		if(completionHandler != null) {
			command.setCompletionHandler(new CompletionHandlerDelegator<StoreRid>(completionHandler, rid));
		}
		
		// Sums the remaining bytes without consuming the buffers. For buffers with 100 and 50
		// remaining the total is 150, and the batched path is used only if the platform supports
		// batch updates and its max row size is above 150; a size exactly equal goes direct.
		int dataLength = 0;
		for (ByteBuffer aData : data) {
			dataLength += aData.remaining();
		}

		if (this.platform.supportsBatchUpdates() && this.platform.getMaxRowSize() > dataLength) {
			this.batchedInsertExecutor.execute(command);
		} else {
			command.execute();
		}

		// Either way the command has already been dispatched; sync only blocks until it completes.
		if (sync) {
			command.await();
		}

		return rid;
	}
	
	@Override
	public void batchInsert(StoreConnection connection, boolean sync, CompletionHandler<StoreRid[]> completionHandler, InsertUnit...units) throws StoreException {

		if (!this.metaData.supportsBatchInsert()) {
			throw new UnsupportedOperationException("batch insert");
		}

		this.checkAlreadyClosed();
		this.checkNotYetStarted();

		String conid = ((JDBCStoreConnectionId) connection.getConnectionId()).getId();
		JDBCCommand[] group = new JDBCCommand[units.length];
        JDBCStoreRid[] rids = new JDBCStoreRid[units.length];
		for (int i = 0; i < units.length; i++) {
            InsertUnit unit = units[i];
            rids[i] = new JDBCStoreRid(idGenerator.incrementAndGet());
            group[i] = this.commandFactory.getInsertCommand(rids[i], unit.isRecoverable(), conid, unit.getData());
			if (group[i] == null) {
				throw new JDBCStoreException("insert is a unsupported jdbc command.");
			}
		}

		if (sync) {
			this.batchedInsertExecutor.executeAndWait(group);
		} else {
            this.batchedInsertExecutor.execute(group, new CompletionHandlerDelegator<StoreRid[]>(completionHandler, rids));
		}

        // Rids are set on the units after dispatch, so in async mode they are visible before the
        // writes finish.
        for(int i=0; i<units.length; i++) {
            units[i].setRid(rids[i]);
        }
	}

	@Override
	public void update(StoreConnection connection, StoreRid rid, boolean sync, boolean recoverable, CompletionHandler<StoreRid> completionHandler, ByteBuffer... data) throws StoreException {

		this.checkAlreadyClosed();
		this.checkNotYetStarted();

		// A rid that is not a JDBCStoreRid fails here with ClassCastException, unlike read, which
		// checks the type first.
		JDBCCommand command = this.commandFactory.getUpdateCommand((JDBCStoreRid) rid, recoverable, data);

		if (command == null) {
			throw new JDBCStoreException("update is a unsupported jdbc command.");
		}

		if (completionHandler != null) {
			command.setCompletionHandler(new CompletionHandlerDelegator<StoreRid>(completionHandler, rid));
		}

		int dataLength = 0;
		for (ByteBuffer aData : data) {
			dataLength += aData.remaining();
		}
		if (this.platform.supportsBatchUpdates() && this.platform.getMaxRowSize() > dataLength) {
			this.batchedUpdateExecutor.execute(command);
		} else {
			command.execute();
		}

		if (sync) {
			command.await();
		}
	}

	@Override
	public void batchUpdate(StoreConnection connection, boolean sync, CompletionHandler<StoreRid[]> completionHandler, UpdateUnit... units) throws StoreException {

		if (!this.metaData.supportsBatchUpdate()) {
			throw new UnsupportedOperationException("batch update");
		}

		this.checkAlreadyClosed();
		this.checkNotYetStarted();

		JDBCCommand[] group = new JDBCCommand[units.length];
        JDBCStoreRid[] rids = new JDBCStoreRid[units.length];
		
        for (int i = 0; i < units.length; i++) {
            UpdateUnit unit = units[i];
            rids[i] = (JDBCStoreRid) unit.getRid();
			group[i] = this.commandFactory.getUpdateCommand((JDBCStoreRid) unit.getRid(), unit.isRecoverable(), unit.getData());
			if (group[i] == null) {
				throw new JDBCStoreException("insert is a unsupported jdbc command.");
			}
		}

		if (sync) {
			this.batchedUpdateExecutor.executeAndWait(group);
		} else {
            this.batchedUpdateExecutor.execute(group, new CompletionHandlerDelegator<StoreRid[]>(completionHandler, rids));
		}
	}

	@Override
	public void batchExecute(StoreConnection connection, boolean sync, CompletionHandler<StoreRid[]> completionHandler, DataUnit... units) throws StoreException {

        if (!(this.metaData.supportsBatchUpdate() && this.metaData.supportsBatchInsert())) {
			throw new UnsupportedOperationException("batch execute");
		}

		this.checkAlreadyClosed();
		this.checkNotYetStarted();

		String conid = ((JDBCStoreConnectionId) connection.getConnectionId()).getId();
		JDBCStoreRid[] rids = new JDBCStoreRid[units.length];

		MixedBatchCommand mixedBatchCommand = new MixedBatchCommand(this);
		
		for (int i = 0; i < units.length; i++) {
			
			DataUnit dataUnit = units[i];
			JDBCCommand command;
			
            // UpdateUnit is tested before InsertUnit. Any unit that is neither is cast to
            // DeleteUnit, so any other type throws ClassCastException.
            if(dataUnit instanceof UpdateUnit) {
            	
                UpdateUnit unit = (UpdateUnit)dataUnit;
                
                command = this.commandFactory.getUpdateCommand((JDBCStoreRid) unit.getRid(), unit.isRecoverable(), unit.getData());
    			
    			rids[i] = (JDBCStoreRid) unit.getRid();
                
            } else if(dataUnit instanceof InsertUnit) {

            	InsertUnit unit = (InsertUnit)dataUnit;
                
                rids[i] = new JDBCStoreRid(idGenerator.incrementAndGet());
                command = this.commandFactory.getInsertCommand(rids[i], unit.isRecoverable(), conid, unit.getData());

            	// Insert rids are set before execution; the catch below clears them again if the
            	// batch fails.
            	unit.setRid(rids[i]);
                
            } else {
            	
            	DeleteUnit unit = (DeleteUnit)dataUnit;
            	
                command = this.commandFactory.getDeleteCommand((JDBCStoreRid) unit.getRid());

                rids[i] = (JDBCStoreRid) unit.getRid();
			}
			
			mixedBatchCommand.addJDBCCommand(command);
		}
		
		try {
			// In sync mode the handler is never attached, so completion is reported only by
			// returning normally or throwing.
			if (sync) {
				
				mixedBatchCommand.executeAndWait();
				
			} else {
				
				mixedBatchCommand.setCompletionHandler(new CompletionHandlerDelegator<StoreRid[]>(completionHandler, rids));
				mixedBatchCommand.execute();
			}
			
		} catch(StoreException se) {
			
			/*
			 * 배치 커맨드 실패시 InsertUnit에 설정된 RID를 Clear한다.
			 */
			for(DataUnit unit : units) {
				if(unit instanceof InsertUnit) {
					/*
					 * 배치 커맨드 실패시 해당 유닛에 대한 RID가 InsertUnit에 남아있을 수 있으므로 반환 전 해당 RID도 clear한다. 
					 */
					((InsertUnit)unit).setRid(null);
				}
			}
			throw se;
		}
	}

	@Override
	public ByteBuffer read(StoreConnection conn, boolean sync, StoreRid rid, CompletionHandler<ByteBuffer> completionHandler) throws StoreException {

		this.checkAlreadyClosed();
		this.checkNotYetStarted();

		if (!(rid instanceof JDBCStoreRid)) {
			throw new InvalidRidException(rid, "Expected StoreRid type is JDBCStoreRid.");
		}

		JDBCCommand<ByteBuffer> command = this.commandFactory.getReadCommand((JDBCStoreRid) rid);

		if (command == null) {
			throw new JDBCStoreException("read is a unsupported jdbc command.");
		}

		ByteBuffer data = null;
		if (sync) {
			data = command.executeAndWait();
		} else {
			command.setCompletionHandler(completionHandler);
			command.execute();
		}

		return data;
	}

	@Override
	public void delete(StoreConnection connection, boolean sync, StoreRid rid, CompletionHandler<StoreRid> completionHandler) throws StoreException {
		// A single rid goes through batchDelete as a one-element array, using the adaptor from
		// getCompletionHandlerAdaptor to fit the single-rid handler to the array form.
		batchDelete(connection, sync, getCompletionHandlerAdaptor(completionHandler), rid);
	}
	
	@Override
	public void batchDelete(StoreConnection connection, boolean sync, CompletionHandler<StoreRid[]> completionHandler, StoreRid... rids) throws StoreException  {
		this.checkAlreadyClosed();
		this.checkNotYetStarted();
		
		JDBCCommand command;
		// Only a handler given by the caller is wrapped; otherwise the commands get null.
		CompletionHandlerDelegator<StoreRid[]> handler = completionHandler == null ? null : new CompletionHandlerDelegator<StoreRid[]>(completionHandler, rids);
		
		if(rids.length == 1) {
			JDBCCommand deleteOneRec = this.commandFactory.getDeleteCommand((JDBCStoreRid) rids[0]);
			if (deleteOneRec == null) {
				throw new JDBCStoreException("delete is a unsupported jdbc command.");
			}
			
			deleteOneRec.setCompletionHandler(handler);
			this.batchedDeleteExecutor.execute(deleteOneRec);
			command = deleteOneRec;
		} else {
			// Copies the ids into a JDBCStoreRid array. An element of any other type makes
			// Arrays.copyOf throw ArrayStoreException.
			command = this.commandFactory.getBatchedDeleteCommand(Arrays.copyOf(rids, rids.length, JDBCStoreRid[].class));
			
			if (command == null) {
				throw new JDBCStoreException("batch delete is a unsupported jdbc command.");
			}
			
			command.setCompletionHandler(handler);
			command.execute();
		}
		
		// command points at whichever of the two commands was dispatched, so sync waits on that
		// one in both branches.
		if (sync) {
			command.await();
		}
	}

	@Override
	public void dump(StoreDumpListener listener) throws StoreException {
		this.checkAlreadyClosed();
		this.checkNotYetOpened();

		JDBCCommand dumpCmd = this.commandFactory.getDumpCommand(listener);

		if (dumpCmd == null) {
			throw new JDBCStoreException("dump is a unsupported jdbc command.");

		}

		dumpCmd.executeAndWait();
	}

	/**
	 * Null until openInternal has run.
	 */
	public StoreMetaData getMetaData() {
		return this.metaData;
	}

	/**
	 * Null until openInternal has run. After that it is the platform supplied by the connection
	 * source.
	 */
	public DatabasePlatform getDatabasePlatform() {
		return this.platform;
	}
}
