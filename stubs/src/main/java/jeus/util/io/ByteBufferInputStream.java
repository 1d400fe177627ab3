/*
 * Stand-in for the maker's utility library (jeus.util), which is not served: reads the bytes of
 * a ByteBuffer from its position to its limit.
 */
package jeus.util.io;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends InputStream {

	private final ByteBuffer buffer;

	public ByteBufferInputStream(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public int read() {
		return buffer.hasRemaining() ? buffer.get() & 0xff : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		if (len == 0) {
			return 0;
		}
		if (!buffer.hasRemaining()) {
			return -1;
		}
		int count = Math.min(len, buffer.remaining());
		buffer.get(b, off, count);
		return count;
	}

	@Override
	public int available() {
		return buffer.remaining();
	}
}
