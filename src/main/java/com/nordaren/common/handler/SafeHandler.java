/*
 * Runs messages on a background thread of its own and passes each to a callback together with its
 * owner, for as long as the owner has not been garbage collected.
 */
package com.nordaren.common.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler on its own thread that passes messages to a callback while its owner is alive.
 */
public class SafeHandler<T> extends Handler {

    public interface TaskCallback<T> {
        boolean handleTask(T owner, Message msg);
    }

    /**
     * Held weakly so that pending messages do not keep the owner reachable.
     */
    private final WeakReference<T> ownerRef;
    private final TaskCallback<T> callback;

    private SafeHandler(Looper looper, T owner, TaskCallback<T> callback) {
        super(looper);
        this.ownerRef = new WeakReference<>(owner);
        this.callback = callback;
    }

    public static <T> SafeHandler<T> create(T owner, TaskCallback<T> callback) {
        // Every create call starts a new HandlerThread named after the owner's class.
        HandlerThread thread = new HandlerThread("SafeHandler-" + owner.getClass().getSimpleName());
        thread.start();
        return new SafeHandler<>(thread.getLooper(), owner, callback);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = ownerRef.get();
        // Messages that arrive after the owner is collected are dropped, and the boolean that
        // handleTask returns is ignored.
        if (owner != null && callback != null) {
            callback.handleTask(owner, msg);
        }
    }
}
