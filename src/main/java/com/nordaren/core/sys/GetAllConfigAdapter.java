/*
 * Chains the all-config step to the encryption fetch: success calls system.getEncryptionInfo with
 * the same listener, so the listener's success comes from that later step, while an error is
 * forwarded and its code logged.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.common.log.LogPrinter;

class GetAllConfigAdapter implements OnXmSimpleListener {

    final CameraSystem system;
    final OnXmListener listener;

    GetAllConfigAdapter(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        listener.onErr(xmErrInfo);
        LogPrinter.e("AllConfig", "==xmGetAllConfigInfo:" + xmErrInfo.errCode);
    }

    @Override
    public void onSuc() {
        system.getEncryptionInfo(listener);
    }
}
