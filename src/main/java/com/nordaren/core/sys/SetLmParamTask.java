/*
 * Runnable that sends a whole XmLedBright to the camera at system.playId. On success it makes that
 * object the cached light state and notifies LedBright listeners.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

/**
 * Sets the light parameters.
 */
class SetLmParamTask implements Runnable {
    final CameraSystem system;
    final XmLedBright param;
    final OnXmSimpleListener listener;

    SetLmParamTask(CameraSystem system, XmLedBright param, OnXmSimpleListener listener) {
        this.system = system;
        this.param = param;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("SetLmParamTask thread");
        if (!system.api.native_xmSetLmParam(system.playId, param)) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            // Stores the caller's object itself, not a copy, so later brightness or mode tasks
            // change this same object.
            system.ledBright = param;
            system.notifyCacheStateChanged(XmInfoCacheState.LedBright);
            listener.onSuc();
        }
        system.setLmParamTask = null;
    }
}
