/*
 * Plain stand-in for the Tibero JDBC driver, which is not served: only the LOB chunk size that
 * TiberoPlatform asks for. No Tibero server can be reached from here.
 */
package com.tmax.tibero.jdbc;

public class TbLob {

	private static final int MAX_CHUNK_SIZE = 32768;

	public static int getMaxChunkSize() {
		return MAX_CHUNK_SIZE;
	}
}
