/*
 * Turns the camera's cloud state on or off and reports the outcome to the listener when one is
 * given; nothing is cached and no task slot is cleared.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;

class SetCloudStateTask implements Runnable {

    final CameraSystem system;
    final boolean enabled;
    final OnXmSimpleListener listener;

    SetCloudStateTask(CameraSystem system, boolean enabled, OnXmSimpleListener listener) {
        this.system = system;
        this.enabled = enabled;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (system.api.native_xmSetCloudState(system.playId, enabled)) {
            if (listener != null) {
                listener.onSuc();
            }
        } else {
            if (listener != null) {
                listener.onErr(system.sysInterface.xmGetErrInfo());
            }
        }
    }
}
