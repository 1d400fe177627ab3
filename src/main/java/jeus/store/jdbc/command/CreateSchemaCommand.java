/*
 * Creates the store's table with the SQL that the static getSchemaSQL builds, running it as one
 * update with no parameters. The table has five columns in a fixed order: id, recoverable flag,
 * connection id, data length and data. InsertCommand binds its VALUES placeholders by position in
 * that same order, so the two must change together.
 */
package jeus.store.jdbc.command;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.store.jdbc.DatabasePlatform;
import jeus.store.jdbc.JDBCStore;

public class CreateSchemaCommand extends JDBCDefaultCommand<Void>
{
	private final DatabasePlatform platform;
	
	public CreateSchemaCommand(JDBCStore store, JDBCDefaultCommandFactory commandFactory, DatabasePlatform platform)
	{
		super(store, commandFactory);
		this.platform = platform;
	}
	
	public final PreparedStatement prepareStatement(Connection conn) throws SQLException
	{
		// Passing false for multiLine sends the statement to the database as a single line.
		String query = getSchemaSQL(platform, commandFactory.getTableName(), 
				commandFactory().getIdField(), 
				commandFactory().getRecoverableField(), 
				commandFactory().getConnectionIdField(),
				commandFactory().getDataLengthField(),
				commandFactory().getDataField(),
				false);
		
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "[CREATE SCHEMA SQL] " + query);
		
        return conn.prepareStatement(query);
	}

	public final void setParameters(PreparedStatement stmt) throws SQLException
	{
	}

	protected final boolean isAutoCommit()
	{
		return false;
	}

	public Void executeStatement(PreparedStatement stmt) throws SQLException, StoreException
	{
        stmt.executeUpdate();
        stmt.close();
        
        return null;
	}
	
	/**
	 * Builds the DDL text that the platform's addColumn writes column by column, with multiLine
	 * adding line breaks for display. Each name is upper-cased, so table "store" gives "CREATE
	 * TABLE STORE( " and the constraint "PK_STORE". With multiLine set, every column is followed
	 * by "\r\n\t" and the constraint by "\r\n".
	 */
	public static String getSchemaSQL(DatabasePlatform platform, String tableName,
			String idField, 
			String recoverableField,
			String connectionIdField,
			String dataLengthField,
			String dataField,
			boolean multiLine)
	{
		String lnSep = multiLine ? "\r\n\t" : "";
		String lastLnSep = multiLine ? "\r\n" : "";

	    StringBuffer buffer = new StringBuffer();
	    
        buffer.append("CREATE TABLE ").append(tableName.toUpperCase()).append("( ").append(lnSep);
        
	    platform.addColumn(buffer, idField.toUpperCase(), Long.class, true).append(lnSep);
	    
	    // Only the recoverable column gets the extra platform.getTrue() argument.
	    platform.addColumn(buffer, recoverableField.toUpperCase(), Boolean.class, false, platform.getTrue()).append(lnSep);
	    
	    platform.addColumn(buffer, connectionIdField.toUpperCase(), String.class, true).append(lnSep);
	    
	    platform.addColumn(buffer, dataLengthField.toUpperCase(), Integer.class, true).append(lnSep);
	    
	    platform.addColumn(buffer, dataField.toUpperCase(), Blob.class, false).append(lnSep);
	    
	    // The primary key is on the id column, so at most one row can exist for any id, and
	    // ReadCommand relies on that.
	    buffer.append("CONSTRAINT PK_").append(tableName.toUpperCase()).append(" PRIMARY KEY (").append(idField.toUpperCase()).append(")").append(lastLnSep);
	    buffer.append(")");
	    
	    return buffer.toString();
	}
}
