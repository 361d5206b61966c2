/*
 * Reads the light parameters on a worker thread. A null result is reported with the system's last
 * error; otherwise the value replaces ledBright and is passed to onSuc. lmParamTask is cleared on
 * both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

/**
 * Reads the light parameters (with values) and caches them.
 */
class GetLmParamTask implements Runnable {
    final CameraSystem system;
    final OnXmListener listener;

    GetLmParamTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("GetLmParamTask thread");
        XmLedBright value = system.api.native_xmGetLmParam(system.playId);
        if (value == null) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            // Same field as GetBrightnessTask, so the later of the two reads is kept.
            system.ledBright = value;
            listener.onSuc(value);
        }
        system.lmParamTask = null;
    }
}
