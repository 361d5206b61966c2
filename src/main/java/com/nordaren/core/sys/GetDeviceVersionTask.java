/*
 * Queries one camera's version record from the native layer on a worker thread. It hands the
 * XmDeviceVersion, or the system's last error when the call returns null, to the listener before
 * clearing the system's deviceVersionTask slot.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

class GetDeviceVersionTask implements Runnable {
    final int cameraId;
    final OnXmListener listener;

    final XmSystem system;

    GetDeviceVersionTask(XmSystem xmSystem, int cameraId, OnXmListener onXmListener) {
        this.system = xmSystem;
        this.cameraId = cameraId;
        this.listener = onXmListener;
    }

    @Override
    public void run() {
        LogUtil.logThread("xmGetDeviceVersion thread");
        XmDeviceVersion native_xmGetDeviceVersion = this.system.sysApi.native_xmGetDeviceVersion(this.cameraId);
        if (native_xmGetDeviceVersion == null) {
            // The listener is required, since it is called on both outcomes.
            this.listener.onErr(this.system.xmGetErrInfo());
        } else {
            this.listener.onSuc(native_xmGetDeviceVersion);
        }
        this.system.deviceVersionTask = null;
    }
}
