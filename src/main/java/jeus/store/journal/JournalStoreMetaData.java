/*
 * Describes a journal store through the StoreMetaData interface: the name given at construction,
 * plus fixed description, version and capability answers.
 */
package jeus.store.journal;

import jeus.store.StoreMetaData;

/**
 * @see jeus.store.StoreMetaData
 */
final class JournalStoreMetaData implements StoreMetaData
{
	/**
	 * Returned by getStoreVersion and appended by toString; the numeric major and minor versions
	 * are separate constants.
	 */
	public static final String VERSION = "1.0a";
	private final String name;

	public JournalStoreMetaData(String name)
	{
		this.name = name;
	}

	/**
	 * @see jeus.store.StoreMetaData#getStoreName()
	 */
	public String getStoreName()
	{
		return name;
	}

	/**
	 * @see jeus.store.StoreMetaData#getStoreDescription()
	 */
	public String getStoreDescription()
	{
		return "JEUS implemented Journal Store";
	}

	/**
	 * @see jeus.store.StoreMetaData#getStoreVersion()
	 */
	public String getStoreVersion()
	{
		return VERSION;
	}

	/**
	 * @see jeus.store.StoreMetaData#getStoreMajorVersion()
	 */
	public int getStoreMajorVersion()
	{
		// Fixed value, not parsed from VERSION, so changing one does not change the other.
		return 1;
	}

	/**
	 * @see jeus.store.StoreMetaData#getStoreMinorVersion()
	 */
	public int getStoreMinorVersion()
	{
		return 0;
	}

	/**
	 * @see jeus.store.StoreMetaData#getStoreProviderName()
	 */
	public String getStoreProviderName()
	{
		return "TmaxSoft";
	}

	/**
	 * @see jeus.store.StoreMetaData#supportsBatchInsert()
	 */
	public boolean supportsBatchInsert()
	{
		// All three batch operations report support unconditionally; nothing in the instance
		// affects them.
		return true;
	}

	/**
	 * @see jeus.store.StoreMetaData#supportsBatchUpdate()
	 */
	public boolean supportsBatchUpdate()
	{
		return true;
	}

	/**
	 * @see jeus.store.StoreMetaData#supportsBatchDelete()
	 */
	public boolean supportsBatchDelete()
	{
		return true;
	}

	/**
	 * @see jeus.store.StoreMetaData#toString()
	 */
	public String toString()
	{
		// Joins description and version with one space.
		return getStoreDescription() + " " + getStoreVersion();
	}
}
