/*
 * Reads how the camera is mounted as an Integer on a worker thread, where null means failure and
 * is reported with the last error. A value is written into allConfig and wrapped in a new
 * XmInstallState for the listener. installStateTask is cleared either way.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

/**
 * Reads how the camera is mounted and caches it.
 */
class GetInstallStateTask implements Runnable {
    final CameraSystem system;
    final OnXmListener listener;

    GetInstallStateTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("GetInstallStateTask thread");
        Integer value = system.api.native_xmGetInstallState(system.playId);
        if (value == null) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            // The raw integer is cached, not the wrapper.
            system.allConfig.setInstallState(value);
            listener.onSuc(new XmInstallState(value));
        }
        system.installStateTask = null;
    }
}
