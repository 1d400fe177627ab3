/*
 * Encodes the header that opens each journal record in a fixed order: start marker, stored record
 * length, type, log file version, timestamp, rid, optional rids to delete, connection id,
 * recoverable flag and optional transaction id. Both serialize overloads and both deserialize
 * overloads must keep this order, and getSerialDataLength must sum the same fields. The static
 * putLogFileVersion helpers rely on the fixed offsets at the front of this layout to patch
 * versions inside records that are already encoded.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

public class RecordHeader implements JournalSerializable {
  private static final byte[] START_OF_RECORD_MAGIC =  {'S', 'O', 'R'};
  
  private JournalStoreRid rid;
  private JournalStoreRid[] ridsToDelete;
  private JournalStoreConnectionId connectionId;
  private byte recordType;
  private boolean recoverable;
  private JournalXid xid;
  private long logFileVersion;
  private long lastModifiedTime;
  /**
   * length caches the encoded header size, with 0 meaning not yet computed. recordLength is the
   * value written into the header's length field, which putLogFileVersion uses as the step to the
   * next record.
   */
  private int length;
  private int recordLength;
  
  public RecordHeader() {}
  
  public RecordHeader(JournalStoreRid rid, JournalStoreRid[] ridsToDelete, JournalStoreConnectionId connectionId, byte recordType, boolean recoverable, JournalXid xid, long logFileVersion)
  {
    this.rid = rid;
    this.ridsToDelete = ridsToDelete;
    this.connectionId = connectionId;
    this.recordType = recordType;
    this.recoverable = recoverable;
    this.xid = xid;
    this.logFileVersion = logFileVersion;
    
    lastModifiedTime = System.currentTimeMillis();
  }
  
  public JournalStoreRid getRid() {
    return rid;
  }
  
  /**
   * Turns the record into an update that deletes its own rid. The cached length is cleared and
   * recomputed because the delete section now adds a 4-byte count plus the rid's size.
   */
  public void changeToUpdate() {
    recordType = Record.RECORD_TYPE_UPDATE;
    ridsToDelete = new JournalStoreRid[] { rid };
    length = 0;
    getSerialDataLength();
  }
  
  public void setRid(JournalStoreRid rid) {
    this.rid = rid;
  }
  
  public JournalStoreRid[] getRidsToDelete() {
    return ridsToDelete;
  }
  
  public JournalStoreConnectionId getConnectionId() {
    return connectionId;
  }
  
  public byte getRecordType() {
    return recordType;
  }
  
  public boolean isRecoverable() {
    return recoverable;
  }
  
  public JournalXid getXid() {
    return xid;
  }
  
  public long getLogFileVersion() {
    return logFileVersion;
  }
  
  public void setLogFileVersion(long logFileVersion) {
    this.logFileVersion = logFileVersion;
  }
  
  public long getLastModifiedTime() {
    return lastModifiedTime;
  }
  
  public int getRecordLength() {
    return recordLength;
  }
  
  public void setRecordLength(int recordLength) {
    this.recordLength = recordLength;
  }
  
  /**
   * The size is computed only while length is 0, as after changeToUpdate. The fixed prefix is 3
   * magic + 4 length + 1 type + 8 version + 8 timestamp = 24 bytes. After it come the rid, a
   * delete flag byte, an optional count with its rids, the connection id, a recoverable byte, an
   * xid flag byte and an optional xid.
   */
  public int getSerialDataLength() {
    if (length == 0) {
      length += START_OF_RECORD_MAGIC.length;
      
      
      length += 4;
      
      
      length += 1;
      
      
      length += 8;
      
      
      length += 8;
      
      
      length += rid.getSerialDataLength();
      
      
      length += 1;
      if (ridsToDelete != null && ridsToDelete.length > 0) {
        length += 4;
        for (JournalStoreRid deleteRid : ridsToDelete) {
          length += deleteRid.getSerialDataLength();
        }
      }
      
      length += connectionId.getSerialDataLength();
      
      length += 1;
      
      length += 1;
      if (xid != null) {
        length += xid.getSerialDataLength();
      }
    }
    return length;
  }
  
  /**
   * Patches each record from the buffer's position up to its limit, using absolute access so the
   * position stays unchanged. For example, a record at 0 with a stored length of 120 has its
   * version rewritten at bytes 8..15 (3 + 4 + 1 = 8), and the next record is read at 120. Each
   * stored length must be positive, because it alone advances the position.
   */
  public static void putLogFileVersion(ByteBuffer buffer, long logFileVersion) {
    int position = buffer.position();
    while (position < buffer.limit()) {
      int len = buffer.getInt(position + START_OF_RECORD_MAGIC.length);
      buffer.putLong(position + START_OF_RECORD_MAGIC.length + 4 + 1, logFileVersion);
      position += len;
    }
  }
  
  public static void putLogFileVersion(ByteBuffer[] buffers, long logFileVersion) {
    for (ByteBuffer buffer : buffers) {
      putLogFileVersion(buffer, logFileVersion);
    }
  }
  
  public void serialize(ByteBuffer buffer) throws JournalStoreException {
    buffer.put(START_OF_RECORD_MAGIC);
    
    buffer.putInt(recordLength);
    buffer.put(recordType);
    buffer.putLong(logFileVersion);
    // The write time is stamped here, so getLastModifiedTime reflects the latest serialization
    // rather than the constructor.
    lastModifiedTime = System.currentTimeMillis();
    buffer.putLong(lastModifiedTime);
    
    rid.serialize(buffer);
    
    // A null or empty array writes only the 0 flag; reading that back leaves ridsToDelete as it
    // was, which is null on a fresh instance.
    if ((ridsToDelete == null) || (ridsToDelete.length <= 0)) {
      buffer.put((byte) 0);
    } else {
      buffer.put((byte) 1);
      buffer.putInt(ridsToDelete.length);
      for (JournalStoreRid deleteRid : ridsToDelete) {
        deleteRid.serialize(buffer);
      }
    }
    
    connectionId.serialize(buffer);
    buffer.put((recoverable) ? (byte) 1 : (byte) 0);
    buffer.put((xid != null) ? (byte) 1 : (byte) 0);
    if (xid != null) {
      xid.serialize(buffer);
    }
  }
  
  public void serialize(DataOutput output) throws IOException, JournalStoreException {
    output.write(START_OF_RECORD_MAGIC);
    
    output.writeInt(recordLength);
    output.write(recordType);
    output.writeLong(logFileVersion);
    lastModifiedTime = System.currentTimeMillis();
    output.writeLong(lastModifiedTime);
    
    rid.serialize(output);
    
    if ((ridsToDelete == null) || (ridsToDelete.length <= 0)) {
      output.write(0);
    } else {
      output.write(1);
      output.writeInt(ridsToDelete.length);
      for (JournalStoreRid deleteRid : ridsToDelete) {
        deleteRid.serialize(output);
      }
    }
    
    connectionId.serialize(output);
    output.write((recoverable) ? 1 : 0);
    output.write((xid != null) ? 1 : 0);
    if (xid != null) {
      xid.serialize(output);
    }
  }
  
  /**
   * Fields are read in the order serialize writes them, and a magic mismatch throws before
   * anything else is read. Each flag counts as true only for the exact byte 1.
   */
  public void deserialize(ByteBuffer buffer) throws JournalStoreException {
    byte[] magic = new byte[START_OF_RECORD_MAGIC.length];
    buffer.get(magic);
    for (int i = 0; i < magic.length; i++) {
      if (magic[i] != START_OF_RECORD_MAGIC[i]) {
        throw new InvalidRecordMagicException("Start of magic is invalid. '" + new String(magic) + "'");
      }
    }
    recordLength = buffer.getInt();
    
    recordType = buffer.get();
    logFileVersion = buffer.getLong();
    lastModifiedTime = buffer.getLong();
    rid = new JournalStoreRid();
    rid.deserialize(buffer);
    
    boolean delete = buffer.get() == 1;
    if (delete) {
      ridsToDelete = new JournalStoreRid[buffer.getInt()];
      for (int i = 0; i < ridsToDelete.length; i++) {
        JournalStoreRid deleteRid = new JournalStoreRid();
        deleteRid.deserialize(buffer);
        ridsToDelete[i] = deleteRid;
      }
    }
    
    connectionId = new JournalStoreConnectionId();
    connectionId.deserialize(buffer);
    recoverable = buffer.get() == 1;
    boolean xa = buffer.get() == 1;
    if (xa) {
      xid = new JournalXid();
      xid.deserialize(buffer);
    }
  }
  
  public void deserialize(DataInput input) throws JournalStoreException, IOException {
    byte[] magic = new byte[START_OF_RECORD_MAGIC.length];
    input.readFully(magic);
    for (int i = 0; i < magic.length; i++) {
      if (magic[i] != START_OF_RECORD_MAGIC[i]) {
        throw new InvalidRecordMagicException("Start of magic is invalid. '" + new String(magic) + "'");
      }
    }
    recordLength = input.readInt();
    
    recordType = input.readByte();
    logFileVersion = input.readLong();
    lastModifiedTime = input.readLong();
    rid = new JournalStoreRid();
    rid.deserialize(input);
    
    boolean delete = input.readByte() == 1;
    if (delete) {
      ridsToDelete = new JournalStoreRid[input.readInt()];
      for (int i = 0; i < ridsToDelete.length; i++) {
        JournalStoreRid deleteRid = new JournalStoreRid();
        deleteRid.deserialize(input);
        ridsToDelete[i] = deleteRid;
      }
    }
    
    connectionId = new JournalStoreConnectionId();
    connectionId.deserialize(input);
    recoverable = input.readByte() == 1;
    boolean xa = input.readByte() == 1;
    if (xa) {
      xid = new JournalXid();
      xid.deserialize(input);
    }
  }
}
