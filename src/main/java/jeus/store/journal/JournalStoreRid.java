package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jeus.store.StoreException;
import jeus.store.StoreRid;

/**
 * JournalStoreRid implements RecordIdentifier.
 */
public class JournalStoreRid implements StoreRid, JournalSerializable,
		IndexSerializable, Comparable<JournalStoreRid>
{
	/**
	 * Lock that is used for the RecordIdentifier.
	 */
	protected ReadWriteLock lock;

	/**
	 * Identifier of the RecordIdentifier.
	 */
	protected long id;

	/**
	 * Location of the JournalRecord in JournalStore.
	 */
	protected RecordLocation location;

	/**
	 * Next JournalStoreRid node in a List.
	 */
	protected JournalStoreRid next;

	/**
	 * Previous JournalStoreRid node in a List.
	 */
	protected JournalStoreRid previous;

	/**
	 * Constructs an JournalStoreRid.
	 */
	private JournalStoreRid(long id, RecordLocation location,
			ReentrantReadWriteLock lock)
	{
		this.id = id;
		this.location = location;
		this.lock = lock;
	}

	/**
	 * Constructs an JournalStoreRid with the given lock and id.
	 */
	JournalStoreRid(long id, ReentrantReadWriteLock lock)
	{
		this(id, null, lock);
	}

	/**
	 * Constructs an JournalStoreRid with the given id, but without the lock.
	 */
	JournalStoreRid(long id)
	{
		this(id, null, null);
	}

	/**
	 * Constructs an JournalStoreRid with 0 as the id.
	 */
	JournalStoreRid()
	{
	}

	public void setLock(ReadWriteLock lock)
	{
		this.lock = lock;
	}

	/**
	 * Acquires the read lock. If the RecordIdentifier has no lock, this method
	 * has no effect.
	 *
	 * @throws StoreException
	 *           is thrown if the current thread is interrupted
	 */
	public void readLock() throws StoreException
	{
		if (lock != null)
		{
			try
			{
				// Waits can be interrupted. An interrupt comes back as a StoreException and no
				// lock is held.
				lock.readLock().lockInterruptibly();
			}
			catch (InterruptedException e)
			{
				throw new StoreException(e);
			}
		}
	}

	/**
	 * Releases the read lock. If the RecordIdentifier has no lock, this method
	 * has no effect.
	 */
	public void readUnlock()
	{
		if (lock != null)
		{
			// Each call must follow a successful readLock on the same thread.
			lock.readLock().unlock();
		}
	}

	/**
	 * Acquires the write lock. If the RecordIdentifier has no lock, this method
	 * has no effect.
	 *
	 * @throws StoreException
	 *           is thrown if the current thread is interrupted.
	 */
	public void writeLock() throws StoreException
	{
		if (lock != null)
		{
			try
			{
				lock.writeLock().lockInterruptibly();
			}
			catch (InterruptedException e)
			{
				throw new StoreException(e);
			}
		}
	}

	/**
	 * Releases the write lock. If the RecordIdentifier has no lock, this method
	 * has no effect.
	 */
	public void writeUnlock()
	{
		if (lock != null)
		{
			lock.writeLock().unlock();
		}
	}

	/**
	 * @see jeus.store.StoreRid#getId()
	 */
	public long getId()
	{
		return id;
	}

	/**
	 * Returns the current RecordLocation of the JournalRecord.
	 *
	 * @return the current RecordLocation of the JournalRecord
	 */
	public RecordLocation getLocation()
	{
		return location;
	}

	/**
	 * Sets the current RecordLocation of the JournalRecord.
	 *
	 * @param location
	 *          the location to set as the current RecordLocation of the
	 *          JournalRecord
	 */
	public void setLocation(RecordLocation location)
	{
		this.location = location;
	}

	/**
	 * @see jeus.store.journal.JournalSerializable#getSerialDataLength()
	 */
	public int getSerialDataLength()
	{
		// Counts only the 8-byte id. The location is written only by serializeToIndex.
		return 8;
	}

	/**
	 * @see jeus.store.journal.JournalSerializable#serialize(ByteBuffer)
	 */
	public void serialize(ByteBuffer buffer) throws JournalStoreException
	{
		buffer.putLong(id);
	}

	/**
	 * @see JournalSerializable#serialize(DataOutput)
	 */
	public void serialize(DataOutput output) throws JournalStoreException,
			IOException
	{
		output.writeLong(id);
	}

	/**
	 * @see JournalSerializable#deserialize(ByteBuffer)
	 */
	public void deserialize(ByteBuffer buffer) throws JournalStoreException
	{
		id = buffer.getLong();
	}

	/**
	 * @see JournalSerializable#deserialize(DataInput)
	 */
	public void deserialize(DataInput input) throws JournalStoreException,
			IOException
	{
		id = input.readLong();
	}

	/**
	 * @see jeus.store.journal.IndexSerializable#serializeToIndex(DataOutput)
	 */
	public void serializeToIndex(DataOutput output) throws IOException,
			JournalStoreException
	{
		// The id is written first and then the location. deserializeFromIndex reads them back in
		// this order.
		serialize(output);
		// The location must be set before this is called.
		location.serialize(output);
	}

	/**
	 * @see jeus.store.journal.IndexSerializable#deserializeFromIndex(DataInput)
	 */
	public void deserializeFromIndex(DataInput input) throws IOException,
			JournalStoreException
	{
		deserialize(input);
		location = new RecordLocation();
		location.deserialize(input);
	}

	/**
	 * @see Comparable#compareTo(Object)
	 */
	public int compareTo(JournalStoreRid o)
	{
		// Reverses the order: a larger id sorts first. For ids 3 and 5, rid 3 compared with rid 5
		// gives a positive number.
		return Long.compare(o.id, id);
	}

	/**
	 * @see #equals(Object)
	 */
	public boolean equals(Object obj)
	{
		// Equality uses the id only. Location, lock and list links are ignored.
		return (obj instanceof JournalStoreRid)
				&& ((JournalStoreRid) obj).id == id;
	}

	/**
	 * @see #hashCode()
	 */
	public int hashCode()
	{
		// Folds the high 32 bits of the id into the low 32, matching equals, which uses only the
		// id.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString()
	{
		return id + (this.location == null ? "" : ", " + location);
	}
}
