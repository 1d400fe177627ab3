/*
 * Contract for objects with a fixed binary form. getSerialDataLength gives the number of bytes
 * serialize writes, and deserialize reads the same fields back from a ByteBuffer or DataInput.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface JournalSerializable {
	public int getSerialDataLength();
	public void serialize(ByteBuffer buffer) throws JournalStoreException;
	public void serialize(DataOutput dos) throws IOException, JournalStoreException;
	
	public void deserialize(ByteBuffer buffer) throws JournalStoreException;
	public void deserialize(DataInput din) throws IOException, JournalStoreException;
}
