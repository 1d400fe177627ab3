/*
 * Batch entry for a new record whose rid is assigned later through setRid. Units registered with
 * addPreparedDataUnit receive that same rid when it is set, and the registry is then emptied.
 * Constructors without the flag default to recoverable, and single-buffer constructors wrap the
 * buffer in a one-element array.
 */
package jeus.store;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

public class InsertUnit implements DataUnit {
	
	private final boolean recoverable;
	
	private final ByteBuffer[] data;
	
	private StoreRid rid;
	
	/**
	 * Created lazily on the first registration; as a HashSet, registering the same unit twice
	 * keeps one entry.
	 */
	private Set<DataUnit> preparedDataUnits;
	
	public InsertUnit(boolean recoverable, ByteBuffer[] data) {
		this.recoverable = recoverable;
		this.data = data;
	}
	
	public InsertUnit(boolean recoverable, ByteBuffer data) {
		this(recoverable, new ByteBuffer[] {data});
	}
	
	public InsertUnit(ByteBuffer[] data) {
		this(true, data);
	}
	
	public InsertUnit(ByteBuffer data) {
		this(true, new ByteBuffer[] {data});
	}
	
	public void addPreparedDataUnit(DataUnit preparedDataUnit) {
		if (preparedDataUnits == null) {
			preparedDataUnits = new HashSet<DataUnit>();
		}
		
		preparedDataUnits.add(preparedDataUnit);
	}

	public boolean isRecoverable() {
		return recoverable;
	}

	public ByteBuffer[] getData() {
		return data;
	}

	public StoreRid getRid() {
		return rid;
	}

	public void setRid(StoreRid rid) {
		this.rid = rid;
		if (preparedDataUnits != null) {
			for (DataUnit preparedDataUnit : preparedDataUnits) {
				preparedDataUnit.setRid(rid);
			}
			// Cleared so that a later setRid call no longer reaches units that were already given
			// a rid.
			preparedDataUnits.clear();
		}
	}

}
