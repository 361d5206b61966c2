/*
 * Deletes a device, identified by camera id and uuid, through the native layer on a worker thread
 * and reports the result to the listener. On success it also drops the camera's info and talk
 * managers held by the system, and in either case it clears the deleteDeviceTask slot.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.common.log.LogPrinter;
import com.nordaren.log.LogUtil;

class DeleteDeviceTask implements Runnable {
    final int cameraId;
    final OnXmSimpleListener listener;
    final String uuid;

    final XmSystem system;

    DeleteDeviceTask(XmSystem xmSystem, int cameraId, String uuid, OnXmSimpleListener onXmSimpleListener) {
        this.system = xmSystem;
        this.cameraId = cameraId;
        this.uuid = uuid;
        this.listener = onXmSimpleListener;
    }

    @Override
    public void run() {
        LogUtil.logThread("xmDeleteDevice thread");
        LogPrinter.debug("AAAAAEEEEE", "xmDeleteDevice thread   mCameraid:" + this.cameraId + ",uuid:" + this.uuid);
        boolean native_xmDeleteDevice = this.system.sysApi.native_xmDeleteDevice(this.cameraId, this.uuid);
        LogPrinter.debug("AAAAAEEEEE", "xmDeleteDevice thread  done ");
        if (!native_xmDeleteDevice) {
            // The listener is invoked directly on both outcomes, so one must be supplied.
            this.listener.onErr(this.system.xmGetErrInfo());
        } else {
            this.listener.onSuc();
            // Boxed to Integer so the entry is removed by value and not by position.
            this.system.infoManagers.remove(Integer.valueOf(this.cameraId));
            this.system.talkManagers.remove(Integer.valueOf(this.cameraId));
        }
        this.system.deleteDeviceTask = null;
    }
}
