package jeus.store;

import java.nio.ByteBuffer;

/**
 * Receives each record of a store during a dump.
 */
public interface StoreDumpListener {

	public void dumped(StoreRid rid, ByteBuffer data);
}
