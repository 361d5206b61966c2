/*
 * Handles the result of a manager sign-in started by XmMgrConnectMonitor.checkAndReconnect.
 * Success clears the monitor's disconnect timestamp. Failure schedules another reconnect check on
 * the monitor's main handler one second later.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.log.CallerLogger;

class MgrSigninCallback implements OnXmSimpleListener {
    final XmMgrConnectMonitor monitor;

    MgrSigninCallback(XmMgrConnectMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onSuc() {
        CallerLogger.logDebug("AAAAA XmMgrMonitor->connectMgr->xmMgrSigninOld->onSuc");
        this.monitor.disconnectedAt = 0;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        CallerLogger.logDebug("AAAAA XmMgrMonitor->connectMgr->xmMgrSigninOld->onErr");
        // The 1000 ms delay lines up with the monitor's one-second throttle, so the retried check
        // normally gets past it.
        monitor.mainHandler.postDelayed(new RetryConnectTask(this), 1000);
    }
}
