package jeus.store.jdbc;

import jeus.store.StoreException;
import jeus.util.handler.CompletionHandler;

/**
 * {@code BatchedCommandExecutor} executes several JDBC commands as a single
 * batched command using an approriate BatchedCommand, which is determined by a
 * factory instance.
 */
final class BatchedCommandExecutor {

	/**
	 * A batched command to which another JDBC command can be added.
	 */
	private BatchedCommand pendingCommand;

	/**
	 * A command factory producing another batched commands.
	 */
	private final BatchedCommandFactory factory;

	/**
	 * Delay used to wait for another commands before the currently pending
	 * batched command is executed.
	 */
	private final long delayForBatch;

	BatchedCommandExecutor(JDBCStoreConfig config, BatchedCommandFactory factory) {
		this.factory = factory;
		this.delayForBatch = config.getDelayForBatch();
	}

	/**
	 * Add or execute the specified JDBC command to the currently pending
	 * batched command.
	 * 
	 * @param command
	 *            JDBC command to be added or executed
	 * @throws StoreException
	 *             If there is any exception in executing the command
	 */
	void execute(JDBCCommand command) throws StoreException {
		// Batched command to be executed by this call, if any.
		BatchedCommand toBeExecuted = null;

		// Only the thread that creates a new batched command executes it. Other threads just add
		// their command and return.
		synchronized (this) {
			// Add the JDBC command to the currently pending command. A new
			// batched command is created if no JDBC command can be added to the
			// current command.
			if (pendingCommand == null || !pendingCommand.addJDBCCommand(command)) {
				// Create a new command and add the JDBC command.
				pendingCommand = factory.createBatchedCommand();
				pendingCommand.addJDBCCommand(command);

				// The currently pending command will be executed afterward.
				toBeExecuted = pendingCommand;
			}
		}

		// Wait for some additional commands.
		if (toBeExecuted != null) {
			// The sleep happens outside the lock so other threads can join this batch meanwhile.
			// With a delay of 10 ms, commands arriving within those 10 ms run as one batch.
			delay();
			toBeExecuted.execute();
		}
	}

	/**
	 * An interrupt ends the wait early and the batch runs sooner.
	 */
	private void delay() {
		try {
			Thread.sleep(delayForBatch);
		} catch (InterruptedException ignored) {
		}
	}

	/**
	 * Runs the given commands as a batch of their own, apart from the pending one, and blocks
	 * until it finishes.
	 */
	void executeAndWait(JDBCCommand[] commands) throws StoreException {
		BatchedCommand batchedCommand = factory.createBatchedCommand();
		batchedCommand.addJDBCCommand(commands);
		batchedCommand.executeAndWait();
	}
	
	/**
	 * Runs the commands as a separate batch without waiting. The outcome is reported to the
	 * handler.
	 */
	void execute(JDBCCommand[] commands, CompletionHandler<Void> completionHandler) throws StoreException {
		BatchedCommand batchedCommand = factory.createBatchedCommand();
		batchedCommand.addJDBCCommand(commands);
		batchedCommand.setCompletionHandler(completionHandler);
		batchedCommand.execute();
	}
	
}
