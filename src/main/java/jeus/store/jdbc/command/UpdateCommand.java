/*
 * Overwrites one stored record, found by id, with a new recoverable flag and a new payload held as
 * one or more ByteBuffers. The constructor totals the buffers' remaining bytes. prepareStatement
 * builds an UPDATE with four placeholders, and setParameters binds them in the same order,
 * streaming the payload from the buffers. executeStatement then requires that exactly one row
 * changed.
 */
package jeus.store.jdbc.command;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreException;
import jeus.util.io.ByteBufferInputStream;

public class UpdateCommand extends JDBCDefaultCommand {

    private long id;
    private boolean recoverable;
    private ByteBuffer[] data;
    private int dataLength;


    public UpdateCommand(JDBCStore store, JDBCDefaultCommandFactory commandFactory, long id, boolean recoverable, ByteBuffer[] data) {
        super(store, commandFactory);

        this.id = id;
        this.recoverable = recoverable;
        this.data = data;

        // The length is fixed here from each buffer's remaining(): buffers holding 10 and 6 bytes
        // give 16, and an empty array gives 0.
        for(ByteBuffer aData : data) {
            dataLength += aData.remaining();
        }
    }

    long getId() {
        return id;
    }

    int getDataLength() {
        return dataLength;
    }

    /**
     * Each call wraps duplicates of the buffers, so reading the stream never moves the callers'
     * buffer positions and a fresh stream can be built for another bind. With several buffers they
     * are read back to back, for example 10 bytes then 6.
     */
    private InputStream getDataInputStream() {

        if(data.length == 1) {
            return new ByteBufferInputStream(data[0].duplicate());
        }
        else {
            List<ByteBufferInputStream> list = new ArrayList<>();

            for(ByteBuffer aData : data) {
                list.add(new ByteBufferInputStream(aData.duplicate()));
            }

            return new SequenceInputStream(Collections.enumeration(list));
        }
    }

    
    public PreparedStatement prepareStatement(Connection conn) throws SQLException {
        StringBuilder sb = new StringBuilder(256);
        
        sb.append("UPDATE ");
        sb.append(commandFactory.getTableName());
        sb.append(" SET ");
        sb.append(commandFactory().getRecoverableField());
        sb.append("=?, ");
        sb.append(commandFactory().getDataLengthField());
        sb.append("=?, ");
        sb.append(commandFactory().getDataField());
        sb.append("=?");
        sb.append(" WHERE ");
        sb.append(commandFactory().getIdField());
        sb.append("=?");

        String query = sb.toString();

        if(logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "[UPDATE SQL] "+query);
        }
        
        return conn.prepareStatement(query);
    }

    
    /**
     * Indexes 1 to 4 follow the placeholder order in prepareStatement: recoverable, data length,
     * data, then the id in the WHERE clause.
     */
    public void setParameters(PreparedStatement stmt) throws SQLException {
        stmt.setBoolean(1, recoverable);
        stmt.setLong(2, getDataLength());
        stmt.setBinaryStream(3, getDataInputStream(), getDataLength());
        stmt.setLong(4, id);
    }

    
    public Object executeStatement(PreparedStatement stmt) throws SQLException, StoreException {
            int result = stmt.executeUpdate();

            // Zero rows means no record has this id; any count other than exactly one raises
            // JDBCStoreException before the statement is closed.
            if(result != 1) {
                throw new JDBCStoreException("failed to update data which id is " + id + '.');
            }

            stmt.close();

        return null;
    }
}
