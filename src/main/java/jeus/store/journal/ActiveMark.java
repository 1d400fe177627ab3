/*
 * Records a position in the journal, made of a log file id and a byte offset, together with the
 * time the mark was created. It is written and read through either a ByteBuffer or
 * DataOutput/DataInput, with the same field order and a fixed 20-byte size, and it also supports
 * Java serialization. Two marks are equal only when the file id, offset and time all match, so two
 * marks made for the same position at different times are not equal.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;

public final class ActiveMark implements JournalSerializable, Serializable {
    private static final long serialVersionUID = -6022100013820780719L;

	private int logFileId;
	private long offset;
	private long activeMarkTime;

	public ActiveMark(int logFileId, long offset) {
		this.logFileId = logFileId;
		this.offset = offset;
		// The time comes from the clock at construction; deserialization replaces it with the
		// stored value.
		activeMarkTime = System.currentTimeMillis();
	}

	// for deserialize
	public ActiveMark() {
    }

    public int getLogFileId() {
        return logFileId;
    }

    public long getOffset() {
        return offset;
    }

    public long getActiveMarkTime() {
        return activeMarkTime;
    }

    @Override
    public int getSerialDataLength() {
        // 4 + 8 + 8 = 20 bytes, which must match the writes in both serialize methods.
        return 4 /* int : log-file-id */ + 8 /* long : offset */ + 8 /*long : active mark time */;
    }

    @Override
    public void serialize(ByteBuffer buffer) throws JournalStoreException {
        // The buffer needs 20 bytes remaining, or the put throws BufferOverflowException. The
        // deserialize methods read the fields back in this same order.
        buffer.putInt(logFileId);
        buffer.putLong(offset);
        buffer.putLong(activeMarkTime);
    }

    @Override
    public void serialize(DataOutput output) throws IOException, JournalStoreException {
        output.writeInt(logFileId);
        output.writeLong(offset);
        output.writeLong(activeMarkTime);
    }

    @Override
    public void deserialize(ByteBuffer buffer) throws JournalStoreException {
        logFileId = buffer.getInt();
        offset = buffer.getLong();
        activeMarkTime = buffer.getLong();
    }

    @Override
	public void deserialize(DataInput input) throws IOException, JournalStoreException {
    	logFileId = input.readInt();
    	offset = input.readLong();
    	activeMarkTime = input.readLong();
	}

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ActiveMark) {
            ActiveMark mark = (ActiveMark) obj;
            return mark.logFileId == logFileId && mark.offset == offset && mark.activeMarkTime == activeMarkTime;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares.
        return (31 * logFileId + Long.hashCode(offset)) * 31 + Long.hashCode(activeMarkTime);
    }

    @Override
    public String toString() {
        return "ActiveMark[log-file-id=" + logFileId + ", offset=" + offset + ", active mark time = " + activeMarkTime + "]";
    }
}
