/*
 * Inserts one record from the store: id, recoverable flag, connection id, total data length and
 * the data itself, sent as a binary stream. The data may arrive as several ByteBuffers. The
 * constructor sums their remaining bytes once, and getDataInputStream chains them into one stream.
 * setParameters binds all five values in table column order, and executeStatement accepts exactly
 * one inserted row.
 */
package jeus.store.jdbc.command;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreException;
import jeus.util.io.ByteBufferInputStream;

public class InsertCommand extends JDBCDefaultCommand<Void>
{
	private long id;
	private boolean recoverable;
	private String connectionId;
	private ByteBuffer[] data;
	/**
	 * Fixed at construction, so the buffers' remaining bytes must not change before setParameters,
	 * or the declared length and the streamed bytes would differ.
	 */
	private int dataLength;

	public InsertCommand(JDBCStore store, JDBCDefaultCommandFactory commandFactory, long id, boolean recoverable, String connectionId, ByteBuffer[] data)
	{
		super(store, commandFactory);
		this.id = id;
		this.recoverable = recoverable;
		this.connectionId = connectionId;
		this.data = data;
		
		for (int i = 0; i < data.length; i++)
		{
			// Buffers with 100 and 28 bytes remaining give 128. The total is an int, so it wraps
			// if the buffers together exceed Integer.MAX_VALUE bytes.
			dataLength += data[i].remaining();
		}
	}
	
	private int getDataLength()
	{
		return dataLength;
	}
	
	/**
	 * Each call builds a fresh stream over duplicates, so reading it leaves the callers' buffer
	 * positions untouched, and setParameters can be repeated for a batch.
	 */
	private InputStream getDataInputStream()
	{
		// A single buffer skips the SequenceInputStream wrapper. An empty array falls through and
		// gives an empty stream that ends at once, matching a length of 0.
		if (data.length == 1)
		{
			return new ByteBufferInputStream(data[0].duplicate());
		}
		else
		{
			List<ByteBufferInputStream> list = new ArrayList<ByteBufferInputStream>();
			for (int i = 0; i < data.length; i++)
			{
				list.add(new ByteBufferInputStream(data[i].duplicate()));
			}
		
			return new SequenceInputStream(Collections.enumeration(list));
		}
	}
	
	public PreparedStatement prepareStatement(Connection conn) throws SQLException
	{
		// The logged text fills in the values and writes "blob" in place of the data, so it is not
		// the exact SQL that is sent.
		if (logger.isLoggable(Level.FINEST))
		{
			StringBuilder buffer = new StringBuilder();
			buffer.append("INSERT INTO ").append(commandFactory.getTableName());
			buffer.append(" VALUES(");
			buffer.append(id).append(", ");
			buffer.append(recoverable).append(", ");
			buffer.append("'").append(connectionId).append("', ");
			buffer.append(getDataLength()).append(", ");
			buffer.append("blob");
			buffer.append(")");
			logger.log(Level.FINEST, "[INSERT SQL] " + buffer.toString());
		}
		
		// No column list is given, so the placeholders map by position onto the table's columns in
		// the order CreateSchemaCommand creates them.
		return conn.prepareStatement("INSERT INTO " + commandFactory.getTableName() + " VALUES(?, ?, ?, ?, ?)");
	}

	public void setParameters(PreparedStatement stmt) throws SQLException
	{
		stmt.setLong(1, id);
		stmt.setBoolean(2, recoverable);
		stmt.setString(3, connectionId);
		stmt.setInt(4, getDataLength());
		stmt.setBinaryStream(5, getDataInputStream(), getDataLength());
	}

	public Void executeStatement(PreparedStatement stmt) throws SQLException, StoreException
	{
        int result = stmt.executeUpdate();
        // Anything other than one row, or the driver's SUCCESS_NO_INFO, is treated as a failed
        // insert.
        if (result != 1 && result != Statement.SUCCESS_NO_INFO)
        {
        	throw new JDBCStoreException("failed to insert a new data.");
        }
        stmt.close();
        
        return null;
	}
}
