/*
 * Callback pair through which an operation reports either a string result or a failure.
 */
package com.elnodor.activity.tcplib;

public interface TcbCallback {
    void onSuccess(String result);

    void onFail(Throwable throwable);
}
