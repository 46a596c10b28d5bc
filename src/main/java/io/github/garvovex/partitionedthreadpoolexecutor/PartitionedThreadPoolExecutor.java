package io.github.garvovex.partitionedthreadpoolexecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Partitioned executor that runs the tasks of each partition on its own single thread {@link ThreadPoolExecutor}.
 */
public class PartitionedThreadPoolExecutor implements PartitionedExecutor {
  private final Partitioner partitioner;
  private final BlockingQueueProvider blockingQueueProvider;
  private final List<ThreadPoolExecutor> partitions = new ArrayList<>();
  /**
   * Keeps every executor ever created, including ones a resize removed that may still be draining,
   * so shutdown and termination checks cover them.
   */
  private final List<ThreadPoolExecutor> allExecutors = new CopyOnWriteArrayList<>();

  /**
   * Create executor that uses key hash and partition count to choose the partition, and unbounded queues.
   * @param partitionCount the partition count
   */
  public PartitionedThreadPoolExecutor(int partitionCount) {
    // floorMod keeps the index in [0, count) for negative hashes: hash -7 with count 4 gives 1,
    // where % gives -3. A null key throws here.
    this(partitionCount, (count, key) -> Math.floorMod(key.hashCode(), count), LinkedBlockingQueue::new);
  }

  /**
   * Create executor with the given partitioner and blocking queue provider.
   * @param partitionCount the partition count
   * @param partitioner the partitioner that chooses the partition of each key
   * @param blockingQueueProvider the provider of the work queue of each partition
   */
  public PartitionedThreadPoolExecutor(int partitionCount, Partitioner partitioner,
      BlockingQueueProvider blockingQueueProvider) {
    this.partitioner = partitioner;
    this.blockingQueueProvider = blockingQueueProvider;
    setPartitionCountAndShutdownRemovedPartitions(partitionCount);
  }

  @Override
  public synchronized void execute(Runnable command, String key) {
    // Synchronized with resizing so the size given to the partitioner matches the list indexed.
    partitions.get(partitioner.getPartitionForKey(partitions.size(), key)).execute(command);
  }

  @Override
  public Future<?> submit(Runnable task, String key) {
    return submit(task, null, key);
  }

  @Override
  public <T> Future<T> submit(Callable<T> task, String key) {
    FutureTask<T> future = new FutureTask<>(task);
    execute(future, key);
    return future;
  }

  @Override
  public <T> Future<T> submit(Runnable task, T result, String key) {
    return submit(Executors.callable(task, result), key);
  }

  @Override
  public synchronized List<Runnable> shutdownNow() {
    List<Runnable> tasks = new ArrayList<>();
    for (ThreadPoolExecutor executor : allExecutors) {
      tasks.addAll(executor.shutdownNow());
    }
    return tasks;
  }

  @Override
  public boolean isShutdown() {
    return allExecutors.stream().allMatch(ThreadPoolExecutor::isShutdown);
  }

  @Override
  public boolean isTerminated() {
    return allExecutors.stream().allMatch(ThreadPoolExecutor::isTerminated);
  }

  @Override
  public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
    // One deadline spans all executors; once it passes, later ones are only checked, not waited
    // on.
    long deadline = System.nanoTime() + unit.toNanos(timeout);
    for (ThreadPoolExecutor executor : allExecutors) {
      if (!executor.awaitTermination(deadline - System.nanoTime(), TimeUnit.NANOSECONDS)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public synchronized void setPartitionCountAndShutdownRemovedPartitions(int partitionCount) {
    while (partitions.size() < partitionCount) {
      // A single thread per partition runs its tasks one at a time in submission order.
      ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
          blockingQueueProvider.getBlockingQueue());
      partitions.add(executor);
      allExecutors.add(executor);
    }
    while (partitions.size() > partitionCount) {
      // Removing from the end keeps lower partitions in place; shutdown lets queued tasks finish,
      // so a key moved by the resize may run beside its older tasks.
      partitions.remove(partitions.size() - 1).shutdown();
    }
  }
}
