/*
 * JournalStoreException subtype that only hands its message to the parent constructor.
 */
package jeus.store.journal;

public class IllegalStateLogFileException extends JournalStoreException{

	public IllegalStateLogFileException(String msg) {
		super(msg);
	} // end-of-construct	

}
