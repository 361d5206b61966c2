/*
 * Runnable that fetches the Wi-Fi state of the camera at system.playId through the native API. A
 * null result is reported with the system's last error info. Otherwise the value is cached in
 * allConfig before the listener hears of it.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

/**
 * Reads the camera's Wi-Fi state and caches it.
 */
class GetWifiTask implements Runnable {
    final CameraSystem system;
    final OnXmListener listener;

    GetWifiTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("GetWifiTask thread");
        XmWifi value = system.api.native_xmGetWifi(system.playId);
        if (value == null) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            system.allConfig.setWifi(value);
            listener.onSuc(value);
        }
        // Cleared on both paths, after the listener returns.
        system.wifiTask = null;
    }
}
