/*
 * Receives each UUID found by a key-based search, logs it, passes it to the owning controller's
 * listener, and records it as an add-device processing event. Errors are ignored.
 */
package com.nordaren.core.sys;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.LogArg;
import com.xm.logger_lib.XmLogger;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

class SearchUuidListener implements OnXmListener {

    final UuidSearchController owner;

    SearchUuidListener(UuidSearchController owner) {
        this.owner = owner;
    }

    @Override
    public void onSuc(Object o) {
        // The result is cast to String, so any other type throws ClassCastException here.
        handleSearchedUuid((String) o);
    }

    public void handleSearchedUuid(String uuid) {
        owner.logger.log("@xmStartGetUuidByKEY----searched uuid:{} -----", uuid);
        owner.listener.onUuidFound(uuid);
        XmLogger.logProcessing(LogAction.AddDev, new LogArg("searchedUUID", uuid));
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {

    }
}
