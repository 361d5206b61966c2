package com.nordaren.log.timer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Fires onTick every period while repeating, or onTick then onFinish once. Callbacks run on the
 * timer's own thread.
 */
public abstract class CountdownTimer {

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "xm-timer");
        t.setDaemon(true);
        return t;
    });

    /**
     * With autoReset a start while running restarts the period; otherwise it is ignored.
     */
    private final boolean autoReset;
    private ScheduledFuture<?> future;

    public CountdownTimer(boolean autoReset) {
        this.autoReset = autoReset;
    }

    public void onTick() {
    }

    public void onFinish() {
    }

    public synchronized void start(long periodMs, boolean repeat) {
        if (future != null && !future.isDone()) {
            if (!autoReset) {
                return;
            }
            future.cancel(false);
        }
        if (repeat) {
            future = TIMER.scheduleAtFixedRate(this::onTick, periodMs, periodMs, TimeUnit.MILLISECONDS);
        } else {
            future = TIMER.schedule(() -> {
                onTick();
                onFinish();
            }, periodMs, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void cancel() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }
}
