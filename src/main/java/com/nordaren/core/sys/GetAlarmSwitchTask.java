/*
 * Reads the alarm switch state from the camera on a worker thread. A null native result is
 * reported through onErr with the system's last error info. Otherwise the value is cached in
 * allConfig before the listener gets it, so a listener that reads the cache sees the new value.
 * alarmSwitchTask is cleared on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

class GetAlarmSwitchTask implements Runnable {

    final CameraSystem system;
    final OnXmListener listener;

    GetAlarmSwitchTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.d("xmGetAlarmSwitchState thread");
        XmAlarmInfo alarmSwitch = system.api.native_xmGetAlarmSwitch(system.playId);
        if (alarmSwitch == null) {
            XmErrInfo xmErrInfo = system.sysInterface.xmGetErrInfo();
            listener.onErr(xmErrInfo);
        } else {
            system.allConfig.setAlarmSwitch(alarmSwitch);
            listener.onSuc(alarmSwitch);
        }

        system.alarmSwitchTask = null;
    }
}
