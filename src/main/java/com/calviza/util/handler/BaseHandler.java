package com.calviza.util.handler;

import android.os.Looper;

/** The SDK's weakly holding Handler, on the main thread, for the camera screens and services. */
public class BaseHandler<T> extends com.selbenix.sdk.util.handler.BaseHandler<T> {

    public BaseHandler(T owner) {
        super(owner, Looper.getMainLooper());
    }
}
