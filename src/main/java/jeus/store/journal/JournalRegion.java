/*
 * Byte range in a log file, given as an offset and a length, with an exclusive end at offset +
 * length. Regions can be merged when adjacent and tested for containment or overlap. They
 * serialize as a long then an int, 12 bytes, to a ByteBuffer, a DataOutput or object streams.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;

class JournalRegion implements Comparable<JournalRegion>, JournalSerializable, Externalizable {
	static final short UNION_FAILED = 0;
	static final short UNION_RIGHT = 1;
	static final short UNION_LEFT = 2;
	
	private long offset;
	private int length;
	
	public JournalRegion(long offset, int length) {
		this.offset = offset;
		this.length = length;
	}
	
	public JournalRegion() {
	}
	
	/**
	 * Merges only regions that touch, not ones that overlap. Offset 0 length 100 plus offset 100
	 * length 50 becomes length 150 and returns UNION_RIGHT. Offset 100 length 50 plus offset 60
	 * length 40 becomes offset 60 length 90 and returns UNION_LEFT. Any other case leaves this
	 * region unchanged.
	 */
	public short union(JournalRegion region) {
		if(region.getOffset() == getNextOffset()) {
			length += region.getLength();
			return UNION_RIGHT;
		} else if(region.getNextOffset() == offset) {
			offset = region.getOffset();
			length += region.getLength();
			return UNION_LEFT;
		} else {
			return UNION_FAILED;
		}
	}

	public boolean enclosure(JournalRegion region) {
		return region.getOffset() >= offset && region.getNextOffset() <= getNextOffset();
	}
	
	/**
	 * The end is exclusive: a region at 100 with length 50 covers 100 through 149 but not 150.
	 */
	public boolean enclosure(long offset) {
		return offset >= this.offset && offset < getNextOffset();

	}

	/**
	 * Edges that only touch do not count. Regions 0+100 and 100+50 do not intersect, while 0+100
	 * and 90+20 do, through the first partial-overlap test.
	 */
	public boolean intersect(JournalRegion region) {
		if(enclosure(region) || region.enclosure(this))
			return true;
		
		long nextOffset = getNextOffset();
		if(nextOffset > region.getOffset() && nextOffset < region.getNextOffset()) {
			return true;
		}
		
		if(region.getNextOffset() > offset && region.getNextOffset() < nextOffset) {
			return true;
		}
		
		return false;
	}
	
	public long getOffset() {
		return offset;
	}
	
	public int getLength() {
		return length;
	}
	
	public long getNextOffset() {
		return offset + length;
	}
	
	/*** JournalSerializable implements ***/
	public int getSerialDataLength() {
		// 8 bytes for the long offset plus 4 for the int length, 12 in total, which matches each
		// serialize method.
		return Long.SIZE / 8 + Integer.SIZE / 8;
	}
	
	public void serialize(ByteBuffer buffer) throws JournalStoreException {
		buffer.putLong(offset);
		buffer.putInt(length);
	}
	
	public void serialize(DataOutput dos) throws IOException, JournalStoreException {
		dos.writeLong(offset);
		dos.writeInt(length);
	}

	public void deserialize(ByteBuffer buffer) throws JournalStoreException {
		offset = buffer.getLong();
		length = buffer.getInt();
	}

	public void deserialize(DataInput din) throws IOException, JournalStoreException {
		offset = din.readLong();
		length = din.readInt();
	}

	/*** Externalizable Implements ***/
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeLong(offset);
		out.writeInt(length);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		offset = in.readLong();
		length = in.readInt();
	}
	
	/*** Object ***/

	public boolean equals(Object obj) {
		if (obj instanceof JournalRegion) {
			JournalRegion region = (JournalRegion) obj;
			return compareTo(region) == 0;
		}
		
		return false;
	}
	
	/*** Comparable Implements ***/
	public int compareTo(JournalRegion o) {
		if(enclosure(o) || o.enclosure(this))
			return 0;

		return Long.compare(offset, o.getOffset());
	}
	
	public JournalRegion deepCopy() {
		return new JournalRegion(offset, length);
	}
	
	public String toString() {
		return "off=" + offset + ", len=" + length + ", next=" + getNextOffset();
	}
}
