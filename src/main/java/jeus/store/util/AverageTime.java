package jeus.store.util;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Class {@code AverageTime} keeps a running average of added times.
 */
public final class AverageTime implements Serializable {
    private static final long serialVersionUID = 7596206597590221475L;
    
    private AtomicInteger count = new AtomicInteger(0);
    private AtomicLong totalTime = new AtomicLong(0L);

    /**
     * This method is used to add a time {@code newTime} to {@code AverageTime}
     * and to get the resulting average time.
     *
     * @param newTime  {@code long} type
     * @return an average time
     */
    public long addAndGet(long newTime) {
        // Running total is updated before the count.
        totalTime.addAndGet(newTime);
        count.incrementAndGet();
        return get();
    }

    /**
     * This method is used to get an average time.
     *
     * @return an average time
     */
    public long get() {
        // With no times added, the result is 0 instead of a division by zero.
        if (count.get() == 0) return 0L;
        // Integer division truncates, for example times 4, 3 and 3 give 10 / 3 = 3.
        return totalTime.get() / count.get();
    }
}
