/*
 * Runnable that asks the native API to start an upgrade of the camera at system.playId from the
 * file at path, reporting a false return with the system's error info.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

/**
 * Starts a firmware upgrade from the file at path.
 */
class StartUpgradeTask implements Runnable {
    final CameraSystem system;
    final String path;
    final OnXmSimpleListener listener;

    StartUpgradeTask(CameraSystem system, String path, OnXmSimpleListener listener) {
        this.system = system;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("StartUpgradeTask thread");
        if (!system.api.native_xmStartUpgrade(system.playId, path)) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            // Success means only that the native call returned true; no cache is touched.
            listener.onSuc();
        }
        system.upgradeTask = null;
    }
}
