/*
 * Fetches the version record for this app's type id from the native layer on a worker thread and
 * logs it. It passes the XmAppVersion, or the system's last error, to the listener and then clears
 * the system's appVersionTask slot.
 */
package com.nordaren.core.sys;

import com.nordaren.core.config.XmAppConstants;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

class GetAppVersionTask implements Runnable {
    final OnXmListener listener;

    final XmSystem system;

    GetAppVersionTask(XmSystem xmSystem, OnXmListener onXmListener) {
        this.system = xmSystem;
        this.listener = onXmListener;
    }

    @Override
    public void run() {
        LogUtil.logThread("xmGetAppVersion thread");
        // The app type comes from the build-wide constant, not from the caller.
        int appId = XmAppConstants.appTypeId;
        XmAppVersion native_xmGetAppVersion = this.system.sysApi.native_xmGetAppVersion(appId);
        // A null result from the native call is the failure signal.
        if (native_xmGetAppVersion == null) {
            this.system.logger.log("xmGetAppVersion typeid: " + appId + " err ");
            this.listener.onErr(this.system.xmGetErrInfo());
        } else {
            this.system.logger.log("xmGetAppVersion typeid: " + appId + " version " + native_xmGetAppVersion.getVersion());
            this.listener.onSuc(native_xmGetAppVersion);
        }
        this.system.appVersionTask = null;
    }
}
