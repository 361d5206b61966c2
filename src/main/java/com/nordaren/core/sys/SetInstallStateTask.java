/*
 * Runnable that sends the mounting angle to the camera at system.playId. On success it stores the
 * same angle in allConfig and then notifies InstallState listeners, so they read the new value.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

/**
 * Sets how the camera is mounted.
 */
class SetInstallStateTask implements Runnable {
    final CameraSystem system;
    final XmInstallState state;
    final OnXmSimpleListener listener;

    SetInstallStateTask(CameraSystem system, XmInstallState state, OnXmSimpleListener listener) {
        this.system = system;
        this.state = state;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("SetInstallStateTask thread");
        // Only state.getmAngle() is sent and cached; the cache holds that int, not the
        // XmInstallState object.
        if (!system.api.native_xmSetInstallState(system.playId, state.getmAngle())) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            system.allConfig.setInstallState(state.getmAngle());
            system.notifyCacheStateChanged(XmInfoCacheState.InstallState);
            listener.onSuc();
        }
        system.setInstallStateTask = null;
    }
}
