/*
 * Reads the prompt language on a worker thread. Null is reported with the system's last error;
 * otherwise the language type goes into allConfig and the full XmLanguage goes to onSuc.
 * languageTask is cleared on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

/**
 * Reads the camera's prompt language and caches it.
 */
class GetLanguageTask implements Runnable {
    final CameraSystem system;
    final OnXmListener listener;

    GetLanguageTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("GetLanguageTask thread");
        XmLanguage value = system.api.native_xmGetLangType(system.playId);
        if (value == null) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            // Only the type number is cached, not the whole object.
            system.allConfig.setLanguageType(value.getLanguageType());
            listener.onSuc(value);
        }
        system.languageTask = null;
    }
}
