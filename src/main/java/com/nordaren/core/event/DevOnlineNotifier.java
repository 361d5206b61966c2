/*
 * Reports a device coming online: the Integer event data goes to onDevOnlineChange with true, the
 * same listener call DevOfflineNotifier makes with false.
 */
package com.nordaren.core.event;

class DevOnlineNotifier implements XmSysEventDistributor.EventHandler {
    final XmSysEventDistributor distributor;
    final XmSysEventDistributor.EventInfo eventInfo;

    DevOnlineNotifier(XmSysEventDistributor distributor, XmSysEventDistributor.EventInfo eventInfo) {
        this.distributor = distributor;
        this.eventInfo = eventInfo;
    }

    @Override
    public void dispatch(Object targetLis) {
        ((XmSysEvent.OnXmDevOnlineStateChangeListener) targetLis).onDevOnlineChange((Integer) eventInfo.eventData, true);
    }
}
