/*
 * Streams every row of the table to a StoreDumpListener, whether or not the row is recoverable. It
 * selects id, data length and data, builds a rid from each id and lets the database platform turn
 * the data column into a ByteBuffer of the stored length. Rows go to the listener in result-set
 * order. An empty table means the listener is never called.
 */
package jeus.store.jdbc.command;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import jeus.store.StoreDumpListener;
import jeus.store.StoreException;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreException;
import jeus.store.jdbc.JDBCStoreRid;

public class DumpCommand extends JDBCDefaultCommand<Void>
{
	private final StoreDumpListener listener;
	
	public DumpCommand(JDBCStore store, JDBCDefaultCommandFactory commandFactory, StoreDumpListener listener)
	{
		super(store, commandFactory);
		this.listener = listener;
	}

	public PreparedStatement prepareStatement(Connection conn) throws SQLException
	{
		String query = "SELECT " + commandFactory().getIdField() + ", " + commandFactory().getDataLengthField() +
			", " + commandFactory().getDataField() + " FROM " + commandFactory.getTableName();

		if (logger.isLoggable( java.util.logging.Level.FINER ))
			logger.log( java.util.logging.Level.FINER, "[DUMP SQL] " + query);
		
		return conn.prepareStatement(query);
	}

	public void setParameters(PreparedStatement stmt) throws SQLException
	{
	}

	public Void executeStatement(PreparedStatement stmt) throws SQLException, StoreException
	{
        ResultSet result = stmt.executeQuery();
        while (result.next())
        {
            // Columns are read by name, so the order of the select list does not matter here.
            JDBCStoreRid rid = new JDBCStoreRid(result.getLong(commandFactory().getIdField()));
            int length = result.getInt(commandFactory().getDataLengthField());
            
            try
            {
                // The stored length column is passed with the column name so the platform knows
                // how many bytes to read.
                ByteBuffer data = store.getDatabasePlatform().getBinaryData(result, commandFactory().getDataField(), length);
                
                listener.dumped(rid, data);
            }
            catch (Exception e)
            {
            	// Any failure from the platform or from the listener stops the loop, so the rows
            	// after it are not dumped.
            	throw new JDBCStoreException(e);
            }
        }
        result.close();
        stmt.close();
        
        return null;
	}
}
