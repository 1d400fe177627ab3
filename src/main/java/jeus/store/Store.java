/*
 * Contract for a named record store with an open, start and close lifecycle, event listeners, and
 * record operations addressed by StoreRid. Each data operation takes a connection, a sync flag and
 * an optional completion handler. Batch variants report a StoreRid array to their handler. update
 * takes the old rid and reports a rid of its own. batchExecute accepts any DataUnit, such as
 * InsertUnit, UpdateUnit or DeleteUnit, in one call.
 */
package jeus.store;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import jeus.util.handler.CompletionHandler;

public interface Store {
	
	public String getName();

	public void open(StoreConfig config) throws StoreException;

	public void start() throws StoreException;
	
	public void close() throws StoreException;

	public boolean isOpened();

	public boolean isStarted();

	public boolean isClosed();

	public StoreConfig getConfig();
	
	/**
	 * Executor on which completion handlers are run; in AbstractStore it stays null until open.
	 */
	public Executor getCompletionHandlerExecutor();

	public StoreConnection createConnection(String name) throws StoreException;

	/**
	 * Returns the rid of the new record. A sync call waits for the write; otherwise the handler,
	 * when given, receives the same rid.
	 */
	public StoreRid insert(StoreConnection conn, boolean sync, boolean recoverable,
			CompletionHandler<StoreRid> handler, ByteBuffer... buffers) throws StoreException;

	public void batchInsert(StoreConnection conn, boolean sync,
			CompletionHandler<StoreRid[]> handler, InsertUnit... units) throws StoreException;
	
	public void update(StoreConnection conn, StoreRid oldRid, boolean sync,
			boolean recoverable, CompletionHandler<StoreRid> handler, ByteBuffer... buffers) throws StoreException;

	public void batchUpdate(StoreConnection conn, boolean sync,
			CompletionHandler<StoreRid[]> handler, UpdateUnit... units) throws StoreException;
	
	public void batchExecute(StoreConnection conn, boolean sync,
			CompletionHandler<StoreRid[]> handler, DataUnit... units) throws StoreException;

	/**
	 * Unlike the other operations, the handler here receives the record contents instead of a rid.
	 */
	public ByteBuffer read(StoreConnection conn, boolean sync,
			StoreRid rid, CompletionHandler<ByteBuffer> handler) throws StoreException;

	public void delete(StoreConnection conn, boolean sync,
			StoreRid rid, CompletionHandler<StoreRid> handler) throws StoreException;

	public void batchDelete(StoreConnection conn, boolean sync,
			CompletionHandler<StoreRid[]> handler, StoreRid... rids) throws StoreException;

	public void dump(StoreDumpListener listener) throws StoreException;
	
	public void addEventListener(StoreListener listener);
	
	public void removeEventListener(StoreListener listener);
}
