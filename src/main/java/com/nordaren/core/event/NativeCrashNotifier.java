/*
 * Calls onCrashed of a listener that must be an onXmNativeCrashCallback, passing what
 * SystemInfo.getCrashInfo returns at dispatch time; no event data is read.
 */
package com.nordaren.core.event;

import com.nordaren.util.SystemInfo;

class NativeCrashNotifier implements XmSysEventDistributor.EventHandler {
    final XmSysEventDistributor distributor;

    NativeCrashNotifier(XmSysEventDistributor distributor) {
        this.distributor = distributor;
    }

    @Override
    public void dispatch(Object targetLis) {
        ((com.nordaren.core.event.XmSysEvent.onXmNativeCrashCallback) targetLis).onCrashed(SystemInfo.getCrashInfo());
    }
}
