package jeus.store.jdbc;

import jeus.store.StoreRid;

/**
 * The rid of a row: the value of its id column.
 */
public class JDBCStoreRid implements StoreRid {

	private final long id;

	public JDBCStoreRid(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@Override
	public String toString() {
		return "JDBCStoreRid(" + id + ")";
	}
}
