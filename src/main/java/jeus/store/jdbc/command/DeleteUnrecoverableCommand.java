/*
 * Deletes every row whose recoverable column is false in one update. It removes the rows that
 * RecoverCommand, which selects only true, would never return.
 */
package jeus.store.jdbc.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.store.jdbc.JDBCStore;

public class DeleteUnrecoverableCommand extends JDBCDefaultCommand
{
	public DeleteUnrecoverableCommand(JDBCStore store, JDBCDefaultCommandFactory commandFactory)
	{
		super(store, commandFactory);
	}
	
	public final PreparedStatement prepareStatement(Connection conn) throws SQLException
	{
		String query = "DELETE FROM " + commandFactory.getTableName() + " WHERE " + commandFactory().getRecoverableField() + "=?";
		
		if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST, "[DELETE UNRECOVERABLE SQL] " + query);
		
		return conn.prepareStatement(query);
	}

	public final void setParameters(PreparedStatement stmt) throws SQLException
	{
		// The flag is bound as a parameter rather than written into the SQL.
		stmt.setBoolean(1, false);
	}

	public Object executeStatement(PreparedStatement stmt) throws SQLException, StoreException
	{
        // The row count is ignored, so an empty table or no unrecoverable rows is not an error,
        // unlike in DeleteCommand.
        stmt.executeUpdate();
        stmt.close();
        
        return null;
	}
}
