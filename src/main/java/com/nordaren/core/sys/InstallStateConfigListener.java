package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * After the full config is loaded, reads the value through getInstallState; errors go to the listener.
 */
class InstallStateConfigListener implements OnXmSimpleListener {
    final CameraSystem system;
    final OnXmListener<XmInstallState> listener;

    InstallStateConfigListener(CameraSystem system, OnXmListener<XmInstallState> listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void onSuc() {
        system.getInstallState(listener);
    }

    @Override
    public void onErr(XmErrInfo err) {
        listener.onErr(err);
    }
}
