package com.calviza.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs doInTask once after a delay, or every period, on the main thread, or on a timer thread of
 * its own when made with inBackground.
 */
public abstract class XmTimer {
    private final Handler handler;
    private boolean started;
    private long period;
    private boolean repeat;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            synchronized (XmTimer.this) {
                if (!started)
                    return;
                if (repeat)
                    handler.postDelayed(this, period);
                else
                    started = false;
            }
            doInTask();
        }
    };

    public XmTimer(boolean inBackground) {
        Looper looper;
        if (inBackground) {
            HandlerThread thread = new HandlerThread("XmTimer");
            thread.start();
            looper = thread.getLooper();
        } else {
            looper = Looper.getMainLooper();
        }
        handler = new Handler(looper);
    }

    public abstract void doInTask();

    public void start(long delay) {
        start(delay, false);
    }

    /** Starts afresh: a timer already started is stopped first. */
    public synchronized void start(long period, boolean repeat) {
        stopIfStarted();
        this.period = period;
        this.repeat = repeat;
        started = true;
        handler.postDelayed(task, period);
    }

    public synchronized void stopIfStarted() {
        if (started) {
            handler.removeCallbacks(task);
            started = false;
        }
    }
}
