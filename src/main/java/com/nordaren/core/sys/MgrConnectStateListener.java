/*
 * Reacts to manager connection state changes on behalf of an XmMgrConnectMonitor. A disconnect
 * stamps disconnectedAt with the current time. When the current account is non-null and not local,
 * it also asks the monitor to reconnect. A connect resets disconnectedAt to 0.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.util.log.CallerLogger;

class MgrConnectStateListener implements OnXmMgrConnectStateChangeListener {
    final XmMgrConnectMonitor monitor;

    MgrConnectStateListener(XmMgrConnectMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onChange(boolean z) {
        CallerLogger.logDebug("AAAAA XmMgrMonitor->OnXmMgrConnectStateChangeListener-> " + z);
        if (!z) {
            this.monitor.disconnectedAt = System.currentTimeMillis();
            if (this.monitor.xmSystem.xmGetCurAccount() != null && !this.monitor.xmSystem.xmGetCurAccount().isLocal()) {
                this.monitor.checkAndReconnect();
            }
        } else {
            // Zero marks the connection as up; checkAndReconnect applies its one-minute timeout
            // only while this is non-zero.
            this.monitor.disconnectedAt = 0;
        }
    }
}
