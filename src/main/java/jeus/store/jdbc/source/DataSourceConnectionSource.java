/*
 * Gets connections from a DataSource found in JNDI under the configured binding name. openInternal
 * must run first, because it stores the DataSource that getConnection, close and toString all
 * read. close passes the DataSource to closeDataSource, which does nothing in this class.
 */
package jeus.store.jdbc.source;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import jeus.store.jdbc.AbstractConnectionSource;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreConfig;

public class DataSourceConnectionSource extends AbstractConnectionSource {
    protected DataSource dataSource;
    
    public DataSource getDataSource() {
        return dataSource;
    }

    @Override
    protected final void openInternal(JDBCStore store, JDBCStoreConfig config) throws Exception {
        dataSource = createDataSource(config);
    }

    protected DataSource createDataSource(JDBCStoreConfig config) throws Exception {
        // The config object is passed as the InitialContext environment. The context is closed in
        // finally whether the lookup returns or throws, while the DataSource it returned stays in
        // use.
        InitialContext ctx = new InitialContext(config);
        try {
            return (DataSource) ctx.lookup(config.getJndiBindingName());
        } finally {
            ctx.close();
        }
    }

    @Override
    protected Connection getConnection() throws Exception {
        return dataSource.getConnection();
    }

    @Override
    public void close() {
        closeDataSource(dataSource);
    }

    /**
     * Empty hook; a subclass can override it to release the DataSource when close runs.
     */
    protected void closeDataSource(DataSource dataSource) {
    }

    @Override
    public String toString() {
        return "DataSourceConnectionSource[jndi-binding-name=" + config.getJndiBindingName() + ", data-source=" +
                dataSource.toString() + "]";
    }
}
