/*
 * Gives a caller a per-connection handle on a JDBCStore. Every data operation first checks that
 * the handle is open, then forwards to the matching store method and passes itself so the store
 * knows which connection issued it. Overloads differ only in the flags they pass. The plain forms
 * run synchronously with recoverable set, and the forms taking a CompletionHandler pass sync false
 * along with the handler. close notifies the store and then drops the store reference, which is
 * the only marker of closed state. The connection also keeps its own recovery listeners and fans
 * recovered records out to them.
 */
package jeus.store.jdbc;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

import jeus.store.ClosedStoreConnectionException;
import jeus.store.DataUnit;
import jeus.store.InsertUnit;
import jeus.store.StoreConnection;
import jeus.store.StoreConnectionId;
import jeus.store.StoreException;
import jeus.store.StoreMetaData;
import jeus.store.StoreRecoveryListener;
import jeus.store.StoreRid;
import jeus.store.UpdateUnit;
import jeus.util.handler.CompletionHandler;

public class JDBCStoreConnection implements StoreConnection
{
	/**
	 * Filled by register and unregister, and walked by recovered. A listener added twice is kept
	 * twice, and each unregister call removes one occurrence.
	 */
	private final List<StoreRecoveryListener> recoveryListeners;
	private JDBCStoreConnectionId id;
	/**
	 * Null once close has run. It is volatile so that a close on one thread is visible to
	 * checkClosed on other threads.
	 */
	private volatile JDBCStore store;

	/**
	 * Package-private, so only code in jeus.store.jdbc can construct a connection.
	 */
	JDBCStoreConnection(JDBCStore store, JDBCStoreConnectionId id)
	{
		this.id = id;
		this.store = store;
		this.recoveryListeners = new LinkedList<StoreRecoveryListener>();
	}

	public StoreConnectionId getConnectionId()
	{
		return id;
	}

	public StoreMetaData getStoreMetaData()
	{
		// Unlike the data methods, a closed connection here raises NullPointerException rather
		// than ClosedStoreConnectionException, and the same holds for isStoreStarted.
		if(store == null) throw new NullPointerException();
		return store.getMetaData();
	}

	public boolean isStoreStarted()
	{
		if(store == null) throw new NullPointerException();
		return store.isStarted();
	}

	/**
	 * insert method - synchronous & recoverable
	 */
	public StoreRid insert(ByteBuffer... data) throws StoreException
	{
		checkClosed();
		// Passes sync true, recoverable true and no handler, so the rid comes back as the return
		// value. The handler overload below returns nothing and passes sync false.
		return store.insert(this, true, true, null, data);
	}

	/**
	 * insert method - asynchronous & recoverable
	 */
	public void insert(CompletionHandler<StoreRid> completionHandler, ByteBuffer... data) throws StoreException
	{
		checkClosed();
		store.insert(this, false, true, completionHandler, data);
	}

	public StoreRid insert(boolean sync, boolean recoverable, ByteBuffer... data) throws StoreException
	{
		checkClosed();
		// Passes the caller's flags and a null handler. With sync false, the returned value is the
		// only thing the caller receives.
		return store.insert(this, sync, recoverable, null, data);
	}

	public void insert(boolean recoverable, CompletionHandler<StoreRid> completionHandler, ByteBuffer... data)
			throws StoreException
	{
		checkClosed();
		// Sync is always false here because a handler is supplied. Only the recoverable flag is
		// the caller's choice.
		store.insert(this, false, recoverable, completionHandler, data);
	}

	/**
	 * batchInsert method - synchronous
	 */
	public void batchInsert(InsertUnit... units) throws StoreException
	{
		checkClosed();
		// Batch calls carry no recoverable flag; only sync and the handler vary between the two
		// forms.
		store.batchInsert(this, true, null, units);
	}

	/**
	 * batchInsert method - asynchronous
	 */
	public void batchInsert(CompletionHandler<StoreRid[]> completionHandler, InsertUnit... units) throws StoreException
	{
		checkClosed();
		store.batchInsert(this, false, completionHandler, units);
	}

	/**
	 * update method - synchronous & recoverable
	 */
	public void update(StoreRid rid, ByteBuffer... data) throws StoreException
	{
		checkClosed();
		store.update(this, rid, true, true, null, data);
	}

