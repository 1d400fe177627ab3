/*
 * Batch entry that deletes the record at its rid; it carries no data buffers and is never
 * recoverable.
 */
package jeus.store;

import java.nio.ByteBuffer;

public class DeleteUnit implements DataUnit {
	
	private StoreRid rid;
	
	public DeleteUnit(StoreRid rid) {
		this.rid = rid;
	}

	public StoreRid getRid() {
		return rid;
	}

	public void setRid(StoreRid rid) {
		this.rid = rid;
	}

	public boolean isRecoverable() {
		return false;
	}

	public ByteBuffer[] getData() {
		return null;
	}

}
