/*
 * Writes a switch alarm setting to the camera on a worker thread. On success it stores the same
 * object in the allConfig alarm switch entry, signals an AlarmSwitch cache change and calls onSuc.
 * On failure it reports the last native error info. setSwitchAlarmTask is cleared on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

class SetSwitchAlarmTask implements Runnable {

    final CameraSystem system;
    final XmAlarmInfo alarmInfo;
    final OnXmSimpleListener listener;

    SetSwitchAlarmTask(CameraSystem system, XmAlarmInfo info, OnXmSimpleListener listener) {
        this.system = system;
        alarmInfo = info;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.d("xmSetSwitchAlarmState thread");
        boolean set = system.api.native_xmSetSwitchAlarm(system.playId, alarmInfo);
        if (!set) {
            XmErrInfo xmErrInfo = system.sysInterface.xmGetErrInfo();
            listener.onErr(xmErrInfo);
        } else {
            // Caching only after a successful write keeps allConfig matching what the camera
            // accepted; the cache signal then follows the write.
            system.allConfig.setAlarmSwitch(alarmInfo);
            system.notifyCacheStateChanged(XmInfoCacheState.AlarmSwitch);
            listener.onSuc();
        }

        system.setSwitchAlarmTask = null;
    }
}
