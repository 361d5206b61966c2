/*
 * Handles the LAN UUID search started by LanBindWorker. A found UUID is logged, handed to the
 * worker's uuidHandler and recorded as an AddDev processing step. Search errors are dropped
 * without logging.
 */
package com.nordaren.core.sys;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.LogArg;
import com.xm.logger_lib.XmLogger;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import android.util.Log;

class LanUuidListener implements OnXmListener {
    final LanBindWorker worker;

    LanUuidListener(LanBindWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onSuc(Object o) {
        // The cast expects a String, matching the OnXmListener<String> that
        // LinkManager.searchUuidByLan takes.
        onUuidFound((String) o);
    }

    @Override
    public void onErr(XmErrInfo errInfo) {
    }

    public void onUuidFound(String uuid) {
        worker.logger.log("@xmStartGetUuidByLanKey----searched uuid:{} -----", uuid);
        Log.d("LanBindWorker", "Bind:xmStartGetUuidByLanKey:onSuc: startBind(uuid)");
        worker.uuidHandler.onResult(uuid);
        XmLogger.logProcessing(LogAction.AddDev, new LogArg("searchedUUID", uuid));
    }
}
