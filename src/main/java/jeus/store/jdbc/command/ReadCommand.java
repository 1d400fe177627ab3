/*
 * Reads the data of one record by id and returns it as a ByteBuffer that the database platform
 * builds from the data column and the stored length. A missing row ends in InvalidRidException
 * after the result set and statement are closed.
 */
package jeus.store.jdbc.command;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import jeus.store.InvalidRidException;
import jeus.store.StoreException;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreException;

public final class ReadCommand extends JDBCDefaultCommand<ByteBuffer>
{
	private long id;

	public ReadCommand(JDBCStore store, JDBCDefaultCommandFactory commandFactory, long id)
	{
		super(store, commandFactory);
		this.id = id;
	}
	
	public PreparedStatement prepareStatement(Connection conn) throws SQLException
	{
		String query = "SELECT " + commandFactory().getDataLengthField() + ", "
			+ commandFactory().getDataField() + " FROM " + commandFactory.getTableName()
			+ " WHERE " + commandFactory().getIdField() + "=?";
		
		if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST, "[READ SQL] " + query);
		
		return conn.prepareStatement(query);
	}

	public void setParameters(PreparedStatement stmt) throws SQLException
	{
		stmt.setLong(1, id);
	}

	public ByteBuffer executeStatement(PreparedStatement stmt) throws SQLException, StoreException
	{
		ResultSet result = stmt.executeQuery();
		ByteBuffer data = null;
		// Only the first row is read. The id column is the primary key, so at most one row can
		// match.
		if (result.next())
		{
		    int length = result.getInt(commandFactory().getDataLengthField());
		    try
		    {
		        data = store.getDatabasePlatform().getBinaryData(result, commandFactory().getDataField(), length);
		    }
		    catch (Exception e)
		    {
		    	// A platform failure is wrapped as a JDBCStoreException.
		    	throw new JDBCStoreException(e);
		    }
		}
		result.close();
		stmt.close();
		
		// A missing row and a null returned by the platform both end here as InvalidRidException.
		if (data == null)
			throw new InvalidRidException("data which id is " + id + " is deleted record.");

		return data;
	}
}
