/*
 * Runnable that sends the zone type to the camera at system.playId. On success it stores the type
 * in allConfig and notifies Timezone listeners before the caller's listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

/**
 * Sets the camera's time zone, with the phone's time.
 */
class SetTimezoneTask implements Runnable {
    final CameraSystem system;
    final XmTimezone timezone;
    final OnXmSimpleListener listener;

    SetTimezoneTask(CameraSystem system, XmTimezone timezone, OnXmSimpleListener listener) {
        this.system = system;
        this.timezone = timezone;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("SetTimezoneTask thread");
        // The phone clock goes as whole seconds since the epoch; integer division drops the
        // remainder, so 12,345,678 ms becomes 12,345 s.
        if (!system.api.native_xmSetZonetype(system.playId, timezone.getZoneType(), System.currentTimeMillis() / 1000)) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            system.allConfig.setZoneType(timezone.getZoneType());
            system.notifyCacheStateChanged(XmInfoCacheState.Timezone);
            listener.onSuc();
        }
        system.setTimezoneTask = null;
    }
}
