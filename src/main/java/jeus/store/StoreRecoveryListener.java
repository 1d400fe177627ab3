package jeus.store;

import java.nio.ByteBuffer;

/**
 * Receives each recoverable record of a connection when the store starts.
 */
public interface StoreRecoveryListener {

	public void recovered(StoreRid rid, ByteBuffer data);
}
