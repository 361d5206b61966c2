/*
 * Turns the end of an earlier operation into a refresh: on success and on error alike it calls
 * system.getSwitchAlarmState with the wrapped listener, so that listener never sees the first
 * step's error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class ForwardNotifyAdapter implements OnXmSimpleListener {

    final CameraSystem system;
    final OnXmListener listener;

    ForwardNotifyAdapter(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        system.getSwitchAlarmState(listener);
    }

    @Override
    public void onSuc() {
        system.getSwitchAlarmState(listener);
    }
}
