/*
 * Runnable that sends motion-detection parameters to the camera at system.playId. On success it
 * stores them in allConfig, notifies MotionParam listeners and then the caller; on failure the
 * cache is left as it was.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

/**
 * Sets the motion detection parameters.
 */
class SetMotionParamTask implements Runnable {
    final CameraSystem system;
    final XmMotionParam param;
    final OnXmSimpleListener listener;

    SetMotionParamTask(CameraSystem system, XmMotionParam param, OnXmSimpleListener listener) {
        this.system = system;
        this.param = param;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("SetMotionParamTask thread");
        if (!system.api.native_xmSetMotionParam(system.playId, param)) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            // Caching happens before the notice so listeners see the new parameters.
            system.allConfig.setMotionParam(param);
            system.notifyCacheStateChanged(XmInfoCacheState.MotionParam);
            listener.onSuc();
        }
        system.setMotionParamsTask = null;
    }
}
