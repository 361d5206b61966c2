/*
 * Reports a device going offline: the Integer event data goes to onDevOnlineChange with false, the
 * same listener call DevOnlineNotifier makes with true.
 */
package com.nordaren.core.event;

class DevOfflineNotifier implements XmSysEventDistributor.EventHandler {
    final XmSysEventDistributor distributor;
    final XmSysEventDistributor.EventInfo eventInfo;

    DevOfflineNotifier(XmSysEventDistributor distributor, XmSysEventDistributor.EventInfo eventInfo) {
        this.distributor = distributor;
        this.eventInfo = eventInfo;
    }

    @Override
    public void dispatch(Object targetLis) {
        ((XmSysEvent.OnXmDevOnlineStateChangeListener) targetLis).onDevOnlineChange((Integer) eventInfo.eventData, false);
    }
}
