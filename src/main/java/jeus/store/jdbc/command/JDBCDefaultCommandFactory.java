/*
 * Builds the command objects for the default table layout, binding each one to this store and
 * factory. The constructor reads the five column names from the store config once. The commands
 * then read those names back through the getters to build their SQL, so every command agrees on
 * one layout.
 */
package jeus.store.jdbc.command;

import java.nio.ByteBuffer;

import jeus.store.StoreDumpListener;
import jeus.store.StoreRid;
import jeus.store.jdbc.BatchedCommand;
import jeus.store.jdbc.JDBCCommand;
import jeus.store.jdbc.JDBCCommandFactory;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreConfig;
import jeus.store.jdbc.JDBCStoreRid;

public final class JDBCDefaultCommandFactory extends JDBCCommandFactory
{
	private final String idField;
	private final String connectionIdField;
	private final String recoverableField;
	private final String dataLengthField;
	private final String dataField;
	
	public JDBCDefaultCommandFactory(JDBCStore store, JDBCStoreConfig config)
	{
		super(store, config);
		this.idField = config.getIdField();
		this.connectionIdField = config.getConnectionIdField();
		this.recoverableField = config.getRecoverableField();
		this.dataLengthField = config.getDataLengthField();
		this.dataField = config.getDataField();
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getIdField()
	{
		return idField;
	}
	
	public String getConnectionIdField()
	{
		return connectionIdField;
	}
	
	public String getRecoverableField()
	{
		return recoverableField;
	}
	
	public String getDataLengthField()
	{
		return dataLengthField;
	}
	
	public String getDataField()
	{
		return dataField;
	}
	
	public JDBCCommand<Void> getDumpCommand(StoreDumpListener listener)
	{
		return new DumpCommand(store, this, listener);
	}

	public JDBCCommand<Void> getCreateSchemaCommand()
	{
		return new CreateSchemaCommand(store, this, platform);
	}

	public JDBCCommand<Void> getRecoverCommand()
	{
		return new RecoverCommand(store, this);
	}

	public JDBCCommand getDeleteUnrecoverableCommand()
	{
		return new DeleteUnrecoverableCommand(store, this);
	}
	
	public JDBCCommand<Void> getInsertCommand(JDBCStoreRid rid, boolean recoverable, String connectionId, ByteBuffer[] data)
	{
		// Insert, update and read commands take only the rid's numeric id, while delete commands
		// keep the whole rid for their error message.
		return new InsertCommand(store, this, rid.getId(), recoverable, connectionId, data);
	}
	
	public JDBCCommand<Void> getDeleteCommand(JDBCStoreRid rid)
	{
		return new DeleteCommand(store, this, rid);
	}
	
	/**
	 * Wraps one DeleteCommand per rid in a BatchedDelete, in array order. An empty array gives a
	 * batch with no commands.
	 */
	public BatchedCommand getBatchedDeleteCommand(JDBCStoreRid[] rids)
	{
		BatchedDelete batchedCmd = new BatchedDelete(store);
		for (StoreRid rid : rids)
		{
			batchedCmd.addJDBCCommand(new DeleteCommand(store, this, rid));
		}
		return batchedCmd;
	}
	
	public JDBCCommand getUpdateCommand(JDBCStoreRid rid, boolean recoverable, ByteBuffer[] data)
	{
		return new UpdateCommand(store, this, rid.getId(), recoverable, data);
	}
	
	public JDBCCommand<ByteBuffer> getReadCommand(JDBCStoreRid rid)
	{
		return new ReadCommand(store, this, rid.getId());
	}
}
