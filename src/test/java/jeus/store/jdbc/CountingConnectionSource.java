package jeus.store.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A connection source for tests: a new Derby connection for each borrow, counting the connections
 * and prepared statements not yet closed. While broken is set, setAutoCommit throws, as it does on
 * a connection that has failed.
 */
public class CountingConnectionSource extends AbstractConnectionSource {

	static final AtomicInteger openConnections = new AtomicInteger();
	static final AtomicInteger openStatements = new AtomicInteger();
	static volatile boolean broken;

	@Override
	protected void openInternal(JDBCStore store, JDBCStoreConfig config) {
	}

	@Override
	protected Connection getConnection() throws Exception {
		Connection conn = DriverManager.getConnection(config.getUrl());
		openConnections.incrementAndGet();
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					if (broken && method.getName().equals("setAutoCommit")) {
						throw new SQLException("broken connection");
					}
					Object result = counted(conn, method, args, openConnections);
					if (result instanceof PreparedStatement) {
						openStatements.incrementAndGet();
						PreparedStatement stmt = (PreparedStatement) result;
						return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PreparedStatement.class },
								(stmtProxy, stmtMethod, stmtArgs) -> counted(stmt, stmtMethod, stmtArgs, openStatements));
					}
					return result;
				});
	}

	/** Calls method on target; the first close of an open target counts it down. */
	private static Object counted(AutoCloseable target, Method method, Object[] args, AtomicInteger open) throws Throwable {
		boolean wasOpen = !(target instanceof Connection ? ((Connection) target).isClosed() : ((PreparedStatement) target).isClosed());
		try {
			Object result = method.invoke(target, args);
			if (method.getName().equals("close") && wasOpen) {
				open.decrementAndGet();
			}
			return result;
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@Override
	public void close() {
	}
}
