/*
 * Groups JDBC commands into one JDBC batch run on a single PreparedStatement. Commands may be
 * added until executeStatement starts; that call sets disabled, so any later addJDBCCommand
 * returns false and the caller must begin another batch. Each command binds its parameters and is
 * added to the batch, and the whole batch runs in one executeBatch call whose update counts the
 * subclass validates. Completion or failure is then relayed to every contained command.
 */
package jeus.store.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeus.store.StoreException;

/**
 * {@code BatchedCommand} represents a command which embraces several commands
 * considered as one.
 */
public abstract class BatchedCommand extends JDBCCommand<Void> {
	
	protected final List<JDBCCommand> commands;
	
	private volatile boolean disabled;
	
	protected BatchedCommand(JDBCStore store) {
		super(store, null);
		disabled = false;
		commands = new ArrayList<JDBCCommand>();
	}
	
	public final synchronized boolean addJDBCCommand(JDBCCommand command) {
		if (disabled) {
			return false;
		}
		
		commands.add(command);
		return true;
	}
	
	public final synchronized boolean addJDBCCommand(JDBCCommand[] commands) {
		if (disabled) {
			return false;
		}
		
		Collections.addAll(this.commands, commands);
		return true;
	}
	
	protected final boolean isAutoCommit() {
		return false;
	}

	protected final boolean isBatchCommand() {
		return true;
	}

	/**
	 * The whole batch uses the first command's statement, so every command is bound against that
	 * SQL; with no commands, get(0) throws IndexOutOfBoundsException.
	 */
	public final PreparedStatement prepareStatement(Connection conn) throws SQLException {
		return commands.get(0).prepareStatement(conn);
	}
	
	public final synchronized Void executeStatement(PreparedStatement stmt) throws SQLException, StoreException {
		disabled = true;
		
		if (commands.isEmpty()) {
			return null;
		}
		
		if (logger.isLoggable(JeusMessage_JDBCStore._16_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._16_LEVEL, JeusMessage_JDBCStore._16, commands.size());
		}
		
		for (JDBCCommand command : commands) {
			command.setParameters(stmt);
			stmt.addBatch();
		}
		int[] result = stmt.executeBatch();
		
		checkResult(result);

		stmt.close();
		return null;
	}

	public final void setParameters(PreparedStatement stmt) throws SQLException {
		
	}
	
	protected abstract void checkResult(int[] result) throws StoreException;

	public final void executeDone(Void value) {
		super.executeDone(value);
		
		for (JDBCCommand command : commands) {
			command.executeDone(null);
		}
	}
	
	public final void executeFailed(StoreException cause) {
		super.executeFailed(cause);
		
		for (JDBCCommand command : commands) {
			command.executeFailed(cause);
		}
	}

}
