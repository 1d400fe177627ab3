package jeus.store;

import java.nio.ByteBuffer;

/**
 * One unit of a batch: an insert, an update or a delete.
 */
public interface DataUnit {

	public StoreRid getRid();

	public void setRid(StoreRid rid);

	public boolean isRecoverable();

	public ByteBuffer[] getData();
}
