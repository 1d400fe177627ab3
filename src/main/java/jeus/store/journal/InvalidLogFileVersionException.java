/*
 * RecordException subtype that only passes its message to the parent constructor.
 */
package jeus.store.journal;

public class InvalidLogFileVersionException extends RecordException {

	public InvalidLogFileVersionException( String msg ) {
		super( msg );
	} // end-of-construct
	
}
