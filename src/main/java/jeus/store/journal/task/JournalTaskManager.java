/*
 * Runs journal tasks on one consumer thread through an LMAX Disruptor ring buffer that any number
 * of threads may publish to. execute claims a slot, stores the task in the preallocated
 * JournalEvent and publishes it; the JournalTaskHandler then batches and runs the tasks. start
 * must precede use because it initialises the handler before the consumer starts, and stop shuts
 * down the Disruptor and then the executor, once only. The manager also supplies the ring's events
 * and handles its exceptions by printing them.
 */
package jeus.store.journal.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import jeus.store.StoreException;
import jeus.store.journal.JournalStore;
import jeus.store.journal.JournalTask;
import jeus.util.logging.JeusLogger;
import jeus.util.mpscq.ConsumerBlockingWaitStrategy;

import com.lmax.disruptor.EventFactory;
import com.lmax.disruptor.ExceptionHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

public class JournalTaskManager implements EventFactory<JournalEvent>, ExceptionHandler {
	private static final JeusLogger logger = JeusLogger.getLogger(JournalTaskManager.class);
	
	/**
	 * Static so each manager's thread gets a distinct suffix, e.g. the second one created is named
	 * with -2.
	 */
	private static final AtomicInteger counter = new AtomicInteger();

	private Disruptor<JournalEvent> disruptor;
	private RingBuffer<JournalEvent> ringBuffer;
    private JournalTaskHandler handler;
    
    /**
     * Volatile so the unsynchronized execute sees a stop made on another thread.
     */
    private volatile boolean stopped;
    
    private int bufferSize;

    private final ExecutorService executor;
	
	public JournalTaskManager(JournalStore store, int bufferSize) {
		this.bufferSize = bufferSize;
		executor = Executors.newSingleThreadExecutor(new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "Executor for JournalTaskManager-" + counter.incrementAndGet());
			}
			
		});
		handler = new JournalTaskHandler(store);
		// The Disruptor requires bufferSize to be a power of two; MULTI because execute may be
		// called from many threads.
		disruptor = new Disruptor<JournalEvent>(this, bufferSize, executor, ProducerType.MULTI, new ConsumerBlockingWaitStrategy());
		disruptor.handleExceptionsWith(this);
		disruptor.handleEventsWith(handler);
		this.ringBuffer = disruptor.getRingBuffer();
	}
	
	public synchronized void start() throws StoreException {
	    // Initialised before the consumer starts, so the handler's manager and strategies are set
	    // before any event arrives.
	    handler.init();
		this.disruptor.start();
		if (logger.isLoggable(JeusMessage_JournalTaskManager._1_LEVEL)) {
		    logger.log(JeusMessage_JournalTaskManager._1_LEVEL, JeusMessage_JournalTaskManager._1, bufferSize);
		}
	}
	
	public synchronized void stop() {
	    if (stopped) return;
	    stopped = true;
	    
		this.disruptor.shutdown();
		// The consumer thread has ended; its executor must end too, or the JVM never exits.
		executor.shutdown();
        if (logger.isLoggable(JeusMessage_JournalTaskManager._2_LEVEL)) {
        	logger.log(JeusMessage_JournalTaskManager._2_LEVEL, JeusMessage_JournalTaskManager._2);
        }
	}
	
    public void execute(JournalTask task) {
        // After stop, tasks are dropped silently rather than queued.
        if (stopped) return;
        
    	// Waits until a slot is free when the ring is full.
    	long seq = ringBuffer.next();
    	try {
    		JournalEvent event = ringBuffer.get(seq);
    		event.setTask(task);
    	} finally {
    		// Publishing in finally keeps every claimed sequence published; an unpublished one
    		// would stall the consumer.
    		ringBuffer.publish(seq);
    	}
    }

	@Override
	public JournalEvent newInstance() {
		return new JournalEvent();
	}

	@Override
	public void handleEventException(Throwable ex, long sequence, Object event) {
        // The exception is printed and not rethrown, so the consumer thread keeps processing later
        // events.
        ex.printStackTrace();
        
	}

	@Override
	public void handleOnStartException(Throwable ex) {
        ex.printStackTrace();
        
	}

	@Override
	public void handleOnShutdownException(Throwable ex) {
        ex.printStackTrace();
        
	}

}
