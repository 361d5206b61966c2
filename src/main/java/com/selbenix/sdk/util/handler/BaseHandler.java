package com.selbenix.sdk.util.handler;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its target weakly, so queued messages do not keep it alive.
 */
public class BaseHandler<T> extends Handler {

    protected WeakReference<T> mRef;

    protected BaseHandler(T target, Looper looper) {
        super(looper);
        mRef = new WeakReference<T>(target);
    }

    protected BaseHandler(T target, Looper looper, Handler.Callback callback) {
        super(looper, callback);
        mRef = new WeakReference<T>(target);
    }

    /**
     * True while the referent is alive and, when it is a BaseHandlerRef, still useful.
     */
    public static boolean checkRef(WeakReference<?> ref) {
        if (ref == null) {
            return false;
        }
        Object target = ref.get();
        if (target == null) {
            return false;
        }
        return !(target instanceof BaseHandlerRef) || ((BaseHandlerRef) target).isRefUseful();
    }
}
