package io.github.garvovex.partitionedthreadpoolexecutor;

import java.util.concurrent.BlockingQueue;

/**
 * Provide blocking queue for the thread pool executor that is created for each partition.
 */
@FunctionalInterface
public interface BlockingQueueProvider {
  /**
   * Get blocking queue.
   * @return blocking queue instance
   */
  BlockingQueue<Runnable> getBlockingQueue();
}
