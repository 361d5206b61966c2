package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * After the full config is loaded, reads the value through getMotionParams; errors go to the listener.
 */
class MotionParamConfigListener implements OnXmSimpleListener {
    final CameraSystem system;
    final OnXmListener<XmMotionParam> listener;

    MotionParamConfigListener(CameraSystem system, OnXmListener<XmMotionParam> listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void onSuc() {
        system.getMotionParams(listener);
    }

    @Override
    public void onErr(XmErrInfo err) {
        listener.onErr(err);
    }
}
