/*
 * Stream callbacks: one has no arguments, the other has a type and a status.
 */
package com.nordaren.core.sysInterface;

public interface OnGetDetailStreamListener {
    void onGetStream();

    void onGetDetailStream(int type, int status);
}
