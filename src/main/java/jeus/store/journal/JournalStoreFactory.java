/*
 * Builds journal stores and tracks the open ones by name in a static map that is shared by every
 * factory instance. createStore checks the config type and the name while holding the map's lock,
 * then constructs the store, registers this factory as its listener and opens it. The store enters
 * the map only when the factory receives the store's opened event, and it leaves the map on the
 * closed event, when the factory also stops listening.
 */
package jeus.store.journal;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jeus.store.AlreadyExistsStoreException;
import jeus.store.InvalidConfigTypeException;
import jeus.store.Store;
import jeus.store.StoreConfig;
import jeus.store.StoreException;
import jeus.store.StoreFactory;
import jeus.store.StoreListener;
import jeus.util.logging.JeusLogger;

public class JournalStoreFactory extends StoreFactory implements StoreListener {
    private static final JeusLogger logger = JeusLogger.getLogger(JournalStoreFactory.class);
    // Also the lock that createStore holds from the name check until the store is in the map.
    private static final Map<String, Store> storeMap = Collections.synchronizedMap(new HashMap<String, Store>());


    @Override
    public synchronized StoreConfig createStoreConfig(String name) throws StoreException {
        if (storeMap.containsKey(name)) {
            throw new AlreadyExistsStoreException("Store '"
                    + name + "' already exists.");
        }

        return new JournalStoreConfig(name);
    }

    @Override
    public synchronized Store createStore(StoreConfig config) throws StoreException {
        synchronized (storeMap) {
            if (!(config instanceof JournalStoreConfig)) {
                throw new InvalidConfigTypeException("Expected type is " + JournalStoreConfig.class.getName());
            }

            if (storeMap.containsKey(config.getName())) {
                throw new AlreadyExistsStoreException(config.getName() + " is already existing store.");
            }

            if (logger.isLoggable(JeusMessage_JournalStore._301_LEVEL)) {
                logger.log(JeusMessage_JournalStore._301_LEVEL, JeusMessage_JournalStore._301, config.getName());
            }

            JournalStore store = new JournalStore(config.getName());
            // The listener is added before open, so any opened event the store fires reaches this
            // factory, and that event is what adds the store to storeMap.
            store.addEventListener(this);
            // If open throws, the exception propagates to the caller and the store is not
            // returned.
            store.open(config);

            return store;
        }
    }

    public void opened(Store store) {
        if (logger.isLoggable(JeusMessage_JournalStore._302_LEVEL)) {
            logger.log(JeusMessage_JournalStore._302_LEVEL, JeusMessage_JournalStore._302, store.getName());
        }

        // put replaces any earlier store registered under the same name.
        storeMap.put(store.getName(), store);

        if (logger.isLoggable(JeusMessage_JournalStore._303_LEVEL)) {
            logger.log(JeusMessage_JournalStore._303_LEVEL, JeusMessage_JournalStore._303, storeMap.toString());
        }
    }

    public void started(Store store) {
        if (logger.isLoggable(JeusMessage_JournalStore._304_LEVEL)) {
            logger.log(JeusMessage_JournalStore._304_LEVEL, JeusMessage_JournalStore._304, store.getName());
        }
    }

    public void closed(Store store) {
        if (logger.isLoggable(JeusMessage_JournalStore._305_LEVEL)) {
            logger.log(JeusMessage_JournalStore._305_LEVEL, JeusMessage_JournalStore._305, store.getName());
        }

        // The entry is removed before the listener is detached, so the name becomes free for
        // createStore again.
        storeMap.remove(store.getName());
        store.removeEventListener(this);

        if (logger.isLoggable(JeusMessage_JournalStore._303_LEVEL)) {
            logger.log(JeusMessage_JournalStore._303_LEVEL, JeusMessage_JournalStore._303, storeMap.toString());
        }
    }
}
