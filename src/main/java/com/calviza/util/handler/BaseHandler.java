package com.calviza.util.handler;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/** A main-thread Handler that holds its owner only weakly, so it doesn't keep it alive. */
public class BaseHandler<T> extends Handler {
    protected final WeakReference<T> mRef;

    public BaseHandler(T owner) {
        super(Looper.getMainLooper());
        mRef = new WeakReference<T>(owner);
    }
}
