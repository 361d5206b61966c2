/*
 * Removes one share, given by camera id and share id, through the native layer on a worker thread.
 * It reports success or the system's last error to the listener, then clears the system's
 * deleteShareTask slot.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

class DeleteShareDeviceTask implements Runnable {
    final int cameraId;
    final OnXmSimpleListener listener;
    final int shareId;

    final XmSystem system;

    DeleteShareDeviceTask(XmSystem xmSystem, int cameraId, int shareId, OnXmSimpleListener onXmSimpleListener) {
        this.system = xmSystem;
        this.cameraId = cameraId;
        this.shareId = shareId;
        this.listener = onXmSimpleListener;
    }

    @Override
    public void run() {
        LogUtil.logThread("xmDeleteShareDevice thread");
        if (!this.system.sysApi.native_xmDeleteShareDevice(this.cameraId, this.shareId)) {
            // The listener must be non-null, since both branches call it directly.
            this.listener.onErr(this.system.xmGetErrInfo());
        } else {
            this.system.logger.log("@xmDeleteShareDevice suc cameraid:" + this.cameraId);
            this.listener.onSuc();
        }
        this.system.deleteShareTask = null;
    }
}
