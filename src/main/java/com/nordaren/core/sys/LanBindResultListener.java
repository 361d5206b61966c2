/*
 * Receives the result of LinkManager.startLanBind for a LanBindWorker. A success only prints the
 * bind info. An error is logged and forwarded to the worker's uuidHandler together with the
 * worker's lanKey.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.common.log.LogPrinter;

class LanBindResultListener implements OnXmListener {
    final LanBindWorker worker;

    LanBindResultListener(LanBindWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onSuc(Object o) {
        // The cast expects the XmLanBindInfo payload declared by startLanBind's
        // OnXmListener<XmLanBindInfo>; any other type would throw ClassCastException.
        onLanBindSuccess((XmLanBindInfo) o);
    }

    @Override
    public void onErr(XmErrInfo errInfo) {
        LogPrinter.print("StartBindLan", "===== onErr:" + errInfo.toString());
        worker.logger.log("@xmStartBindLanIpc onErr errcode:{}", errInfo.errCode);
        worker.uuidHandler.onError(worker.lanKey, errInfo);
    }

    public void onLanBindSuccess(XmLanBindInfo xmLanBindInfo) {
        LogPrinter.print("StartBindLan", "===== onSuc:" + xmLanBindInfo);
    }
}
