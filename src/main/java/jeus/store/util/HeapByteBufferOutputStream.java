/*
 * Collects written bytes in a heap ByteBuffer that is replaced by a larger copy when space runs
 * out; the written bytes span from zero to the buffer's position, and reset rewinds it for reuse.
 */
package jeus.store.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class HeapByteBufferOutputStream extends OutputStream {
	private ByteBuffer buffer;
	private int PADDING = 200;
	
	public HeapByteBufferOutputStream(int startingSize) {
		buffer = ByteBuffer.allocate(startingSize);
	}
	
	public void reset(){
		this.buffer.clear();
	}
	
	public ByteBuffer getByteBuffer() {
		return buffer;
	}
	
	public ByteBuffer setByteBuffer(int startingSize) {
		buffer = ByteBuffer.allocate(startingSize);
		return buffer;
	}
	
	public void write(int b) throws IOException {
		if(!buffer.hasRemaining()){
			realloc(buffer.limit()+PADDING);
		}
		buffer.put((byte) b);
	}

	public void write(byte b[]) {
		if(buffer.remaining()< b.length){
			// Grows just enough for the missing bytes plus PADDING: with limit 100 and position
			// 70, writing 50 bytes reallocates to 100 + 20 + 200 = 320.
			realloc(buffer.limit()+(b.length-buffer.remaining())+PADDING);
		}
		buffer.put(b);
	}

	public void write(byte b[], int off, int len) {
		if(buffer.remaining()< len){
			realloc(buffer.limit()+(len-buffer.remaining())+PADDING);
		}
		buffer.put(b, off, len);
	}
	
	public void realloc(int newSize){
		ByteBuffer newBuffer=ByteBuffer.allocate(newSize);
		// Flipping limits the copy to the bytes written so far, and the new buffer's position ends
		// where the old one was.
		buffer.flip();
		newBuffer.put(buffer);
		buffer=newBuffer;
	}
	
	public void close() {
		buffer=null;
	}
}
