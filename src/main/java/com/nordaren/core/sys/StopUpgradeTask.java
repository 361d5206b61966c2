/*
 * Asks the camera to stop an upgrade on a worker thread. A false native result is reported with
 * the last error info, and true calls onSuc. stopUpgradeTask is cleared on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

class StopUpgradeTask implements Runnable {

    final CameraSystem system;
    final OnXmSimpleListener listener;

    StopUpgradeTask(CameraSystem system, OnXmSimpleListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.d("xmStopUpgrade thread");
        boolean upgrade = system.api.native_xmStopUpgrade(system.playId);
        if (!upgrade) {
            XmErrInfo xmErrInfo = system.sysInterface.xmGetErrInfo();
            listener.onErr(xmErrInfo);
        } else {
            listener.onSuc();
        }

        system.stopUpgradeTask = null;
    }
}
