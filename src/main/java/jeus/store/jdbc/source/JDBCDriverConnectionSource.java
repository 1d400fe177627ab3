/*
 * Keeps a small pool of connections opened through DriverManager with the configured URL and
 * credentials. getConnection(boolean) reuses an idle pooled connection, or opens a new one while
 * count is below the configured maximum; otherwise it waits on lock until closeConnection returns
 * a connection or the wait timeout passes. closeConnection puts the connection back in the pool
 * instead of closing it. close shuts the idle connections and waits for handed-out ones to come
 * back. The pool and count change only while lock is held.
 */
package jeus.store.jdbc.source;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import jeus.store.jdbc.AbstractConnectionSource;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreConfig;
import jeus.store.jdbc.JDBCStoreException;
import jeus.store.jdbc.JeusMessage_JDBCStore;

public final class JDBCDriverConnectionSource extends AbstractConnectionSource {
    /**
     * Number of connections handed out at the moment, not the number opened; idle connections in
     * the pool are not counted.
     */
    protected AtomicInteger count = new AtomicInteger(0);
    protected final Object lock = new Object();
    private final Queue<Connection> pool = new LinkedList<Connection>();

    @Override
    protected void openInternal(JDBCStore store, JDBCStoreConfig config) throws Exception {
        // Loads the configured driver class so DriverManager can find a driver for the URL.
        Class.forName(config.getDriver());
    }

    @Override
	public Connection getConnection(boolean forBatch) throws Exception {
        Connection conn;

        synchronized (lock) {
            // A new connection is opened only when no connection is idle and fewer than the
            // maximum are out. For example, with a maximum of 10 and a count of 10, the caller
            // waits for a connection to come back.
            if (pool.isEmpty() && count.get() < config.getMaxDbConnectionCount()) {
                conn = getConnection();
            } else {
                if (pool.isEmpty()) {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.log(Level.FINER, "Current using connection count is " + count.get() + ".");
                    }

                    long startTime = System.currentTimeMillis();

                    while (pool.isEmpty()) {
                        try {
                            // The timeout covers the whole wait, not each call to wait. With a
                            // 5000 ms timeout, a caller woken at 3000 ms that finds the pool empty
                            // again throws once 5000 ms have passed since the first wait.
                            lock.wait(config.getWaitTimeout());

                            if (System.currentTimeMillis() - startTime >= config.getWaitTimeout()) {
                                throw new JDBCStoreException("getting connection is timeout.");
                            }
                        } catch (InterruptedException e) {
                            throw e;
                        }
                    }
                }

                conn = pool.remove();
            }

            // Counted for both new and reused connections, to match the decrement in
            // closeConnection.
            count.incrementAndGet();
        }

        return conn;
    }

    @Override
    protected final Connection getConnection() throws Exception {
        Connection conn = DriverManager.getConnection(config.getUrl(), config.getUser(), config.getPassword());
        // Each new connection gets the configured statement cache size through the platform.
        platform.setStatementCacheSize(conn, config.getStatementCacheSize());
        return conn;
    }

    @Override
	public void closeConnection(Connection conn, boolean forBatch) {
        if (conn == null) {
            return;
        }

        synchronized (lock) {
            // The connection stays open for reuse. notifyAll wakes callers waiting in
            // getConnection and also a close that is waiting for connections to come back.
            pool.offer(conn);
            count.decrementAndGet();
            lock.notifyAll();

            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "A connection is released. current connection count is " + count.get() + ".");
            }
        }
    }

    @Override
    public synchronized void close() {
        synchronized (lock) {
            // Idle connections are closed first; the loop then waits for each handed-out
            // connection to return.
            closeIdleConnections();

            while (count.get() != 0) {
                try {
                    lock.wait(config.getCloseWaitTimeout());
                    // If a wait ends and nothing has come back, a message is logged and close
                    // stops waiting, so connections still handed out are left open.
                    if (pool.isEmpty()) {
                        if (logger.isLoggable(JeusMessage_JDBCStore._7_LEVEL)) {
                            logger.log(JeusMessage_JDBCStore._7_LEVEL, JeusMessage_JDBCStore._7);
                        }

                        break;
                    }
                } catch (InterruptedException e) {
                    // An interrupt also ends the wait, leaving any connections still handed out
                    // unclosed.
                    if (logger.isLoggable(JeusMessage_JDBCStore._5_LEVEL)) {
                        logger.log(JeusMessage_JDBCStore._5_LEVEL, JeusMessage_JDBCStore._5, e);
                    }

                    break;
                }

                // Several connections may have come back during one wait; each is closed.
                closeIdleConnections();
            }
        }
    }

    private void closeIdleConnections() {
        while (!pool.isEmpty()) {
            Connection conn = pool.remove();

            try {
                // If one close fails, the error is logged and the loop moves on to the next
                // connection.
                conn.close();
            } catch (SQLException e) {
                if (logger.isLoggable(JeusMessage_JDBCStore._5_LEVEL)) {
                    logger.log(JeusMessage_JDBCStore._5_LEVEL, JeusMessage_JDBCStore._5, e);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "JDBCDriverConnectionSource[vendor=" + config.getVendor() + ", driver=" + config.getDriver() +
                ", url=" + config.getUrl() + ", max-db-connection-count=" + config.getMaxDbConnectionCount() +
                "].";
    }
}
