/*
 * Deletes the single row whose id column matches the given rid, and throws InvalidRidException
 * when the database reports that no row was removed.
 */
package jeus.store.jdbc.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

import jeus.store.InvalidRidException;
import jeus.store.StoreException;
import jeus.store.StoreRid;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreRid;

public final class DeleteCommand extends JDBCDefaultCommand<Void>
{
	private StoreRid rid;

	public DeleteCommand(JDBCStore store, JDBCDefaultCommandFactory commandFactory, StoreRid rid)
	{
		super(store, commandFactory);
		this.rid = rid;
	}
	
	public final PreparedStatement prepareStatement(Connection conn) throws SQLException
	{
		String query = "DELETE FROM " + commandFactory.getTableName() + " WHERE " + commandFactory().getIdField() + "=?";
		if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST, "[DELETE SQL] " + query);
		return conn.prepareStatement(query);
	}

	public final void setParameters(PreparedStatement stmt) throws SQLException
	{
		// The rid must be a JDBCStoreRid; any other StoreRid type fails here with a
		// ClassCastException.
		stmt.setLong(1, ((JDBCStoreRid)rid).getId());
	}

	public Void executeStatement(PreparedStatement stmt) throws SQLException, StoreException
	{
        int result = stmt.executeUpdate();
        // A count of 1 passes. SUCCESS_NO_INFO (-2) also passes because the driver gave no count.
        // A count of 0 means no row had that id and is reported against the rid.
        if (result != Statement.SUCCESS_NO_INFO && result < 1) {
            throw new InvalidRidException(rid, "failed to delete a data which id is " + rid +".");
        }
        stmt.close();
        
        return null;
	}
}
