/*
 * Empties the command factory's table with one TRUNCATE TABLE statement that takes no parameters
 * and returns no result.
 */
package jeus.store.jdbc.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.store.jdbc.JDBCCommand;
import jeus.store.jdbc.JDBCCommandFactory;
import jeus.store.jdbc.JDBCStore;

public class TruncateCommand extends JDBCCommand {


	
	public TruncateCommand(JDBCStore store, JDBCCommandFactory commandFactory) {
		super(store, commandFactory);
	}

	/**
	 * The table name is joined into the SQL text because JDBC cannot bind identifiers as
	 * parameters.
	 */
	public final PreparedStatement prepareStatement(Connection conn) throws SQLException {
		String query = "TRUNCATE TABLE " + commandFactory.getTableName();

		if(logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "[DROP SQL] "+query);
		}
		
		return conn.prepareStatement(query);
	}

	@Override
	public final void setParameters(PreparedStatement stmt) throws SQLException {
	}

	/**
	 * Declares that this command does not run in auto-commit mode.
	 */
	@Override
	protected final boolean isAutoCommit() {
		return false;
	}

	/**
	 * Runs the truncate and then closes the statement; the null return carries no data.
	 */
	@Override
	public Object executeStatement(PreparedStatement stmt) throws SQLException, StoreException {
			stmt.executeUpdate();
			stmt.close();

		return null;
	}
}
