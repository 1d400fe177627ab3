package jeus.store.jdbc.command;

import java.sql.Statement;

import jeus.store.StoreException;
import jeus.store.jdbc.BatchedCommand;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreException;

/**
 * Updates as one batch; as in UpdateCommand, every row must be updated once. A driver that
 * reports no count for a batch row is taken at its word.
 */
public class BatchedUpdate extends BatchedCommand
{
	public BatchedUpdate(JDBCStore store)
	{
		super(store);
	}

	protected void checkResult(int[] result) throws StoreException
	{
		for (int i = 0; i < result.length; i++)
		{
			if (result[i] != 1 && result[i] != Statement.SUCCESS_NO_INFO)
			{
				throw new JDBCStoreException("failed to update data of batch row " + i + '.');
			}
		}
	}
}
