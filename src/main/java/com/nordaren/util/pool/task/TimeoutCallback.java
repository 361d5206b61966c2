package com.nordaren.util.pool.task;

/**
 * Told when a pool task did not start within its time limit; the task is then cancelled.
 */
public interface TimeoutCallback {
    void onTimeout(PoolTask task);
}
