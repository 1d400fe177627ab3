/*
 * Writes and checks the three-byte end-of-record marker that closes a journal record, through
 * either a ByteBuffer or a DataOutput/DataInput stream; a read throws InvalidRecordMagicException
 * when the bytes differ.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

public class RecordFooter implements JournalSerializable {
  private static final byte[] END_OF_RECORD_MAGIC = {'E', 'O', 'R'};
  
  private int length;
  
  /**
   * The marker size is cached on the first call, so after that this always returns 3; a length of
   * 0 means it has not been computed yet.
   */
  public int getSerialDataLength() {
    if (length == 0) {
      length += END_OF_RECORD_MAGIC.length;
    }
    return length;
  }
  
  public void serialize(ByteBuffer buffer) throws JournalStoreException {
    buffer.put(END_OF_RECORD_MAGIC);
  }
  
  public void serialize(DataOutput output) throws IOException, JournalStoreException {
    output.write(END_OF_RECORD_MAGIC);
  }
  
  /**
   * All three bytes are consumed before they are compared, so the position moves past the footer
   * even when the check fails; the message shows the bytes read, decoded with the platform
   * charset.
   */
  public void deserialize(ByteBuffer buffer) throws JournalStoreException {
    byte[] magic = new byte[END_OF_RECORD_MAGIC.length];
    buffer.get(magic);
    for (int i = 0; i < magic.length; i++) {
      if (magic[i] != END_OF_RECORD_MAGIC[i]) {
        throw new InvalidRecordMagicException("End of magic is invalid.'" + new String(magic) + "'");
      }
    }
  }
  
  public void deserialize(DataInput input) throws IOException, JournalStoreException {
    byte[] magic = new byte[END_OF_RECORD_MAGIC.length];
    input.readFully(magic);
    for (int i = 0; i < magic.length; i++) {
      if (magic[i] != END_OF_RECORD_MAGIC[i]) {
        throw new InvalidRecordMagicException("End of magic is invalid.'" + new String(magic) + "'");
      }
    }
  }
}
