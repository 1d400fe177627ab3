package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Implemented by types that store extra state in the index file of an IndexedJournalStore.
 */
public interface IndexSerializable {

	/**
	 * serialize IndexedJournalStore specific informations to index file
	 * 
	 * @param dos DataOutput stream of index file
	 * @throws IOException occurred while writing buffer
	 * @throws JournalStoreException 
	 */
	public void serializeToIndex(DataOutput dos) throws IOException, JournalStoreException;
	/**
	 * deserialize IndexedJournalStore specific informations from index file
	 * 
	 * @param din DataInput stream of index file
	 * @throws IOException occurred while reading buffer
	 * @throws JournalStoreException 
	 */
	public void deserializeFromIndex(DataInput din) throws IOException, JournalStoreException;	
}
