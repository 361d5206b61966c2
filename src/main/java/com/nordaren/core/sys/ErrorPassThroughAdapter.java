/*
 * Chains a simple success/error callback into a follow-up read: an error goes straight to the
 * wrapped listener, while success calls system.getFollowAlarmState with that same listener, which
 * then gets the final result.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class ErrorPassThroughAdapter implements OnXmSimpleListener {

    final CameraSystem system;
    final OnXmListener listener;

    ErrorPassThroughAdapter(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        listener.onErr(xmErrInfo);
    }

    @Override
    public void onSuc() {
        system.getFollowAlarmState(listener);
    }
}
