/*
 * Follows an earlier operation with a breath light query: both success and error call
 * system.getBreathLightState with the wrapped listener, so the listener hears only that query's
 * outcome.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class ForwardSuccessAdapter implements OnXmSimpleListener {

    final CameraSystem system;
    final OnXmListener listener;

    ForwardSuccessAdapter(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        system.getBreathLightState(listener);
    }

    @Override
    public void onSuc() {
        system.getBreathLightState(listener);
    }
}
