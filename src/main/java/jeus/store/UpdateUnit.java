/*
 * Batch entry holding the rid of the record to update and its new data. The rid can change through
 * setRid, while the data and the recoverable flag are fixed. Constructors without the flag default
 * it to true, and single-buffer constructors wrap the buffer in a one-element array.
 */
package jeus.store;

import java.nio.ByteBuffer;

public class UpdateUnit implements DataUnit {
	
	private StoreRid rid;
	
	private final boolean recoverable;
	
	private final ByteBuffer[] data;
	
	public UpdateUnit(StoreRid rid, boolean recoverable, ByteBuffer[] data) {
		this.rid = rid;
		this.recoverable = recoverable;
		this.data = data;
	}
	
	public UpdateUnit(StoreRid rid, boolean recoverable, ByteBuffer data) {
		this(rid, recoverable, new ByteBuffer[] {data});
	}
	
	public UpdateUnit(StoreRid rid, ByteBuffer[] data) {
		this(rid, true, data);
	}
	
	public UpdateUnit(StoreRid oldRid, ByteBuffer data) {
		this(oldRid, true, new ByteBuffer[] {data});
	}
	
	public StoreRid getRid() {
		return rid;
	}

	public void setRid(StoreRid rid) {
		this.rid = rid;
	}

	public boolean isRecoverable() {
		return recoverable;
	}

	public ByteBuffer[] getData() {
		return data;
	}

}
