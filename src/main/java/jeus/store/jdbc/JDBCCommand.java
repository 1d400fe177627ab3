/*
 * Runs one database operation as a template. execute gets a connection from the store, sets its
 * auto-commit mode, then calls prepareStatement, setParameters and executeStatement in that order,
 * and commits when auto-commit is off. Success goes through executeDone, while any Throwable goes
 * through rollback and executeFailed; the statement and connection are released in every case.
 * Callers get the outcome two ways: a one-shot latch that await blocks on, and an optional
 * CompletionHandler run on the store's executor.
 */
package jeus.store.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;

import jeus.store.StoreException;
import jeus.util.handler.CompletionHandler;
import jeus.util.logging.JeusLogger;

public abstract class JDBCCommand<T> {
    protected static final JeusLogger logger = JeusLogger.getLogger(JDBCCommand.class);

    protected final JDBCStore store;
    protected final JDBCCommandFactory commandFactory;

    /**
     * Once set, later executeDone and executeFailed calls return without effect, so the first
     * failure is the one reported.
     */
    private StoreException error;

    private T result;
    /**
     * Count of one, released by the first completion. It cannot be reset, so from then on every
     * await returns at once with the stored result or error.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    private CompletionHandler<T> completionHandler;

    protected JDBCCommand(JDBCStore store, JDBCCommandFactory commandFactory) {
        this.store = store;
        this.commandFactory = commandFactory;
    }

    public abstract PreparedStatement prepareStatement(Connection conn) throws SQLException;

    public abstract T executeStatement(PreparedStatement stmt) throws SQLException, StoreException;

    public abstract void setParameters(PreparedStatement stmt) throws SQLException;

    protected boolean isBatchCommand() {
        return false;
    }

    protected boolean isAutoCommit() {
        return true;
    }

    public void setCompletionHandler(CompletionHandler<T> completionHandler) {
        this.completionHandler = completionHandler;
    }


    public void execute() {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = store.getConnection(isBatchCommand());
            // With auto-commit off, the commit below and the rollback in the catch block are the
            // only transaction ends this method issues.
            conn.setAutoCommit(isAutoCommit());
            stmt = prepareStatement(conn);
            setParameters(stmt);
            T result = executeStatement(stmt);
            if (!isAutoCommit()) {
                conn.commit();
            }
            // Called only after the commit succeeds, so a failed commit is reported as an error
            // instead.
            executeDone(result);
        } catch (Throwable e) {
            if (!isAutoCommit() && conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException re) {
                    if (logger.isLoggable(JeusMessage_JDBCStore._10_LEVEL)) {
                        logger.log(JeusMessage_JDBCStore._10_LEVEL, JeusMessage_JDBCStore._10, re);
                    }
                }
            }
            // Non-store exceptions, including runtime errors, are wrapped so await always throws a
            // StoreException.
            executeFailed(e instanceof StoreException ? (StoreException) e : new StoreException(e));
        } finally {
            // A statement that failed is closed here, with its result set; closing again is a
            // no-op. The connection is returned with the same batch flag used to obtain it; conn
            // is still null if getConnection failed.
            closeStatement(stmt);
            store.closeConnection(conn, isBatchCommand());
        }
    }

    protected static void closeStatement(PreparedStatement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException ignored) {
                // The command's outcome is already recorded.
            }
        }
    }

    public final T executeAndWait() throws StoreException {
        execute();
        // The base execute runs on the calling thread, so the latch is normally released before
        // await is reached.
        return await();
    }

    public final T await() throws StoreException {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new JDBCStoreException(e);
        }
        if (error != null) {
            throw error;
        } else {
            return result;
        }
    }

    public void executeDone(final T result) {
        if (error != null) {
            return;
        }

        this.result = result;
        latch.countDown();

        if (completionHandler != null) {
            store.getCompletionHandlerExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    completionHandler.completed(result);
                }
            });
        }
    }

    /**
     * Releases waiters with a null result but, unlike the other overload, does not call the
     * completion handler.
     */
    public void executeDone() {
        if (error != null) {
            return;
        }
        this.result = null;
        latch.countDown();
    }

    public void executeFailed(final StoreException error) {
        if (this.error != null) {
            return;
        }

        this.error = error;
        latch.countDown();

        // Handlers run on the store's executor, not on the thread that finished the command.
        if (completionHandler != null) {
            store.getCompletionHandlerExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    completionHandler.failed(error);
                }
            });
        }
    }
}
