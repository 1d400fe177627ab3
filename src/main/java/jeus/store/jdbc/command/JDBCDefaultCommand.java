package jeus.store.jdbc.command;

import jeus.store.jdbc.JDBCCommand;
import jeus.store.jdbc.JDBCStore;

/**
 * Command of the default table layout; its factory gives the column names.
 */
public abstract class JDBCDefaultCommand<T> extends JDBCCommand<T>
{
	protected JDBCDefaultCommand(JDBCStore store, JDBCDefaultCommandFactory commandFactory)
	{
		super(store, commandFactory);
	}

	protected final JDBCDefaultCommandFactory commandFactory()
	{
		return (JDBCDefaultCommandFactory) commandFactory;
	}
}
