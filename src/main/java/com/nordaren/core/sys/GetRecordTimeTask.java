/*
 * Reads the daily recording window through native_xmGetRecrrdTime on a worker thread. Null is
 * reported with the system's last error; otherwise the value goes to onSuc. recordTimeTask is
 * cleared on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

/**
 * Reads the daily recording window; it is not cached.
 */
class GetRecordTimeTask implements Runnable {
    final CameraSystem system;
    final OnXmListener listener;

    GetRecordTimeTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("GetRecordTimeTask thread");
        XmRecordTime value = system.api.native_xmGetRecrrdTime(system.playId);
        if (value == null) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            // Nothing is written to allConfig, so each request goes to the camera again.
            listener.onSuc(value);
        }
        system.recordTimeTask = null;
    }
}
