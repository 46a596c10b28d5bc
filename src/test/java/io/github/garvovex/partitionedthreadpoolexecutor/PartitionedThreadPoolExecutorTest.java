/*
 * Tests the partitioned executor by submitting tasks under string keys and checking ordering,
 * results, shutdown, rejection and resizing. A shared latch lets blocker tasks keep a partition's
 * single thread busy so that later tasks stay queued. The threadName task reports which thread ran
 * it, so tests tell partitions apart by comparing thread names.
 */
package io.github.garvovex.partitionedthreadpoolexecutor;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import org.junit.Test;

public class PartitionedThreadPoolExecutorTest {
  private final CountDownLatch release = new CountDownLatch(1);
  /**
   * Waits at most nine seconds, so a test that never counts the latch down still ends.
   */
  private final Callable<Object> blocker = () -> release.await(9, SECONDS);
  private final Callable<String> threadName = () -> Thread.currentThread().getName();

  @Test
  public void tasksWithSameKeyRunInOrderOnOneThread() throws Exception {
    PartitionedExecutor executor = new PartitionedThreadPoolExecutor(4);
    List<String> order = new CopyOnWriteArrayList<>();
    for (int i = 0; i < 50; i++) {
      int task = i;
      executor.execute(() -> order.add(Thread.currentThread().getName() + task), "key");
    }
    // The same key queues this behind all fifty tasks, so get returns only after they ran and
    // yields the thread they should share.
    String thread = executor.submit(threadName, "key").get(5, SECONDS);
    for (int i = 0; i < 50; i++) {
      assertEquals(thread + i, order.get(i));
    }
  }

  @Test
  public void submitFormsReturnTheirResults() throws Exception {
    PartitionedExecutor executor = new PartitionedThreadPoolExecutor(2);
    assertNull(executor.submit(() -> { }, "a").get(5, SECONDS));
    assertEquals(42, (int) executor.submit(() -> 42, "b").get(5, SECONDS));
    assertEquals("done", executor.submit(() -> { }, "done", "c").get(5, SECONDS));
    assertEquals(1, (int) new PartitionedThreadPoolExecutor(3).submit(() -> 1, "polygenelubricants").get(5, SECONDS));
  }

  @Test
  public void shutdownNowReturnsQueuedTasksAndRejectsNewOnes() throws Exception {
    PartitionedExecutor executor = new PartitionedThreadPoolExecutor(2);
    executor.submit(blocker, "a");
    Runnable queued = () -> { };
    executor.execute(queued, "a");
    // The blocker is running rather than queued, so only the queued runnable is returned; the
    // interrupt from shutdownNow ends the blocker's wait.
    assertEquals(Arrays.asList(queued), executor.shutdownNow());
    assertTrue(executor.isShutdown());
    assertTrue(executor.awaitTermination(5, SECONDS));
    assertTrue(executor.isTerminated());
    assertThrows(RejectedExecutionException.class, () -> executor.execute(queued, "b"));
  }

  @Test
  public void fullBoundedQueueRejectsTask() {
    // Capacity one: the first blocker occupies the thread, the second fills the queue, the third
    // is rejected.
    PartitionedExecutor executor = new PartitionedThreadPoolExecutor(1, (count, key) -> 0, () -> new ArrayBlockingQueue<>(1));
    executor.submit(blocker, "a");
    executor.submit(blocker, "a");
    assertThrows(RejectedExecutionException.class, () -> executor.submit(blocker, "a"));
    release.countDown();
  }

  @Test
  public void resizeSpreadsKeysOverNewCountAndDrainsRemovedPartitions() throws Exception {
    PartitionedExecutor executor =
        new PartitionedThreadPoolExecutor(2, (count, key) -> Integer.parseInt(key) % count, LinkedBlockingQueue::new);
    // With two partitions, key 1 maps to partition 1, whose thread this blocker holds.
    executor.submit(blocker, "1");
    Future<String> queuedOnRemoved = executor.submit(threadName, "1");
    // Removing partition 1 only shuts it down, so its queued task still runs once released, while
    // key 1 now maps to partition 0 (1 % 1).
    executor.setPartitionCountAndShutdownRemovedPartitions(1);
    String first = executor.submit(threadName, "1").get(5, SECONDS);
    release.countDown();
    assertNotEquals(first, queuedOnRemoved.get(5, SECONDS));
    executor.setPartitionCountAndShutdownRemovedPartitions(3);
    // With three partitions, key 2 maps to new partition 2 (2 % 3), whose thread differs from
    // partition 0.
    assertNotEquals(first, executor.submit(threadName, "2").get(5, SECONDS));
  }
}
