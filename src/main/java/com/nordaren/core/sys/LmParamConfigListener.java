package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * After the full config is loaded, reads the value through getLmParam; errors go to the listener.
 */
class LmParamConfigListener implements OnXmSimpleListener {
    final CameraSystem system;
    final OnXmListener<XmLedBright> listener;

    LmParamConfigListener(CameraSystem system, OnXmListener<XmLedBright> listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void onSuc() {
        system.getLmParam(listener);
    }

    @Override
    public void onErr(XmErrInfo err) {
        listener.onErr(err);
    }
}
