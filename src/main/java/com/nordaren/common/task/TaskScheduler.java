/*
 * Runs jobs on three executors: a pool of up to eight daemon threads, a single thread that keeps
 * jobs in order, and two threads shared by server jobs and timeout checks. Each job is wrapped in
 * an AsyncTask, a FutureTask that records when it starts, can carry one follow-up job that goes to
 * the pool when it finishes, and reports failures to an optional log callback.
 */
package com.nordaren.common.task;

import com.nordaren.util.pool.task.PoolTask;
import com.nordaren.util.pool.task.TimeoutCallback;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Worker threads of the SDK. Listeners of the submitted jobs are called on these threads.
 */
public class TaskScheduler {

    public interface LogCallback {
        void onLog(String msg);
    }

    public interface TimeoutListener {
        void onTimeout(TaskHandle task);
    }

    public interface Task extends PoolTask {
        /**
         * Runs r after this task; returns null when this task is already done.
         */
        AsyncTask then(Runnable r);
    }

    public interface TaskHandle extends Task {
    }

    public static class AsyncTask extends FutureTask<Void> implements TaskHandle {
        /**
         * Set when run begins; the timeout check reads it from a scheduler thread, hence volatile.
         */
        private volatile boolean started = false;
        /**
         * At most one follow-up, guarded by this task's monitor.
         */
        private AsyncTask next;

        AsyncTask(Runnable r) {
            super(r, null);
        }

        @Override
        public void run() {
            started = true;
            try {
                super.run();
            } finally {
                // Taking and clearing next under the lock pairs with then, which refuses
                // follow-ups once the task is done, so an accepted follow-up is always seen here.
                AsyncTask n;
                synchronized (this) {
                    n = next;
                    next = null;
                }
                // The follow-up always goes to the pool, whichever executor ran this task, and
                // only if it has not been cancelled.
                if (n != null && !n.isCancelled()) {
                    THREAD_POOL_EXECUTOR.execute(n);
                }
            }
        }

        @Override
        protected void done() {
            try {
                // FutureTask calls done on completion; get rethrows the job's exception wrapped,
                // and its cause is what gets logged.
                super.get();
            } catch (CancellationException e) {
                // cancelled tasks report nothing
            } catch (Exception e) {
                log("task failed: " + e.getCause());
                if (e.getCause() != null) e.getCause().printStackTrace();
            }
        }

        @Override
        public AsyncTask then(Runnable r) {
            synchronized (this) {
                // Also returns null when a follow-up is already attached, so each task holds one
                // link; call then on the returned task to extend the chain.
                if (isDone() || next != null) {
                    return null;
                }
                next = new AsyncTask(r);
                return next;
            }
        }

        @Override
        public Void get() {
            try {
                // Any failure, cancellation or interruption becomes null.
                return super.get();
            } catch (Exception e) {
                return null;
            }
        }
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    /**
     * Eight core threads with an unbounded queue: the pool never grows past eight, extra jobs
     * wait, and idle threads end after 30 seconds because core timeout is allowed below.
     */
    public static final ExecutorService THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(8, 8, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), factory("xm-pool"));
    private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(factory("xm-serial"));
    /**
     * Its two threads run both schedule jobs and the timeout checks.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(2, factory("xm-schedule"));

    static {
        ((ThreadPoolExecutor) THREAD_POOL_EXECUTOR).allowCoreThreadTimeOut(true);
    }

    private static volatile LogCallback logCallback;

    public static void setLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    static void log(String msg) {
        // Read once, so a concurrent setLogCallback(null) cannot clear it between the test and the
        // call.
        LogCallback cb = logCallback;
        if (cb != null) cb.onLog("TaskScheduler " + msg);
    }

    public static AsyncTask submit(Runnable r) {
        AsyncTask task = new AsyncTask(r);
        THREAD_POOL_EXECUTOR.execute(task);
        return task;
    }

    public static AsyncTask execute(Runnable r) {
        return submit(r);
    }

    /**
     * Runs jobs one after another in the order given.
     */
    public static AsyncTask executeSerial(Runnable r) {
        AsyncTask task = new AsyncTask(r);
        SERIAL_EXECUTOR.execute(task);
        return task;
    }

    /**
     * For jobs that talk to the servers: they run beside, not behind, the pool's jobs.
     */
    public static AsyncTask schedule(Runnable r) {
        AsyncTask task = new AsyncTask(r);
        // Runs at once on the scheduler threads, so a backlog in the pool does not delay it.
        SCHEDULER.execute(task);
        return task;
    }

    /**
     * A job that has not started after seconds is cancelled and the callback is told.
     */
    public static AsyncTask executeWithTimeout(Runnable r, final TimeoutCallback callback, int seconds) {
        final AsyncTask task = submit(r);
        SCHEDULER.schedule(() -> {
            // cancel(false) never interrupts, so a job that has already started is left alone and
            // the callback is not told; with seconds = 5 and all eight pool threads busy for
            // longer, the job is cancelled at 5 s and never runs.
            if (!task.started && task.cancel(false)) {
                log("task timeout " + seconds + "s");
                callback.onTimeout(task);
            }
        }, seconds, TimeUnit.SECONDS);
        return task;
    }

    public static AsyncTask executeWithTimeout(Runnable r, final TimeoutListener listener, int seconds) {
        // The cast holds because the timer hands this adapter the AsyncTask itself.
        return executeWithTimeout(r, (TimeoutCallback) task -> listener.onTimeout((TaskHandle) task), seconds);
    }
}
