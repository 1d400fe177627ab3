package jeus.store;

/**
 * Makes the configs and stores of one kind.
 */
public abstract class StoreFactory {

	public abstract StoreConfig createStoreConfig(String name) throws StoreException;

	public abstract Store createStore(StoreConfig config) throws StoreException;
}
