package jeus.store.jdbc.command;

import java.sql.Statement;

import jeus.store.InvalidRidException;
import jeus.store.StoreException;
import jeus.store.jdbc.BatchedCommand;
import jeus.store.jdbc.JDBCStore;

/**
 * Deletes as one batch; as in DeleteCommand, a row that deletes nothing names a missing record.
 */
public class BatchedDelete extends BatchedCommand
{
	public BatchedDelete(JDBCStore store)
	{
		super(store);
	}

	protected void checkResult(int[] result) throws StoreException
	{
		for (int i = 0; i < result.length; i++)
		{
			if (result[i] != Statement.SUCCESS_NO_INFO && result[i] < 1)
			{
				throw new InvalidRidException("failed to delete a data of batch row " + i + '.');
			}
		}
	}
}
