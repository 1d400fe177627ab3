package jeus.store.jdbc;

import jeus.store.StoreConnectionId;

/**
 * Compares by id, so recovery finds a connection with a new instance of the same id.
 */
public class JDBCStoreConnectionId implements StoreConnectionId {

	private final String id;

	public JDBCStoreConnectionId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof JDBCStoreConnectionId && id.equals(((JDBCStoreConnectionId) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
