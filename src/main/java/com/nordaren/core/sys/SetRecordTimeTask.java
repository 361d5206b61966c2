/*
 * Runnable that sends the recording window to the camera at system.playId and reports the result
 * to the listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

/**
 * Sets the daily recording window.
 */
class SetRecordTimeTask implements Runnable {
    final CameraSystem system;
    final XmRecordTime recordTime;
    final OnXmSimpleListener listener;

    SetRecordTimeTask(CameraSystem system, XmRecordTime recordTime, OnXmSimpleListener listener) {
        this.system = system;
        this.recordTime = recordTime;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("SetRecordTimeTask thread");
        if (!system.api.native_xmSetRecrrdTime(system.playId, recordTime)) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            // Unlike the other setting tasks, success caches nothing and sends no cache-state
            // notice, so any cached record time stays as it was.
            listener.onSuc();
        }
        system.setRecordTimeTask = null;
    }
}
