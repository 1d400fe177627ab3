/*
 * Represents one journal record and converts it to and from its stored form: the header, a 4-byte
 * payload length, the payload bytes, then the footer. Static factories build insert, update and
 * delete records. The main constructor stores the total serialized length in the header so that
 * readers can check it. Serialization writes to a ByteBuffer, with size checks, or to a
 * DataOutput. Deserialization reads back from a ByteBuffer, checking the consumed length against
 * the header, or from a DataInput.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Record represents journal record.
 */
public final class Record implements JournalSerializable, Comparable {
    /**
     * Record type codes kept in the header and tested by isInsert, isUpdate and isDelete.
     */
    final static byte RECORD_TYPE_INSERT = 1;
    final static byte RECORD_TYPE_UPDATE = 2;
    final static byte RECORD_TYPE_DELETE = 3;

    private RecordHeader header;
    private ByteBuffer[] data;
    private RecordFooter footer;

    /**
     * Cached serialized length; 0 means not yet computed, so getSerialDataLength recomputes it on
     * the next call.
     */
    private int length;

    static Record createInsertRecord(JournalStoreRid rid, JournalStoreConnectionId connectionId, boolean recoverable, JournalXid xid, ByteBuffer[] data) {
        return new Record(RECORD_TYPE_INSERT, rid, null, connectionId, recoverable, xid, 0, data);
    }

    static Record createUpdateRecord(JournalStoreRid rid, JournalStoreConnectionId connectionId, boolean recoverable, JournalXid xid, ByteBuffer[] data) {
        // An update lists its own rid as the rid to delete.
        return new Record(RECORD_TYPE_UPDATE, rid, new JournalStoreRid[]{rid}, connectionId, recoverable, xid, 0, data);
    }

    static Record createDeleteRecord(JournalStoreRid rid, JournalStoreRid[] ridsToDelete, JournalStoreConnectionId connectionId, JournalXid xid) {
        // Deletes are always recoverable and carry one empty buffer, so getDataLength is 0 and the
        // payload loops still run over a non-null array.
        return new Record(RECORD_TYPE_DELETE, rid, ridsToDelete, connectionId, true, xid, 0, new ByteBuffer[]{ByteBuffer.allocate(0)});
    }

    Record(byte recordType, JournalStoreRid rid, JournalStoreRid[] ridsToDelete, JournalStoreConnectionId connectionId, boolean recoverable, JournalXid xid, long logFileVersion,
           ByteBuffer[] data) {
        this.header = new RecordHeader(rid, ridsToDelete, connectionId, recordType, recoverable, xid, logFileVersion);
        this.footer = new RecordFooter();
        this.data = data;

        // Must run after data is assigned, because computing the length sums the remaining bytes
        // of every data buffer.
        header.setRecordLength(getSerialDataLength());
    }

    Record() {
        header = new RecordHeader();
        footer = new RecordFooter();
    }

    public RecordHeader getHeader() {
        return header;
    }

    public RecordFooter getFooter() {
        return footer;
    }

    public void changeToUpdate() {
        header.changeToUpdate();
        // Clears the cache so the length is recomputed from the changed header and stored back in
        // it.
        length = 0;
        header.setRecordLength(getSerialDataLength());
    }

    public ByteBuffer[] getData() {
        return data;
    }

    public JournalStoreRid getRid() {
        return header.getRid();
    }

    public void setRid(JournalStoreRid rid) {
        header.setRid(rid);
    }

    public JournalStoreConnectionId getConnectionId() {
        return header.getConnectionId();
    }

    public byte getRecordType() {
        return header.getRecordType();
    }

    public long getLastModifiedTime() {
        return header.getLastModifiedTime();
    }

    public boolean isRecoverable() {
        return header.isRecoverable();
    }

    public boolean isDelete() {
        return getRecordType() == RECORD_TYPE_DELETE;
    }

    public boolean isUpdate() {
        return getRecordType() == RECORD_TYPE_UPDATE;
    }

    public boolean isInsert() {
        return getRecordType() == RECORD_TYPE_INSERT;
    }

    public JournalXid getXid() {
        return header.getXid();
    }

    public long getLogFileVersion() {
        return header.getLogFileVersion();
    }

    public void setLogFileVersion(long version) {
        header.setLogFileVersion(version);
    }

    public int getSerialDataLength() {
        // For example, a 40-byte header, buffers with 10 and 6 bytes remaining and an 8-byte
        // footer give 40 + 4 + 16 + 8 = 68.
        if (length == 0) {
            length += header.getSerialDataLength();
            // payload length field
            length += 4;
            length += getDataLength();
            length += footer.getSerialDataLength();
        }

        return length;
    }

    public int getDataLength() {
        int dataLength = 0;
        // Counts only the bytes between each buffer's position and limit, so moving a buffer's
        // position changes the payload length.
        for (ByteBuffer aData : data) dataLength += aData.remaining();

        return dataLength;
    }

    public void setLocation(RecordLocation location) {
        header.getRid().setLocation(location);
    }

