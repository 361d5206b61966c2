package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import java.util.List;

/**
 * After the full config is loaded, reads the value through getTfCard; errors go to the listener.
 */
class TfCardConfigListener implements OnXmSimpleListener {
    final CameraSystem system;
    final OnXmListener<List<XmTFCard>> listener;

    TfCardConfigListener(CameraSystem system, OnXmListener<List<XmTFCard>> listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void onSuc() {
        system.getTfCard(listener);
    }

    @Override
    public void onErr(XmErrInfo err) {
        listener.onErr(err);
    }
}
