/*
 * Builds handlers whose messages run on a newly started background looper thread, one such thread
 * for each buildup call. The two-argument buildup wraps the listener in an adapter that holds both
 * target and listener through weak references and passes each message to the listener together
 * with the current target. When the adapter returns false, Handler falls back to its own
 * handleMessage.
 */
package com.selbenix.sdk.util.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler running on its own HandlerThread.
 * @param <T>
 */
public class BaseThreadHandler<T> extends BaseHandler<T> {

    protected BaseThreadHandler(T obj, Looper looper) {
        super(obj, looper);
    }

    protected BaseThreadHandler(T target, Looper looper, Handler.Callback callback) {
        super(target, looper, callback);
        this.mRef = new WeakReference<>(target);
    }

    public static <T> BaseThreadHandler<T> buildup(T target) {
        HandlerThread handlerThread = new WorkerThread();
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        handlerThread.start();
        BaseThreadHandler<T> handler = new BaseThreadHandler<>(target, handlerThread.getLooper());
        return handler;
    }

    public static <T> BaseThreadHandler<T> buildup(T target, SafeCallback<T> listener) {
        HandlerThread handlerThread = new WorkerThread();
        handlerThread.start();
        BaseThreadHandler<T> handler = new BaseThreadHandler<>(target, handlerThread.getLooper(), new SafeCallbackAdapter<T>(target, listener));
        return handler;
    }

    private static class WorkerThread extends HandlerThread {
        public WorkerThread() {
            super("MyThreadHandler");
        }

        @Override
        public void run() {
            super.run();
        }
    }

    public interface SafeCallback<T> {
        public boolean safeHandleMessage(T target, Message msg);
    }

    private static class SafeCallbackAdapter<T> implements Handler.Callback {

        /**
         * Weak references let the target and listener be collected while the looper thread keeps
         * this adapter alive.
         */
        protected WeakReference<T> target;
        protected WeakReference<SafeCallback<T>> callbackRef;

        SafeCallbackAdapter(T target, SafeCallback<T> callback) {
            this.target = new WeakReference<T>(target);
            this.callbackRef = new WeakReference<SafeCallback<T>>(callback);
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Either reference failing BaseHandler.checkRef ends handling with false instead
                // of calling the listener.
                if (!BaseHandler.checkRef(target)) {
                    return false;
                }
                if (!BaseHandler.checkRef(this.callbackRef)) {
                    return false;
                }
                return callbackRef.get().safeHandleMessage(target.get(), msg);
            } catch (Exception e) {}
            return false;
        }

    }

}