	/**
	 * update method - asynchronous & recoverable
	 */
	public void update(StoreRid rid, CompletionHandler<StoreRid> completionHandler, ByteBuffer... data)
			throws StoreException
	{
		checkClosed();
		store.update(this, rid, false, true, completionHandler, data);
	}

	public void update(StoreRid rid, boolean sync, boolean recoverable, ByteBuffer... data) throws StoreException
	{
		checkClosed();
		store.update(this, rid, sync, recoverable, null, data);
	}

	public void update(StoreRid rid, boolean recoverable, CompletionHandler<StoreRid> completionHandler,
			ByteBuffer... data) throws StoreException
	{
		checkClosed();
		store.update(this, rid, false, recoverable, completionHandler, data);
	}

	/**
	 * batchUpdate method - synchronous
	 */
	public void batchUpdate(UpdateUnit... units) throws StoreException
	{
		checkClosed();
		store.batchUpdate(this, true, null, units);
	}

	/**
	 * batchUpdate method - asynchronous
	 */
	public void batchUpdate(CompletionHandler<StoreRid[]> completionHandler, UpdateUnit... units) throws StoreException
	{
		checkClosed();
		store.batchUpdate(this, false, completionHandler, units);
	}

	public void batchExecute(DataUnit... units) throws StoreException
	{
		checkClosed();
		store.batchExecute(this, true, null, units);
	}

	public void batchExecute(CompletionHandler<StoreRid[]> completionHandler, DataUnit... units) throws StoreException
	{
		checkClosed();
		store.batchExecute(this, false, completionHandler, units);
	}

	public ByteBuffer read(StoreRid rid) throws StoreException
	{
		checkClosed();
		// Argument order differs across store methods: update takes the rid before the flags,
		// while read and delete take it after sync.
		return store.read(this, true, rid, null);
	}

	public void read(StoreRid rid, CompletionHandler<ByteBuffer> completionHandler) throws StoreException
	{
		checkClosed();
		store.read(this, false, rid, completionHandler);
	}

	/**
	 * delete method - synchronous
	 */
	public void delete(StoreRid rid) throws StoreException
	{
		checkClosed();
		store.delete(this, true, rid, null);
	}

	/**
	 * delete method - asynchronous
	 */
	public void delete(StoreRid rid, CompletionHandler<StoreRid> completionHandler) throws StoreException
	{
		checkClosed();
		store.delete(this, false, rid, completionHandler);
	}

	/**
	 * batchDelete method - synchronous
	 */
	public void batchDelete(StoreRid[] rids) throws StoreException
	{
		checkClosed();
		store.batchDelete(this, true, null, rids);
	}

	/**
	 * batchDelete method - asynchronous
	 */
	public void batchDelete(CompletionHandler<StoreRid[]> completionHandler, StoreRid... rids) throws StoreException
	{
		checkClosed();
		store.batchDelete(this, false, completionHandler, rids);
	}

	public void registerRecoveryListener(StoreRecoveryListener recoveryListener)
	{
		// After close, registering and unregistering listeners are silently ignored rather than
		// rejected.
		if(store == null) return;
		recoveryListeners.add(recoveryListener);
	}

	public void unregisterRecoveryListener(StoreRecoveryListener recoveryListener)
	{
		if(store == null) return;
		recoveryListeners.remove(recoveryListener);
	}

	public void recovered(StoreRid rid, ByteBuffer data)
	{
		if(store == null) return;
		// Calls listeners in registration order on the caller's thread. An exception from one
		// listener stops the rest from being called.
		for(StoreRecoveryListener listener : recoveryListeners)
		{
			listener.recovered(rid, data);
		}
	}

	public void close() throws StoreException
	{
		// Because checkClosed runs first, a second close throws ClosedStoreConnectionException.
		// The store is notified while the reference is still set, and only afterwards is the
		// connection marked closed.
		checkClosed();
		store.connectionClosed(this);
		store = null;
	}

	private void checkClosed() throws ClosedStoreConnectionException
	{
		if(store == null) throw new ClosedStoreConnectionException();
	}
}
