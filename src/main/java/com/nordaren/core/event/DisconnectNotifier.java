/*
 * Calls onDisConnect on a listener that must be an OnXmMgrDisconnectListener; this event carries
 * no data, so no event info is stored.
 */
package com.nordaren.core.event;

class DisconnectNotifier implements XmSysEventDistributor.EventHandler {
    final XmSysEventDistributor distributor;

    DisconnectNotifier(XmSysEventDistributor distributor) {
        this.distributor = distributor;
    }

    @Override
    public void dispatch(Object targetLis) {
        ((com.nordaren.core.event.XmSysEvent.OnXmMgrDisconnectListener) targetLis).onDisConnect();
    }
}
