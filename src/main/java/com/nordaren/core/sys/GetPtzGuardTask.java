/*
 * Reads the PTZ guard settings from the camera on a worker thread. On success the info goes
 * straight to the listener. On failure the error code is logged and the error info is forwarded.
 * Nothing is cached in allConfig, and ptzGuardTask is cleared on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.sysInterface.OnXmListener;

class GetPtzGuardTask implements Runnable {

    final CameraSystem system;
    final OnXmListener listener;

    GetPtzGuardTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        XmIpcGuardInfo xmIpcGuardInfo = system.api.native_xmGetPtzGuardInfo(system.playId);
        if (xmIpcGuardInfo != null) {
            system.logger.log("@native_xmSetPtzGuard success ");
            listener.onSuc(xmIpcGuardInfo);
        } else {
            XmErrInfo xmErrInfo = system.sysInterface.xmGetErrInfo();
            system.logger.log("@native_xmSetPtzGuard error errinfo:{}", xmErrInfo.errCode);
            listener.onErr(xmErrInfo);
        }

        system.ptzGuardTask = null;
    }
}
