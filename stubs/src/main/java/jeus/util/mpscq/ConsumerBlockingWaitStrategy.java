/*
 * Stand-in for the maker's utility library (jeus.util), which is not served: the consumer's wait
 * strategy, handed on to the disruptor's own blocking strategy.
 */
package jeus.util.mpscq;

import com.lmax.disruptor.AlertException;
import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.Sequence;
import com.lmax.disruptor.SequenceBarrier;
import com.lmax.disruptor.WaitStrategy;

public class ConsumerBlockingWaitStrategy implements WaitStrategy {

	private final BlockingWaitStrategy delegate = new BlockingWaitStrategy();

	@Override
	public long waitFor(long sequence, Sequence cursor, Sequence dependentSequence, SequenceBarrier barrier)
			throws AlertException, InterruptedException {
		return delegate.waitFor(sequence, cursor, dependentSequence, barrier);
	}

	@Override
	public void signalAllWhenBlocking() {
		delegate.signalAllWhenBlocking();
	}
}
