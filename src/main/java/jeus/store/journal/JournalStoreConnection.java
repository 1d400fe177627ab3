/*
 * Gives a client a handle on a JournalStore. Every data operation is forwarded to the store
 * together with this connection. Overloads without a CompletionHandler pass sync=true and a null
 * handler, and those with a handler pass sync=false. The constructor registers the connection as a
 * store event listener. During recovery, recovered sends recoverable records to the registered
 * recovery listeners and queues the ids of the others. The started event then deletes the queued
 * ids in batches. Identity and hashing depend only on the connection id.
 */
package jeus.store.journal;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jeus.store.DataUnit;
import jeus.store.InsertUnit;
import jeus.store.Store;
import jeus.store.StoreConnection;
import jeus.store.StoreConnectionId;
import jeus.store.StoreException;
import jeus.store.StoreListener;
import jeus.store.StoreMetaData;
import jeus.store.StoreRecoveryListener;
import jeus.store.StoreRid;
import jeus.store.UpdateUnit;
import jeus.util.handler.CompletionHandler;
import jeus.util.logging.JeusLogger;

final class JournalStoreConnection implements StoreConnection, StoreListener {
    private static JeusLogger logger
        = JeusLogger.getLogger(JournalStoreConnection.class);

    private final JournalStoreConnectionId connectionId;
    private final JournalStore store;
    /**
     * Listeners are called in the order they were added. A listener added twice is called twice,
     * and each unregister removes a single occurrence.
     */
    private final List<StoreRecoveryListener> recoveryListeners;
    /**
     * Filled by recovered and drained by started, which clears it afterwards.
     */
    private List<JournalStoreRid> unrecoverableRids = new ArrayList<JournalStoreRid>();

    JournalStoreConnection(JournalStore store,
                    JournalStoreConnectionId connectionId) throws StoreException {
        this.store = store;
        this.connectionId = connectionId;
        this.recoveryListeners = new ArrayList<StoreRecoveryListener>();

        // Registration happens here, so this connection receives the store's started event and can
        // purge the queued rids.
        this.store.addEventListener(this);
    }

    public StoreConnectionId getConnectionId() {
        return connectionId;
    }

    public StoreMetaData getStoreMetaData() {
        return store.getStoreMetaData();
    }

    public boolean isStoreStarted() {
        return store.isStarted();
    }

    public StoreRid insert(ByteBuffer... data) throws StoreException {
        // Synchronous and recoverable, with no handler; the store's returned rid is passed back
        // directly.
        return store.insert(this, true, true, null, data);
    }

    public void insert(CompletionHandler<StoreRid> completionHandler,
            ByteBuffer... data) throws StoreException {
        // Asynchronous and recoverable; the rid is delivered through completionHandler instead of
        // a return value.
        store.insert(this, false, true, completionHandler, data);
    }

    public StoreRid insert(boolean sync, boolean recoverable,
            ByteBuffer... data) throws StoreException {
        // The caller chooses both flags, and no handler is passed, so the result comes back as the
        // return value.
        return store.insert(this, sync, recoverable, null, data);
    }

    public void insert(boolean recoverable,
            CompletionHandler<StoreRid> completionHandler, ByteBuffer... data)
            throws StoreException {
        store.insert(this, false, recoverable, completionHandler, data);
    }

    public void batchInsert(InsertUnit... units) throws StoreException {
        // Blocking form: sync=true with no handler. The handler overload below passes sync=false.
        store.batchInsert(this, true, null, units);
    }

    public void batchInsert(CompletionHandler<StoreRid[]> completionHandler,
            InsertUnit... units) throws StoreException {
        store.batchInsert(this, false, completionHandler, units);
    }

    public void update(StoreRid rid, ByteBuffer... data) throws StoreException {
        store.update(this, rid, true, true, null, data);
    }

    public void update(StoreRid rid,
            CompletionHandler<StoreRid> completionHandler, ByteBuffer... data)
            throws StoreException {
        store.update(this, rid, false, true, completionHandler, data);
    }

    public void update(StoreRid rid, boolean sync, boolean recoverable,
            ByteBuffer... data) throws StoreException {
        store.update(this, rid, sync, recoverable, null, data);
    }

    public void update(StoreRid rid, boolean recoverable,
            CompletionHandler<StoreRid> completionHandler, ByteBuffer... data)
            throws StoreException {
        store.update(this, rid, false, recoverable, completionHandler, data);
    }

    public void batchUpdate(UpdateUnit... units) throws StoreException {
        store.batchUpdate(this, true, null, units);
    }

    public void batchUpdate(CompletionHandler<StoreRid[]> completionHandler,
            UpdateUnit... units) throws StoreException {
        store.batchUpdate(this, false, completionHandler, units);
    }

    public void batchExecute(DataUnit... units) throws StoreException {
        store.batchExecute(this, true, null, units);
    }

