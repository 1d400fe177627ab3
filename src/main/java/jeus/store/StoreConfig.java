package jeus.store;

/**
 * Config of one named store.
 */
public abstract class StoreConfig extends Config {

	/**
	 * When true, completion handlers run on the thread that completes the write.
	 */
	public static final String EXECUTE_COMPLETION_HANDLER_ON_WRITE_THREAD = "jeus.store.execute-completion-handler-on-write-thread";

	private String name;

	protected StoreConfig(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isExecuteCompletionHandlerOnWriteThread() {
		return getBooleanProperty(EXECUTE_COMPLETION_HANDLER_ON_WRITE_THREAD, false);
	}
}
