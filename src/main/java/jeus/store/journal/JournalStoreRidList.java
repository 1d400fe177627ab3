package jeus.store.journal;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * {@link LinkedList LinkedList} Implementation of JournalStoreRid.
 */
public class JournalStoreRidList
{
	/**
	 * Table header.
	 */
	private transient JournalStoreRid header = new JournalStoreRid();

	/**
	 * Rid table size.
	 */
	private transient int size = 0;

	/**
	 * Constructs an empty RidList.
	 */
	public JournalStoreRidList()
	{
		// A circular doubly linked list around a sentinel header. It is empty when the header
		// points to itself.
		header.next = header.previous = header;
	}

	/**
	 * Returns the first JournalStoreRid that has been inserted.
	 *
	 * @return JournalStoreRid that has been inserted first
	 */
	public JournalStoreRid getFirst()
	{
		if (size == 0)
		{
			// An empty list throws rather than returning the header.
			throw new NoSuchElementException();
		}

		return header.next;
	}

	/**
	 * Adds the given JournalStoreRid at the beginning of the list.
	 * 
	 * @param e
	 *          the JournalStoreRid to be added to the list
	 */
	public void addFirst(JournalStoreRid e)
	{
		addBefore(e, header.next);
	}

	/**
	 * Adds the given JournalStoreRid at the end of the list.
	 *
	 * @param e
	 *          the JournalStoreRid to be added to the list
	 */
	public void addLast(JournalStoreRid e)
	{
		addBefore(e, header);
	}

	/**
	 * Adds the given JournalStoreRid at the end of the list.
	 *
	 * @param e
	 *          the JournalStoreRid to be added to the list
	 * @return {@code true} (as specified by {@link java.util.Collection#add})
	 */
	public boolean add(JournalStoreRid e)
	{
		addLast(e);
		return true;
	}

	/**
	 * Adds the given JournalStoreRid before the given entry.
	 *
	 * @param e
	 *          the JournalStoreRid to be added to the list
	 * @param next
	 *          JournalStoreRid that e would be placed before
	 * @return the added JournalStoreRid
	 */
	public JournalStoreRid addBefore(JournalStoreRid e, JournalStoreRid next)
	{
		// e must not already be linked into a list. Its old links are overwritten, and size grows
		// even if e was already counted.
		e.next = next;
		e.previous = next.previous;
		e.previous.next = e;
		e.next.previous = e;
		size++;
		return e;
	}

	/**
	 * Adds the given JournalStoreRid after the given entry.
	 *
	 * @param e
	 *          the JournalStoreRid to be added to the list
	 * @param previous
	 *          JournalStoreRid that e would be placed after
	 * @return the added JournalStoreRid
	 */
	public JournalStoreRid addAfter(JournalStoreRid e, JournalStoreRid previous)
	{
		e.previous = previous;
		e.next = previous.next;
		e.previous.next = e;
		e.next.previous = e;
		size++;
		return e;
	}

	/**
	 * Returns the size of the list.
	 *
	 * @return the size of the list
	 */
	public int size()
	{
		return size;
	}

	/**
	 * Removes the given JournalStoreRid in the list.
	 *
	 * @param e
	 *          the JournalStoreRid to be removed
	 * @return true if e is removed successfully, false if is it not present in
	 *         the list
	 */
	public boolean remove(JournalStoreRid e)
	{
		// A null previous link marks a node that is not in any list. remove and clear null both
		// links so that a second remove returns false.
		if (e.previous == null)
		{
			return false;
		}
		e.previous.next = e.next;
		e.next.previous = e.previous;
		e.previous = null;
		e.next = null;
		size--;
		return true;
	}

	/**
	 * Returns the point where inactive regions of journal store begin. This
	 * method returns the offset of the first active {@code JournalTable}. If
	 * there is no active {@code JournalTable}, returns the given offset passed to
	 * this method.
	 *
	 * @param emptyOffset
	 *          offset of the store that means the current end of the journal
	 *          store
	 * @return the offset that marks the beginning of the active region of the
	 *         journal store
	 */
	public long getActiveMark(long emptyOffset)
	{
		// With no entries the caller's end-of-store offset is returned unchanged.
		if (size == 0)
		{
			return emptyOffset;
		}

		JournalStoreRid first = getFirst();
		RecordLocation location = first.getLocation();
		// The first node must have a location with a region. Otherwise this throws
		// NullPointerException.
		return location.getRegion().getOffset();
	}

	/**
	 * Removes all of the elements from this list.
	 */
	public void clear()
	{
		// Let GC do its work
		JournalStoreRid next;
		// Each node is unlinked so that a later remove on it returns false instead of corrupting
		// the list.
		for (JournalStoreRid e = header.next; e != header; e = next)
		{
			next = e.next;
			e.previous = null;
			e.next = null;
		}
		header.next = header.previous = header;
		size = 0;
	}

	public Iterator<JournalStoreRid> iterator()
	{
		return new ListItr();
	}

	/**
	 * Default ListIterator implementation.
	 */
	private class ListItr implements Iterator<JournalStoreRid>
	{
		/**
		 * JournalStoreRid last returned by a call to next or previous operation.
		 */
		private JournalStoreRid lastReturned = header;

		/**
		 * The next JournalStoreRid in the list.
		 */
		private JournalStoreRid next;

		/**
		 * The index of the next JournalStoreRid in the list.
		 */
		private int nextIndex;

		ListItr()
		{
			next = header.next;
		}

		public boolean hasNext()
		{
			// Progress is tracked by index against the live size. Adding or removing during
			// iteration is not detected.
			return nextIndex != size;
		}

		public JournalStoreRid next()
		{
			if (nextIndex == size)
			{
				throw new NoSuchElementException();
			}

			lastReturned = next;
			next = next.next;
			nextIndex++;
			return lastReturned;
		}

		public boolean hasPrevious()
		{
			return nextIndex != 0;
		}

		public void remove()
		{
			// currently, this operation is not necessary
			// the default implementation throws UnsupportedOperationException
		}
	}
}