    public void batchExecute(CompletionHandler<StoreRid[]> completionHandler,
            DataUnit... units) throws StoreException {
        store.batchExecute(this, false, completionHandler, units);
    }

    public ByteBuffer read(StoreRid rid) throws StoreException {
        // Blocking read; the data comes back as the return value, whereas the overload below
        // delivers it through the handler.
        return store.read(this, true, rid, null);
    }

    public void read(StoreRid rid,
            CompletionHandler<ByteBuffer> completionHandler)
            throws StoreException {
        store.read(this, false, rid, completionHandler);
    }

    public void delete(StoreRid rid) throws StoreException {
        store.delete(this, true, rid, null);
    }

    public void delete(StoreRid rid, CompletionHandler<StoreRid> completionHandler)
                throws StoreException {
        store.delete(this, false, rid, completionHandler);
    }

    public void batchDelete(StoreRid... rids) throws StoreException {
        store.batchDelete(this, true, null, rids);
    }

    public void batchDelete(CompletionHandler<StoreRid[]> completionHandler,
                    StoreRid... rids) throws StoreException {
        store.batchDelete(this, false, completionHandler, rids);
    }

    public void registerRecoveryListener(StoreRecoveryListener recoveryListener) {
        recoveryListeners.add(recoveryListener);
    }

    public void unregisterRecoveryListener(StoreRecoveryListener recoveryListener) {
        recoveryListeners.remove(recoveryListener);
    }

    // Recoverable records go to the listeners; the rest are deleted once the store has started.
    public void recovered(JournalStoreRid rid, ByteBuffer data, boolean recoverable) {
        if (recoverable) {
            for (StoreRecoveryListener listener : recoveryListeners) {
                listener.recovered(rid, data);
            }
        } else {
            if (logger.isLoggable(JeusMessage_JournalStore._201_LEVEL)) {
                logger.log(JeusMessage_JournalStore._201_LEVEL, JeusMessage_JournalStore._201, rid);
            }
            unrecoverableRids.add(rid);
        }
    }

    /**
     * The store is told about the close before the listener is removed, so until connectionClosed
     * returns this connection still receives store events.
     */
    public void close() throws StoreException {
        store.connectionClosed(this);
        store.removeEventListener(this);
    }

    public void opened(Store store) {
    }

    /**
     * Deletes the queued rids in synchronous batches of 100. For example, 250 rids are sent as
     * batches of 100 and 100 during the loop, and the remaining 50 go in the call after it. If a
     * batch fails, the error is logged and the loop stops. That batch and every rid after it are
     * left undeleted, and the queue is still cleared at the end.
     */
    public void started(Store store) {
        if (logger.isLoggable(JeusMessage_JournalStore._202_LEVEL)) {
            logger.log(JeusMessage_JournalStore._202_LEVEL, JeusMessage_JournalStore._202, new Object[]{this,
                                    unrecoverableRids.size()});
        }

        List<JournalStoreRid> ridsToDelete = new ArrayList<JournalStoreRid>();

        for (JournalStoreRid rid : unrecoverableRids) {
            ridsToDelete.add(rid);

            // Keeps collecting until the chunk holds 100 ids.
            if (ridsToDelete.size() < 100) {
                continue;
            }

            try {
                // Uses this connection's own blocking batchDelete, so each chunk finishes before
                // the next one is collected.
                batchDelete(
                        ridsToDelete.toArray(new JournalStoreRid[0]));
            } catch (StoreException e) {
                if (logger.isLoggable(JeusMessage_JournalStore._203_LEVEL)) {
                    logger.log(JeusMessage_JournalStore._203_LEVEL, JeusMessage_JournalStore._203, this, e);
                }
                break;
            } finally {
                // Clearing in finally empties the chunk even after a failure, so the check after
                // the loop finds nothing to resend.
                ridsToDelete.clear();
            }
        }

        // Deletes the last partial chunk of fewer than 100 ids. When the loop broke on an error,
        // this chunk is already empty.
        if (!ridsToDelete.isEmpty()) {
            try {
                batchDelete(
                        ridsToDelete.toArray(new JournalStoreRid[0]));
            } catch (StoreException e) {
                if (logger.isLoggable(JeusMessage_JournalStore._203_LEVEL)) {
                    logger.log(JeusMessage_JournalStore._203_LEVEL, JeusMessage_JournalStore._203, this, e);
                }
            }
        }

        // Emptying the queue means a later started event does not try to delete the same rids
        // again.
        unrecoverableRids.clear();
    }

    public void closed(Store store) {
    }

    public int hashCode() {
        return connectionId.hashCode();
    }

    /**
     * Two connections are equal when their ids are equal, which matches hashCode.
     */
    public boolean equals(Object obj) {
        return (obj instanceof JournalStoreConnection) &&
            ((JournalStoreConnection)obj).getConnectionId().equals(connectionId);
    }

    public String toString() {
        return "JournalStoreConnection(" + connectionId + ")";
    }
}
