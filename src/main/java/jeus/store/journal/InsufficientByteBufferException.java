/*
 * JournalStoreException subtype whose constructor only forwards the given message upward.
 */
package jeus.store.journal;

public class InsufficientByteBufferException extends JournalStoreException {
	
	public InsufficientByteBufferException(String msg) {
		super(msg);
	} // end-of-construct		

}
