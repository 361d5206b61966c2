/*
 * Handles the UUID search by ssid started by SsidLinkWorker. A found UUID is logged, passed to
 * uuidHandler and recorded as an AddDev processing step. An error is only logged with its code.
 */
package com.nordaren.core.sys;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.LogArg;
import com.xm.logger_lib.XmLogger;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

class SsidUuidListener implements OnXmListener {
    final SsidLinkWorker worker;

    SsidUuidListener(SsidLinkWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onSuc(Object o) {
        // The cast expects a String, matching the OnXmListener<String> that
        // LinkManager.searchUuidBySsid takes.
        onUuidFound((String) o);
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
       worker. logger.log("@xmStartGetUuidBySsid----searched onErr:" + xmErrInfo.errCode);
    }

    public void onUuidFound(String uuid) {
        worker.logger.log("@xmStartGetUuidBySsid----searched uuid:{} -----", uuid);
        worker.uuidHandler.onResult(uuid);
        XmLogger.logProcessing(LogAction.AddDev, new LogArg("searchedUUID", uuid));
    }
}
