/*
 * RecordException subtype that only hands the given message to its parent constructor.
 */
package jeus.store.journal;

public class InvalidRecordMagicException extends RecordException {

	public InvalidRecordMagicException( String msg ) {
		super( msg );
	} // end-of-construct
	
} // end-of-class
