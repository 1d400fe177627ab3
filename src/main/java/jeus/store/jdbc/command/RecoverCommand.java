/*
 * Replays every row whose recoverable column is true back into the store. For each row in result
 * order, it reads the id, connection id and stored length, has the database platform turn the data
 * column into a ByteBuffer, and passes all three to store.recovered. No matching rows means
 * recovered is never called.
 */
package jeus.store.jdbc.command;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreException;

public class RecoverCommand extends JDBCDefaultCommand<Void>
{
	public RecoverCommand(JDBCStore store, JDBCDefaultCommandFactory commandFactory)
	{
		super(store, commandFactory);
	}
	
	public PreparedStatement prepareStatement(Connection conn) throws SQLException
	{
		String query = "SELECT " + commandFactory().getIdField() + ", "
		+ commandFactory().getConnectionIdField() + ", "
		+ commandFactory().getDataLengthField() + ", "
		+ commandFactory().getDataField() + " FROM "
		+ commandFactory.getTableName() + " WHERE "
		+ commandFactory().getRecoverableField() + "=?";
		
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "[RECOVER SQL] " + query);
		
		return conn.prepareStatement(query);
	}

	public void setParameters(PreparedStatement stmt) throws SQLException
	{
		// Only rows marked recoverable are returned. DeleteUnrecoverableCommand removes the rows
		// marked false.
		stmt.setBoolean(1, true);
	}

	public Void executeStatement(PreparedStatement stmt) throws SQLException, StoreException
	{
		ResultSet result = stmt.executeQuery();
		
        while (result.next()) {
            // Columns are read by name, so the order of the select list does not matter.
            long id = result.getLong(commandFactory().getIdField());
			
            if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST, "A record is recovered. id="+id);
            
            String cid = result.getString(commandFactory().getConnectionIdField());
            int length = result.getInt(commandFactory().getDataLengthField());
            try {
                ByteBuffer data = store.getDatabasePlatform().getBinaryData(result, commandFactory().getDataField(), length);
                
                store.recovered(id, cid, data);
            }
            catch (Exception e) {
            	// Any failure, from the platform or from store.recovered, stops the loop, so the
            	// rows after it are not recovered.
            	throw new JDBCStoreException(e);
            }
        }
        stmt.close();
        
        return null;
	}
}
