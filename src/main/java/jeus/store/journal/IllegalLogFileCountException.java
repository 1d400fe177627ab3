/*
 * JournalStoreException subtype that only passes its message to the superclass constructor.
 */
package jeus.store.journal;

public class IllegalLogFileCountException extends JournalStoreException {

	public IllegalLogFileCountException( String msg ) {
		super( msg );
	} // end-of-construct

}
