package jeus.store.util;

public interface StoreTask extends Runnable {
    /**
     * Interceptors cast this to the payload type, such as BatchedWrite.
     */
    public Object getTarget();

    /**
     * Whether skip interceptors.
     * 
     * @return true if skip, otherwise false.
     */
    public boolean isSkipInterceptors();

    /**
     * Cancel task. when task will be shutdowned. If task is in the queue, 
     * not executed then task will be cancel.
     */
    public void cancel();
}
