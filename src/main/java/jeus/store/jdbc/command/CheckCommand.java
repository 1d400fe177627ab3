/*
 * Checks whether the store's table exists by running the platform's check query with the table
 * name as its only parameter, and returns true when that query yields at least one row.
 */
package jeus.store.jdbc.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.store.jdbc.DatabasePlatform;
import jeus.store.jdbc.JDBCCommand;
import jeus.store.jdbc.JDBCCommandFactory;
import jeus.store.jdbc.JDBCStore;

public class CheckCommand extends JDBCCommand<Boolean>
{
	private final DatabasePlatform platform;

	public CheckCommand(JDBCStore store, JDBCCommandFactory commandFactory, DatabasePlatform platform)
	{
		super(store, commandFactory);
		this.platform = platform;
	}

	public PreparedStatement prepareStatement(Connection conn) throws SQLException
	{
		String query = platform.getCheckSQL();
		if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST, "[CHECK SQL] "+ query);
		return conn.prepareStatement(query);
	}

	public void setParameters(PreparedStatement stmt) throws SQLException
	{
		// The platform's check SQL must have exactly one placeholder, and it receives the table
		// name as the factory returns it.
		stmt.setString(1, commandFactory.getTableName());
	}

	public Boolean executeStatement(PreparedStatement stmt) throws SQLException, StoreException
	{
		ResultSet result = stmt.executeQuery();
		// Only the presence of a first row matters, so one matching row or several both give true
		// and no rows gives false.
		boolean exists = result.next();
		result.close();
		stmt.close();
		return Boolean.valueOf(exists);
	}
}
