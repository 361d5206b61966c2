/*
 * Reads the camera's time zone on a worker thread. Null is reported with the system's last error;
 * otherwise the zone index is cached and the full XmTimezone goes to onSuc. timezoneTask is
 * cleared on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

/**
 * Reads the camera's time zone and caches its index.
 */
class GetTimezoneTask implements Runnable {
    final CameraSystem system;
    final OnXmListener listener;

    GetTimezoneTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("GetTimezoneTask thread");
        XmTimezone value = system.api.native_xmGetZonetype(system.playId);
        if (value == null) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            // Only the index from getZoneType is cached.
            system.allConfig.setZoneType(value.getZoneType());
            listener.onSuc(value);
        }
        system.timezoneTask = null;
    }
}
