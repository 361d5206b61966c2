package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * After the full config is loaded, reads the value through getBrightness; errors go to the listener.
 */
class BrightnessConfigListener implements OnXmSimpleListener {
    final CameraSystem system;
    final OnXmListener<XmLedBright> listener;

    BrightnessConfigListener(CameraSystem system, OnXmListener<XmLedBright> listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void onSuc() {
        system.getBrightness(listener);
    }

    @Override
    public void onErr(XmErrInfo err) {
        listener.onErr(err);
    }
}
