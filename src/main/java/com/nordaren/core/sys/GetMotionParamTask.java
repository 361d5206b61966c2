/*
 * Reads the motion detection parameters on a worker thread. Null is reported with the last error;
 * otherwise the object is stored in allConfig and then passed to onSuc. motionParamsTask is
 * cleared on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

/**
 * Reads the motion detection parameters and caches them.
 */
class GetMotionParamTask implements Runnable {
    final CameraSystem system;
    final OnXmListener listener;

    GetMotionParamTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("GetMotionParamTask thread");
        XmMotionParam value = system.api.native_xmGetMotionParam(system.playId);
        if (value == null) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            // The cache holds the same object the listener receives.
            system.allConfig.setMotionParam(value);
            listener.onSuc(value);
        }
        system.motionParamsTask = null;
    }
}
