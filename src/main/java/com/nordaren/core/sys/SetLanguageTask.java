/*
 * Runnable that sends the language type to the camera at system.playId. On success it stores that
 * type in allConfig and then notifies Language listeners, so they read the new value before the
 * caller's listener runs.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

/**
 * Sets the camera's prompt language.
 */
class SetLanguageTask implements Runnable {
    final CameraSystem system;
    final XmLanguage language;
    final OnXmSimpleListener listener;

    SetLanguageTask(CameraSystem system, XmLanguage language, OnXmSimpleListener listener) {
        this.system = system;
        this.language = language;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("SetLanguageTask thread");
        // Only language.getLanguageType() is sent and cached; the XmLanguage object itself is not
        // kept.
        if (!system.api.native_xmSetLangType(system.playId, language.getLanguageType())) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            system.allConfig.setLanguageType(language.getLanguageType());
            system.notifyCacheStateChanged(XmInfoCacheState.Language);
            listener.onSuc();
        }
        system.setLanguageTask = null;
    }
}
