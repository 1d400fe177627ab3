/*
 * Exposes a JDBC store to management: the name and configuration are read from the wrapped store
 * on each call, while every insert, update, read, delete and connection statistic below returns
 * zero without consulting the store.
 */
package jeus.store.jdbc;

import jeus.store.StoreConfig;

public class JDBCStoreMBeanImpl implements JDBCStoreMBean {
    /**
     * Fixed at construction; getName and getConfig ask it afresh on every call instead of keeping
     * their own copy of the values.
     */
    private final JDBCStore store;

    public JDBCStoreMBeanImpl(JDBCStore store) {
        this.store = store;
    }

    @Override
    public String getName() {
        return store.getName();
    }

    @Override
    public StoreConfig getConfig() {
        return store.getConfig();
    }

    @Override
    public int getTotalInsertCount() {
        return 0;
    }

    @Override
    public long getTotalInsertBytes() {
        return 0;
    }

    @Override
    public long getAverageInsertTime() {
        return 0;
    }

    @Override
    public long getInsertThroughput() {
        return 0;
    }

    @Override
    public int getTotalUpdateCount() {
        return 0;
    }

    @Override
    public long getTotalUpdateBytes() {
        return 0;
    }

    @Override
    public long getAverageUpdateTime() {
        return 0;
    }

    @Override
    public long getUpdateThroughput() {
        return 0;
    }

    @Override
    public int getTotalReadCount() {
        return 0;
    }

    @Override
    public long getAverageReadTime() {
        return 0;
    }

    @Override
    public int getTotalDeleteCount() {
        return 0;
    }

    @Override
    public long getAverageDeleteTime() {
        return 0;
    }

    @Override
    public int getTotalConnectionCount() {
        return 0;
    }
}
