package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * After the full config is loaded, reads the value through getTimezoneType; errors go to the listener.
 */
class TimezoneConfigListener implements OnXmSimpleListener {
    final CameraSystem system;
    final OnXmListener<XmTimezone> listener;

    TimezoneConfigListener(CameraSystem system, OnXmListener<XmTimezone> listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void onSuc() {
        system.getTimezoneType(listener);
    }

    @Override
    public void onErr(XmErrInfo err) {
        listener.onErr(err);
    }
}
