/*
 * Runnable that asks the native API to rename the camera at system.playId and reports a false
 * return with the system's error info. Unlike the setting tasks, it updates no cache and sends no
 * cache-state notice.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

/**
 * Renames the camera; the list learns the name from the rename event.
 */
class ModifyDeviceNameTask implements Runnable {
    final CameraSystem system;
    final String newName;
    final OnXmSimpleListener listener;

    ModifyDeviceNameTask(CameraSystem system, String newName, OnXmSimpleListener listener) {
        this.system = system;
        this.newName = newName;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("ModifyDeviceNameTask thread");
        if (!system.api.native_xmModifyDevName(system.playId, newName)) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            listener.onSuc();
        }
        // Cleared after either outcome.
        system.modifyNameTask = null;
    }
}
