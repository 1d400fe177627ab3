/*
 * RecordException subtype whose only work is forwarding its message to the superclass.
 */
package jeus.store.journal;

public class InvalidRecordLengthException extends RecordException 
{
	public InvalidRecordLengthException( String msg ) {
		super( msg );
	} // end-of-construct
	
} // end-of-class
