/*
 * Gathers store commands and runs them as one transaction, with each kind sent as a single JDBC
 * batch. addJDBCCommand sorts commands into inserts, updates and all others, which become deletes.
 * execute then runs inserts, then updates, then deletes, commits and calls executeDone. On any
 * Throwable it rolls back and calls executeFailed, so no group's changes are kept unless all
 * succeed.
 */
package jeus.store.jdbc.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import jeus.store.StoreException;
import jeus.store.jdbc.JDBCCommand;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JeusMessage_JDBCStore;

public class MixedBatchCommand extends JDBCCommand<Void>
{
	private final List<JDBCCommand> inserts = new LinkedList<JDBCCommand>();
	private final List<JDBCCommand> updates = new LinkedList<JDBCCommand>();
	private final List<JDBCCommand> deletes = new LinkedList<JDBCCommand>();

	public MixedBatchCommand(JDBCStore store)
	{
		// No factory is passed, since this command never builds SQL of its own; its prepare,
		// parameter and execute methods do nothing.
		super(store, null);
	}
	
	public synchronized final void addJDBCCommand(JDBCCommand command)
	{
		// Any command that is not an InsertCommand or UpdateCommand is put in the delete group.
		if(command instanceof InsertCommand) {
			inserts.add(command);
		} else if(command instanceof UpdateCommand) {
			updates.add(command);
		} else {
			deletes.add(command);
		}
	}
	
	@Override
	public PreparedStatement prepareStatement(Connection conn) throws SQLException
	{
		return null;
	}

	@Override
	public Void executeStatement(PreparedStatement stmt) throws SQLException,
			StoreException
	{
		return null;
	}

	@Override
	public void setParameters(PreparedStatement stmt) throws SQLException
	{
	}

	@Override
	protected boolean isAutoCommit()
	{
		return false;
	}
	
	protected boolean isBatchCommand()
	{
		return true;
	}

	public void execute()
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			conn = store.getConnection(isBatchCommand());
			// Turning auto-commit off keeps the three batches uncommitted until the single commit
			// below.
			conn.setAutoCommit(false);
			
			// The groups always run in this fixed order, whatever order commands were added in: a
			// delete of id 5 added before an insert of id 5 still runs after it.
			if(inserts.size() > 0) {
				// The first command's statement is reused for the whole group, so every command in
				// a group must produce the same SQL as the first. Each command only binds its own
				// parameters before addBatch.
				stmt = inserts.get(0).prepareStatement(conn);
				for(JDBCCommand command : inserts)
				{
					command.setParameters(stmt);
					stmt.addBatch();
				}
				stmt.executeBatch();
				stmt.close();
			}
			
			if(updates.size() > 0) {
				stmt = updates.get(0).prepareStatement(conn);
				for(JDBCCommand command : updates)
				{
					command.setParameters(stmt);
					stmt.addBatch();
				}
				stmt.executeBatch();
				stmt.close();
			}
			
			if(deletes.size() > 0) {
				stmt = deletes.get(0).prepareStatement(conn);
				for(JDBCCommand command : deletes)
				{
					command.setParameters(stmt);
					stmt.addBatch();
				}
				stmt.executeBatch();
				stmt.close();
			}
			conn.commit();
			executeDone(null);
		}
		catch (Throwable e)
		{
			// rollback
			if (conn != null)
			{
				try
				{
					// A rollback failure is only logged, so the original error is still the one
					// reported below.
					conn.rollback();
				}
				catch (SQLException re)
				{
					if (logger.isLoggable(JeusMessage_JDBCStore._10_LEVEL))
						logger.log(JeusMessage_JDBCStore._10_LEVEL, JeusMessage_JDBCStore._10, re);
				}
			}
			
			// Errors that are not already StoreExceptions, including runtime errors, are wrapped
			// before being reported.
			executeFailed(e instanceof StoreException ? (StoreException)e : new StoreException(e));
		}
		finally
		{
			// Runs on every path, including when conn is still null. The statement of a group that
			// failed is closed here.
			closeStatement(stmt);
			store.closeConnection(conn, isBatchCommand());
		}
	}
}
