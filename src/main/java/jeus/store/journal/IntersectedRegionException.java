/*
 * JournalStoreException subtype that only passes its message to the superclass constructor.
 */
package jeus.store.journal;

public class IntersectedRegionException  extends JournalStoreException{

	public IntersectedRegionException(String msg) {
		super(msg);
	} // end-of-construct
}
