/*
 * Management view of one JDBC store: its name and the config it was made with, insert and update
 * counts, bytes, average times and throughput, read and delete counts and average times, and a
 * connection count.
 */
package jeus.store.jdbc;

import jeus.store.StoreConfig;

public interface JDBCStoreMBean {

	public String getName();

	public StoreConfig getConfig();

	public int getTotalInsertCount();

	public long getTotalInsertBytes();

	public long getAverageInsertTime();

	public long getInsertThroughput();

	public int getTotalUpdateCount();

	public long getTotalUpdateBytes();

	public long getAverageUpdateTime();

	public long getUpdateThroughput();

	public int getTotalReadCount();

	public long getAverageReadTime();

	public int getTotalDeleteCount();

	public long getAverageDeleteTime();

	public int getTotalConnectionCount();
}
