/*
 * Getters that describe a store: its name, description, version (whole and as major and minor
 * parts), provider, and whether it supports batch insert, update and delete.
 */
package jeus.store;

public interface StoreMetaData {

	public String getStoreName();

	public String getStoreDescription();

	public String getStoreVersion();

	public int getStoreMajorVersion();

	public int getStoreMinorVersion();

	public String getStoreProviderName();

	public boolean supportsBatchInsert();

	public boolean supportsBatchUpdate();

	public boolean supportsBatchDelete();
}
