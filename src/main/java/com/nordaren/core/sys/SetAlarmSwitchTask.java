/*
 * Writes an alarm switch setting to the camera on a worker thread. On success it caches the same
 * object in allConfig, signals an AlarmSwitch cache change and calls onSuc. On failure it reports
 * the last native error info. setAlarmSwitchTask is cleared on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

class SetAlarmSwitchTask implements Runnable {

    final CameraSystem system;
    final XmAlarmInfo alarmInfo;
    final OnXmSimpleListener listener;

    SetAlarmSwitchTask(CameraSystem system, XmAlarmInfo info, OnXmSimpleListener listener) {
        this.system = system;
        alarmInfo = info;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.d("xmSetAlarmSwitchState thread");
        boolean set = system.api.native_xmSetAlarmSwitch(system.playId, alarmInfo);
        if (!set) {
            XmErrInfo xmErrInfo = system.sysInterface.xmGetErrInfo();
            listener.onErr(xmErrInfo);
        } else {
            // The cache is updated only after the camera accepts the write, so a rejected set
            // leaves the previous value in allConfig.
            system.allConfig.setAlarmSwitch(alarmInfo);
            system.notifyCacheStateChanged(XmInfoCacheState.AlarmSwitch);
            listener.onSuc();
        }

        system.setAlarmSwitchTask = null;
    }
}
