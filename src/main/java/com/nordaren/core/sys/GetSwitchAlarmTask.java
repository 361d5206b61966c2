/*
 * Reads the switch alarm state from the camera on a worker thread. On success it writes the value
 * into the same allConfig alarm switch entry that GetAlarmSwitchTask fills, then signals an
 * AlarmSwitch cache change, then calls the listener. switchAlarmTask is cleared on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

class GetSwitchAlarmTask implements Runnable {

    final CameraSystem system;
    final OnXmListener listener;

    GetSwitchAlarmTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.d("xmGetSwitchAlarmState thread");
        XmAlarmInfo xmAlarmInfo = system.api.native_xmGetSwitchAlarm(system.playId);
        if (xmAlarmInfo == null) {
            XmErrInfo xmErrInfo = system.sysInterface.xmGetErrInfo();
            listener.onErr(xmErrInfo);
        } else {
            system.allConfig.setAlarmSwitch(xmAlarmInfo);
            // The change is signalled only after the cache write, so anything reacting to
            // AlarmSwitch reads the new value.
            system.notifyCacheStateChanged(XmInfoCacheState.AlarmSwitch);
            listener.onSuc(xmAlarmInfo);
        }

        system.switchAlarmTask = null;
    }
}
