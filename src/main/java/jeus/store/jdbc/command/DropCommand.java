/*
 * Drops the store's table by name with one update and no parameters, and reports that it does not
 * use auto-commit.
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

public class DropCommand extends JDBCCommand
{
	public DropCommand(JDBCStore store, JDBCCommandFactory commandFactory)
	{
		super(store, commandFactory);
	}

	public final PreparedStatement prepareStatement(Connection conn) throws SQLException
	{
		// The table name is joined into the SQL text because DDL cannot take a placeholder for it.
		String query = "DROP TABLE " + commandFactory.getTableName();
		if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST, "[DROP SQL] " + query);
		return conn.prepareStatement(query);
	}

	public final void setParameters(PreparedStatement stmt) throws SQLException
	{
	}

	protected final boolean isAutoCommit()
	{
		return false;
	}

	public Object executeStatement(PreparedStatement stmt) throws SQLException, StoreException
	{
        // The update count is not checked, so any failure comes only as an SQLException from the
        // driver.
        stmt.executeUpdate();
        stmt.close();

        return null;
	}
}
