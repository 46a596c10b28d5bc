package io.github.garvovex.partitionedthreadpoolexecutor;

/**
 * Class that provide partition for certain query key/identifier.
 */
@FunctionalInterface
public interface Partitioner {
  /**
   * Get the partition identifier for the given query key.
   * @param partitionCount the partition count passed by executor
   * @param queryKey the query key/identifier that will be used to find which partition is the key belong to
   * @return the partition number
   */
  int getPartitionForKey(int partitionCount, String queryKey);
}
