/*
 * Runnable that sends a new light level to the camera at system.playId together with the cached
 * mode. On success it updates the cached XmLedBright and notifies LedBright listeners before the
 * caller's listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

/**
 * Sets the light level and keeps the current mode.
 */
class SetBrightnessTask implements Runnable {
    final CameraSystem system;
    final int brightness;
    final OnXmSimpleListener listener;

    SetBrightnessTask(CameraSystem system, int brightness, OnXmSimpleListener listener) {
        this.system = system;
        this.brightness = brightness;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("SetBrightnessTask thread");
        // With no cached ledBright the mode sent is 0, and on success nothing is cached because
        // there is no object to update.
        if (!system.api.native_xmCtrlBright(system.playId, system.ledBright == null ? 0 : system.ledBright.getMode(), brightness)) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            if (system.ledBright != null) system.ledBright.setBright(brightness);
            system.notifyCacheStateChanged(XmInfoCacheState.LedBright);
            listener.onSuc();
        }
        system.setBrightnessTask = null;
    }
}
