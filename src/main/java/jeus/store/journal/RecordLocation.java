/*
 * Records where an encoded record lives: the log file id, that file's version, and a JournalRegion
 * holding offset and length. It is encoded as a 4-byte id, then an 8-byte version, then the
 * region.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

class RecordLocation implements JournalSerializable {
  private int logFileId;
  private long logFileVersion;
  private JournalRegion region;
  /**
   * Caches only the encoded size; the record length passed to the constructor goes into region,
   * not here.
   */
  private int length;
  
  public RecordLocation(int logFileId, long logFileVersion, long offset, int length)
  {
    this.logFileId = logFileId;
    this.logFileVersion = logFileVersion;
    region = new JournalRegion(offset, length);
  }
  
  public RecordLocation() {}
  
  public int getLogFileId() {
    return logFileId;
  }
  
  public long getOffset() {
    return region.getOffset();
  }
  
  public int getLength() {
    return region.getLength();
  }
  
  public JournalRegion getRegion() {
    return region;
  }
  
  /**
   * Computed once while length is 0 as 4 + 8 + the region's own size; for example, a region that
   * encodes to 12 bytes gives 24.
   */
  public int getSerialDataLength() {
    if (length == 0) {
      length += 4;
      
      length += 8;
      
      length += region.getSerialDataLength();
    }
    return length;
  }
  
  public void serialize(ByteBuffer buffer) throws JournalStoreException {
    buffer.putInt(logFileId);
    buffer.putLong(logFileVersion);
    region.serialize(buffer);
  }
  
  public void serialize(DataOutput output) throws IOException, JournalStoreException {
    output.writeInt(logFileId);
    output.writeLong(logFileVersion);
    region.serialize(output);
  }
  
  /**
   * A new region is created on each read, so data read from the input replaces any region held
   * before.
   */
  public void deserialize(ByteBuffer buffer) throws JournalStoreException {
    logFileId = buffer.getInt();
    logFileVersion = buffer.getLong();
    region = new JournalRegion();
    region.deserialize(buffer);
  }
  
  public void deserialize(DataInput input) throws IOException, JournalStoreException {
    logFileId = input.readInt();
    logFileVersion = input.readLong();
    region = new JournalRegion();
    region.deserialize(input);
  }
  
  public String toString() {
    return "Location[" + logFileId + ":" + logFileVersion + ":(" + region + ")]";
  }
  
  public long getLogFileVersion() {
    return logFileVersion;
  }
}
