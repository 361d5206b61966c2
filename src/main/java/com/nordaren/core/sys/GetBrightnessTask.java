/*
 * Reads the light brightness for the session's playId on a worker thread. A null result is
 * reported with the system's last error; otherwise the value is stored in ledBright before onSuc
 * receives it. brightnessTask is cleared on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

/**
 * Reads the light brightness and caches it.
 */
class GetBrightnessTask implements Runnable {
    final CameraSystem system;
    final OnXmListener listener;

    GetBrightnessTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("GetBrightnessTask thread");
        XmLedBright value = system.api.native_xmGetBrightness(system.playId);
        if (value == null) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            // GetLmParamTask writes the same field, so whichever read finishes last is the one
            // kept.
            system.ledBright = value;
            listener.onSuc(value);
        }
        system.brightnessTask = null;
    }
}
