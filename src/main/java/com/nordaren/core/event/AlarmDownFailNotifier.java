/*
 * Signals a failed alarm download ack by calling onFai on a listener that must be an
 * OnXmAlarmDownAckListener; no event data is read.
 */
package com.nordaren.core.event;

class AlarmDownFailNotifier implements XmSysEventDistributor.EventHandler {
    final XmSysEventDistributor distributor;

    AlarmDownFailNotifier(XmSysEventDistributor distributor) {
        this.distributor = distributor;
    }

    @Override
    public void dispatch(Object targetLis) {
        ((XmSysEvent.OnXmAlarmDownAckListener) targetLis).onFai();
    }
}
