/*
 * Starts a remote recording file lookup for one camera and time range by first querying the camera
 * version through its info manager. CameraVersionListener then runs the file query and reports to
 * this task's listener.
 */
package com.nordaren.core.sys;

import android.text.format.Time;

import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

class GetRemoteDeviceListTask implements Runnable {
    final int cameraId;
    final Time endTime;
    final OnXmListener listener;
    final Time startTime;

    final XmSystem system;

    GetRemoteDeviceListTask(XmSystem xmSystem, int cameraId, Time startTime, Time endTime, OnXmListener onXmListener) {
        this.system = xmSystem;
        this.cameraId = cameraId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.listener = onXmListener;
    }

    @Override
    public void run() {
        LogUtil.logThread("xmGetRemoteDeviceListFromNet thread");
        this.system.xmGetInfoManager(cameraId).xmGetCameraVersion(new CameraVersionListener(this));
        // Cleared right after xmGetCameraVersion returns, while the file query itself happens in
        // the callback.
        this.system.remoteFileTask = null;
    }
}