    public RecordLocation getLocation() {
        return header.getRid().getLocation();
    }

    /**
     * Serialize this record and copy to buffer.
     *
     * @param buffer
     * @throws JournalStoreException
     */
    public void serialize(ByteBuffer buffer) throws JournalStoreException {
        int start = buffer.position();

        // Checked before writing so that an undersized buffer receives no partial record.
        if (buffer.remaining() < getSerialDataLength()) {
            throw new InsufficientByteBufferException("Needed ByteBuffer's length is " + getSerialDataLength());
        } else {
            header.serialize(buffer);

            int dataLength = getDataLength();
            buffer.putInt(dataLength);

            // duplicate() shares the content but has its own position, so the source buffers are
            // not consumed and the record can be serialized again.
            for (ByteBuffer aData : data) buffer.put(aData.duplicate());

            footer.serialize(buffer);
        }

        int end = buffer.position();

        // Catches drift between the cached length and what was actually written, for example when
        // a data buffer's remaining bytes changed after the length was cached.
        if (end - start != getSerialDataLength()) {
            throw new InvalidRecordLengthException("Expected record length is " + getSerialDataLength() + ", but " + (end - start));
        }
    }

    public void serialize(DataOutput output) throws IOException, JournalStoreException {
        header.serialize(output);

        int dataLength = getDataLength();
        output.writeInt(dataLength);
        for (ByteBuffer aData : data) {
            // Writes straight from the backing array without moving the buffer's position; array()
            // throws for direct or read-only buffers, so payloads here must be array-backed heap
            // buffers.
            output.write(aData.array(), aData.arrayOffset() + aData.position(), aData.remaining());
        }

        footer.serialize(output);
    }

    public void deserialize(ByteBuffer buffer) throws JournalStoreException {
        // The start position is kept so that the bytes consumed can be compared with the length
        // recorded in the header.
        long start = buffer.position();

        header.deserialize(buffer);
        /*
        * buffer position here is next to header's position where I stopped. So I can read directly
        * payload length from buffer position.
         */
        int dataLength = buffer.getInt();

        // Stops before slicing or copying past the limit when the declared payload is longer than
        // what remains.
        if (buffer.remaining() < dataLength) {
            throw new InvalidRecordLengthException("Expected payload length is " + dataLength + ", but " + buffer.remaining());
        }

        /*
        * Sequence below looks strange a little.
        * If I flip directly buffer after read data from buffer, buffer's state remains like that of after reading.
        * So I make here whole buffer's slice and restore original buffer soon and return slice.
        */
        if (buffer.isDirect()) {
            // Direct buffers, such as a memory-mapped file, are copied byte by byte into a heap
            // buffer, which also leaves the payload array-backed for serialize(DataOutput).
            data = new ByteBuffer[]{ByteBuffer.allocate(dataLength)};

            for (int i = 0; i < dataLength; i++) {
                data[0].put(buffer.get());
            }
            data[0].flip();
        } else {
            int limit = buffer.limit();
            // For example, position 50 and payload 20 set the limit to 70, so the slice covers
            // bytes 50 to 69; then the position moves to 70 and the old limit returns so the
            // footer can be read.
            int dataLimit = buffer.position() + dataLength;

            buffer.limit(dataLimit);
            // The slice shares the buffer's content, so no payload bytes are copied for heap
            // buffers.
            data = new ByteBuffer[]{buffer.slice()};
            buffer.position(dataLimit);
            buffer.limit(limit);
        }

        footer.deserialize(buffer);

        long end = buffer.position();

        // The header's length must equal the bytes consumed from the start of the header through
        // the end of the footer.
        if (header.getRecordLength() != end - start) {
            throw new InvalidRecordLengthException("Expected record length is " + header.getSerialDataLength() + ", but " + buffer.remaining());
        }
    }

    public void deserialize(DataInput input) throws IOException, JournalStoreException {
        header.deserialize(input);

        int dataLength = input.readInt();
        // readFully blocks until all payload bytes arrive or throws EOFException.
        byte[] dataArray = new byte[dataLength];
        input.readFully(dataArray);
        data = new ByteBuffer[]{ByteBuffer.wrap(dataArray)};

        footer.deserialize(input);
    }

    /**
     * Compare this with given record. Compare method is implemented by comparing with its connection ID.
     *
     * @param o
     */
    public int compareTo(Object o) {
        // Orders only by connection id, so two records from the same connection compare as equal;
        // a non-Record argument throws ClassCastException.
        return header.getConnectionId().compareTo(((Record) o).getConnectionId());
    }

    /**
     * Return RIDs which are deleted by this record.
     */
    public JournalStoreRid[] getDeleteRids() {
        return header.getRidsToDelete();
    }

    public String toString() {
        return "JournalRecord[" + header.getRid() + "]";
    }

    public static String getTypeString(short recordType) {
        // Values other than 1 and 3 return an empty string.
        switch (recordType) {
            case RECORD_TYPE_INSERT:
                return "DATA";

            case RECORD_TYPE_DELETE:
                return "DELETE";
        }

        return "";
    }
}
