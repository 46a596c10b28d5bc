package io.github.garvovex.partitionedthreadpoolexecutor;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Represents executor that can execute tasks asynchronously. This executor guarantees execution order of
 * tasks with same key.
 */
public interface PartitionedExecutor {
  /**
   * Executes runnable using {@link java.util.concurrent.Executor#execute(Runnable)} of executor running all tasks with same key.
   * Key hash and executor size is used to identify the partition/executor where task will be executed.
   * @param command The runnable task
   * @param key The key of the runnable task
   */
  void execute(Runnable command, String key);

  /**
   * Submit a runnable task to be executed on executor running all tasks with same key that will return a {@link Future} that
   * represent that task.
   * Key hash and executor size is used to identify the partition/executor where task will be executed.
   * The future's get method will return null on successful completion.
   * @param task the task to execute
   * @param key The key of the runnable task
   * @return  a Future representing pending completion of the task
   */
  Future<?> submit(Runnable task, String key);

  /**
   * Submit a callable task to be executed on executor running all tasks with same key that will return a {@link Future} that
   * represent that task.
   * Key hash and executor size is used to identify the partition/executor where task will be executed.
   * The Future's get method will return the callable's result upon result computation.
   * @param task the task to execute
   * @param key The key of the runnable task
   * @param <T> the return type of the task's result
   * @return a Future representing pending completion of the task
   */
  <T> Future<T> submit(Callable<T> task, String key);

  /**
   * Submit a runnable task to be executed on executor running all tasks with same key that will return a {@link Future} that
   * represent that task.
   * Key hash and executor size is used to identify the partition/executor where task will be executed.
   * The future's get method will return the given result on successful completion.
   * @param task the task to execute
   * @param result the result to return on task completion
   * @param key The key of the runnable task
   * @param <T> the return type of the task's result
   * @return a Future representing pending completion of the task
   */
  <T> Future<T> submit(Runnable task, T result, String key);

  /**
   * Attempt to stop all actively executing tasks, halts the processing of waiting tasks, and returns a list of the
   * tasks that were awaiting execution from all executors running all tasks.
   * @return  list of Runnable that never commenced execution
   */
  List<Runnable> shutdownNow();

  /**
   * Return if has this object has been shutdown.
   * @return true if this executors have been shutdown
   */
  boolean isShutdown();

  /**
   * Return whether all tasks have completed following executor shutdown.
   * @return true if all tasks in all executors have completed following executor shutdown
   */
  boolean isTerminated();

  /**
   * Blocks until all tasks have completed execution after a shutdown request, or the timeout occurs.
   * @param timeout time to wait for executors to terminate
   * @param unit time unit
   * @return true if all executors terminate, false otherwise due to timeout
   * @throws InterruptedException if interrupted while waiting
   */
  boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException;

  /**
   * Set the partition count. This value will be passed to the partitioner implementation later on to choose partition
   * for a particular key.
   * @param partitionCount the partition count
   */
  void setPartitionCountAndShutdownRemovedPartitions(int partitionCount);
}
