package jeus.store;

/**
 * Told of a store's lifecycle steps.
 */
public interface StoreListener {

	public void opened(Store store);

	public void started(Store store);

	public void closed(Store store);
}
