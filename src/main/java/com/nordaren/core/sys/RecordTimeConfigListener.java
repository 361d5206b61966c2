package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * After the full config is loaded, reads the value through getRecordTime; errors go to the listener.
 */
class RecordTimeConfigListener implements OnXmSimpleListener {
    final CameraSystem system;
    final OnXmListener<XmRecordTime> listener;

    RecordTimeConfigListener(CameraSystem system, OnXmListener<XmRecordTime> listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void onSuc() {
        system.getRecordTime(listener);
    }

    @Override
    public void onErr(XmErrInfo err) {
        listener.onErr(err);
    }
}
