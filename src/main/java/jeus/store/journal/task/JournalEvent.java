/*
 * Reusable ring-buffer slot that carries one JournalTask from a producer to the handler.
 */
package jeus.store.journal.task;

import jeus.store.journal.JournalTask;

class JournalEvent {
	private JournalTask task;

	public JournalTask getTask() {
		return task;
	}

	public void setTask(JournalTask task) {
		this.task = task;
	}

}
