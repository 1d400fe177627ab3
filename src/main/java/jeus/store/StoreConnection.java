/*
 * Per-connection view of a store. Its overloads supply the sync, recoverable and handler arguments
 * that Store's operations take explicitly, so none of them passes the connection. Besides the
 * record operations, it exposes its id, the store's metadata and started state, recovery listener
 * registration, and close.
 */
package jeus.store;

import java.nio.ByteBuffer;

import jeus.util.handler.CompletionHandler;

public interface StoreConnection {
	
	public StoreConnectionId getConnectionId();

	public boolean isStoreStarted();
	
	public StoreMetaData getStoreMetaData();

	/**
	 * Overloads without flags are recoverable; those without a handler are sync and wait.
	 */
	public StoreRid insert(ByteBuffer... data) throws StoreException;
	
	public void insert(CompletionHandler<StoreRid> handler, ByteBuffer... data) throws StoreException;

	/**
	 * Takes sync explicitly, unlike the other insert overloads, which derive it from whether a
	 * handler is given.
	 */
	public StoreRid insert(boolean sync, boolean recoverable, ByteBuffer... data) throws StoreException;
	
	public void insert(boolean recoverable, CompletionHandler<StoreRid> handler, ByteBuffer... data) throws StoreException;
	
	public void batchInsert(InsertUnit... units) throws StoreException;
	
	public void batchInsert(CompletionHandler<StoreRid[]> handler, InsertUnit... units) throws StoreException;

	public void update(StoreRid oldRid, ByteBuffer... data) throws StoreException;
	
	public void update(StoreRid oldRid, CompletionHandler<StoreRid> handler, ByteBuffer... data) throws StoreException;

	/**
	 * Like the matching insert, this overload takes sync and recoverable explicitly instead of
	 * deriving them.
	 */
	public void update(StoreRid oldRid, boolean sync, boolean recoverable, ByteBuffer... data) throws StoreException;
	
	public void update(StoreRid oldRid, boolean recoverable, CompletionHandler<StoreRid> handler, ByteBuffer... data) throws StoreException;
	
	public void batchUpdate(UpdateUnit... units) throws StoreException;
	
	public void batchUpdate(CompletionHandler<StoreRid[]> handler, UpdateUnit... units) throws StoreException;
	
	/**
	 * Accepts any DataUnit, so inserts, updates and deletes can be mixed in one batch.
	 */
	public void batchExecute(DataUnit... units) throws StoreException;

	public void batchExecute(CompletionHandler<StoreRid[]> handler, DataUnit... units) throws StoreException;

	/**
	 * The waiting form returns the record contents directly; the handler form delivers them to the
	 * handler.
	 */
	public ByteBuffer read(StoreRid rid) throws StoreException;
	
	public void read(StoreRid rid, CompletionHandler<ByteBuffer> handler) throws StoreException;

	public void delete(StoreRid rid) throws StoreException;
	
	public void delete(StoreRid rid, CompletionHandler<StoreRid> handler) throws StoreException;

	public void batchDelete(StoreRid... rids) throws StoreException;
	
	public void batchDelete(CompletionHandler<StoreRid[]> handler, StoreRid... rids) throws StoreException;
	
	public void registerRecoveryListener(StoreRecoveryListener listener);
	
	public void unregisterRecoveryListener(StoreRecoveryListener listener);
	
	public void close() throws StoreException;
}
