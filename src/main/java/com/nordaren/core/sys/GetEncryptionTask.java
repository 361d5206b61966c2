/*
 * Reads the camera's encryption settings on a worker thread and logs the result. On success the
 * settings are cached in allConfig before the listener gets them. A null result is reported with
 * the last native error info. encryptionTask is cleared on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

class GetEncryptionTask implements Runnable {

    final CameraSystem system;
    final OnXmListener listener;

    GetEncryptionTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        XmEncryption encryption = system.api.native_ipc_getEncryption(system.playId);
        system.logger.log("@native_ipc_getEncryption XmEncryption:{}", encryption);
        if (encryption == null) {
            XmErrInfo xmErrInfo = system.sysInterface.xmGetErrInfo();
            listener.onErr(xmErrInfo);
        } else {
            system.allConfig.setEncryption(encryption);
            listener.onSuc(encryption);
        }

        system.encryptionTask = null;
    }
}
