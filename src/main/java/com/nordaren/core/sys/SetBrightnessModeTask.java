/*
 * Runnable that sends a new light mode to the camera at system.playId together with the cached
 * level. On success it updates the cached XmLedBright and notifies LedBright listeners before the
 * caller's listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

/**
 * Sets the light mode and keeps the current level.
 */
class SetBrightnessModeTask implements Runnable {
    final CameraSystem system;
    final int mode;
    final OnXmSimpleListener listener;

    SetBrightnessModeTask(CameraSystem system, int mode, OnXmSimpleListener listener) {
        this.system = system;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("SetBrightnessModeTask thread");
        // With no cached ledBright the level sent is 0. With a cached level of 40 and mode 2, the
        // call gets mode 2 and level 40.
        if (!system.api.native_xmCtrlBright(system.playId, mode, system.ledBright == null ? 0 : system.ledBright.getBright())) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            if (system.ledBright != null) system.ledBright.setMode(mode);
            system.notifyCacheStateChanged(XmInfoCacheState.LedBright);
            listener.onSuc();
        }
        system.setBrightnessModeTask = null;
    }
}
