package com.nordaren.log.handler;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that keeps only a weak reference to its owner.
 */
public class WeakMainHandler<T> extends Handler {

    private final WeakReference<T> ownerRef;

    public WeakMainHandler(T owner) {
        this(owner, Looper.getMainLooper());
    }

    public WeakMainHandler(T owner, Looper looper) {
        super(looper);
        this.ownerRef = new WeakReference<>(owner);
    }

    public T getOwner() {
        return ownerRef.get();
    }
}
