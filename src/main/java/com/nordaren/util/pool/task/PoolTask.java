package com.nordaren.util.pool.task;

/**
 * A task handed to the SDK's worker pool.
 */
public interface PoolTask {
    boolean isDone();

    boolean cancel(boolean mayInterrupt);
}
