package jeus.store.jdbc;

/**
 * Makes the batched commands of one BatchedCommandExecutor.
 */
interface BatchedCommandFactory {

	BatchedCommand createBatchedCommand();
}
