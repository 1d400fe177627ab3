/*
 * Describes a store to callers by combining its name with the database product name and version,
 * which are read from the platform on each call.
 */
package jeus.store.jdbc;

import jeus.store.StoreMetaData;

public class JDBCStoreMetaData implements StoreMetaData
{
	private String name;
	private DatabasePlatform platform;

	public JDBCStoreMetaData(String name, DatabasePlatform platform)
	{
		this.name = name;
		this.platform = platform;
	}

	public String getStoreName()
	{
		return name;
	}

	public String getStoreDescription()
	{
		return "JEUS implemented Journal Store. " + "(database product name=" + platform.getDatabaseProductName()
				+ ", " + "version=" + platform.getDatabaseProductVersion() + ")";
	}

	public String getStoreVersion()
	{
		return "1.0beta";
	}

	public int getStoreMajorVersion()
	{
		return 1;
	}

	public int getStoreMinorVersion()
	{
		return 0;
	}

	public boolean supportsBatchInsert()
	{
		// Batch insert and update are reported only when the platform's maximum row size is
		// Integer.MAX_VALUE, and any smaller limit turns both off. Batch delete is always reported
		// as supported.
		return platform.getMaxRowSize() == Integer.MAX_VALUE;
	}

	public boolean supportsBatchUpdate()
	{
		return platform.getMaxRowSize() == Integer.MAX_VALUE;
	}

	public boolean supportsBatchDelete()
	{
		return true;
	}

	public String getStoreProviderName()
	{
		return "Acme Software";
	}
}
