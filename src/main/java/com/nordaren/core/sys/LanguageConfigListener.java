package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * After the full config is loaded, reads the value through getLanguageType; errors go to the listener.
 */
class LanguageConfigListener implements OnXmSimpleListener {
    final CameraSystem system;
    final OnXmListener<XmLanguage> listener;

    LanguageConfigListener(CameraSystem system, OnXmListener<XmLanguage> listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void onSuc() {
        system.getLanguageType(listener);
    }

    @Override
    public void onErr(XmErrInfo err) {
        listener.onErr(err);
    }
}
