/*
 * Writes PTZ guard settings to the camera on a worker thread. A failure logs the error code and
 * forwards the error info, and a success is logged before onSuc. Nothing is cached, and
 * setPtzGuardTask is cleared on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSetIpcGurad;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class SetPtzGuardTask implements Runnable {

    final CameraSystem system;
    final XmSetIpcGurad guard;
    final OnXmSimpleListener listener;

    SetPtzGuardTask(CameraSystem system, XmSetIpcGurad guard, OnXmSimpleListener listener) {
        this.system = system;
        this.guard = guard;
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean set = system.api.native_xmSetPtzGuard(system.playId, guard);
        if (!set) {
            XmErrInfo xmErrInfo = system.sysInterface.xmGetErrInfo();
            system.logger.log("@native_xmSetPtzGuard error errinfo:{}", xmErrInfo.errCode);
            listener.onErr(xmErrInfo);
        } else {
            system.logger.log("@native_xmSetPtzGuard success ");
            listener.onSuc();
        }

        system.setPtzGuardTask = null;
    }
}
