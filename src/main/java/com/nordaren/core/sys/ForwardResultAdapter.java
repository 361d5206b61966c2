/*
 * Runs a re-read after an earlier operation whether or not it succeeded: both callbacks call
 * system.getAlarmSwitchState with the wrapped listener, and the incoming error info is dropped.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class ForwardResultAdapter implements OnXmSimpleListener {

    final CameraSystem system;
    final OnXmListener listener;

    ForwardResultAdapter(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void onErr(XmErrInfo errInfo) {
        system.getAlarmSwitchState(listener);
    }

    @Override
    public void onSuc() {
        system.getAlarmSwitchState(listener);
    }
}
