package jeus.store;

/**
 * Identifies one record of a store.
 */
public interface StoreRid {

	public long getId();
}
