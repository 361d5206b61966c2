/*
 * Signals a successful alarm download ack by calling onSuc on an OnXmAlarmDownAckListener; this
 * event carries no data.
 */
package com.nordaren.core.event;

class AlarmDownSucNotifier implements XmSysEventDistributor.EventHandler {
    final XmSysEventDistributor distributor;

    AlarmDownSucNotifier(XmSysEventDistributor distributor) {
        this.distributor = distributor;
    }

    @Override
    public void dispatch(Object targetLis) {
        ((XmSysEvent.OnXmAlarmDownAckListener) targetLis).onSuc();
    }
}
