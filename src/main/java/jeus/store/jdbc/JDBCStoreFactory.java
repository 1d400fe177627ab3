/*
 * Creates JDBC stores and tracks the open ones by name in a static map. createStore validates the
 * config type and name, builds the store through the overridable createStoreInternal, registers
 * the factory as the store's listener and then opens it. The map changes only in the listener
 * callbacks. opened adds the store, and closed removes it and unregisters the factory, so a name
 * becomes free again once its store closes.
 */
package jeus.store.jdbc;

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

public class JDBCStoreFactory extends StoreFactory implements StoreListener
{
	private static final JeusLogger logger = JeusLogger.getLogger(JDBCStoreFactory.class);
	/**
	 * Static, so store names are unique across all factory instances; keyed by store name. It is
	 * also the lock that createStore holds from the name check until the store is in the map.
	 */
	private static final Map<String, Store> storeMap = Collections.synchronizedMap(new HashMap<String, Store>());

	public synchronized StoreConfig createStoreConfig(String name) throws StoreException
	{
		// Checks only the names currently in the map, so two configs with the same name can both
		// be created. createStore checks the name again before building a store.
		if(storeMap.containsKey(name))
		{
			throw new AlreadyExistsStoreException("Store '" + name + "' already exists.");
		}
		return new JDBCStoreConfig(name);
	}

	public final synchronized Store createStore(StoreConfig config) throws StoreException
	{
		synchronized(storeMap)
		{
			if(!(config instanceof JDBCStoreConfig))
			{
				throw new InvalidConfigTypeException("Expected type is jeus.store.journal.JournalStoreConfig");
			}
			if(storeMap.containsKey(config.getName()))
			{
				throw new AlreadyExistsStoreException(config.getName() + " is already exists store.");
			}
			if(logger.isLoggable(JeusMessage_JDBCStore._1_LEVEL))
				logger.log(JeusMessage_JDBCStore._1_LEVEL, JeusMessage_JDBCStore._1, config.getName());
			Store store = createStoreInternal(config);
			// Registered before open, so events the store raises while opening reach opened, which
			// is what puts the store into storeMap.
			store.addEventListener(this);
			store.open(config);
			return store;
		}
	}

	/**
	 * Subclasses can return another Store type. The default builds a JDBCStore named after the
	 * config.
	 */
	protected Store createStoreInternal(StoreConfig config) throws StoreException
	{
		return new JDBCStore(config.getName());
	}

	public void opened(Store store)
	{
		if(logger.isLoggable(JeusMessage_JDBCStore._17_LEVEL))
			logger.log(JeusMessage_JDBCStore._17_LEVEL, JeusMessage_JDBCStore._17, store.getName());
		// A store with the same name replaces any earlier entry, because put overwrites.
		storeMap.put(store.getName(), store);
		if(logger.isLoggable(JeusMessage_JDBCStore._18_LEVEL))
			logger.log(JeusMessage_JDBCStore._18_LEVEL, JeusMessage_JDBCStore._18, storeMap.toString());
	}

	public void started(Store store)
	{
		if(logger.isLoggable(JeusMessage_JDBCStore._19_LEVEL))
			logger.log(JeusMessage_JDBCStore._19_LEVEL, JeusMessage_JDBCStore._19, store.getName());
	}

	public void closed(Store store)
	{
		if(logger.isLoggable(JeusMessage_JDBCStore._20_LEVEL))
			logger.log(JeusMessage_JDBCStore._20_LEVEL, JeusMessage_JDBCStore._20, store.getName());
		storeMap.remove(store.getName());
		store.removeEventListener(this);
		if(logger.isLoggable(JeusMessage_JDBCStore._18_LEVEL))
			logger.log(JeusMessage_JDBCStore._18_LEVEL, JeusMessage_JDBCStore._18, storeMap.toString());
	}
}
