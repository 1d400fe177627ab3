package jeus.store.jdbc.command;

import java.sql.Statement;

import jeus.store.StoreException;
import jeus.store.jdbc.BatchedCommand;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreException;

/**
 * Inserts as one batch; as in InsertCommand, every row must be inserted.
 */
public class BatchedInsert extends BatchedCommand
{
	public BatchedInsert(JDBCStore store)
	{
		super(store);
	}

	protected void checkResult(int[] result) throws StoreException
	{
		for (int count : result)
		{
			if (count != 1 && count != Statement.SUCCESS_NO_INFO)
			{
				throw new JDBCStoreException("failed to insert a new data.");
			}
		}
	}
}
