/*
 * Reports an alarm download position: dispatch casts the event data to Integer and passes it to
 * onPos of the listener, which must be an OnXmAlarmDownAckListener.
 */
package com.nordaren.core.event;

class AlarmDownPosNotifier implements XmSysEventDistributor.EventHandler {
    final XmSysEventDistributor distributor;
    final XmSysEventDistributor.EventInfo eventInfo;

    AlarmDownPosNotifier(XmSysEventDistributor distributor, XmSysEventDistributor.EventInfo eventInfo) {
        this.distributor = distributor;
        this.eventInfo = eventInfo;
    }

    @Override
    public void dispatch(Object targetLis) {
        ((XmSysEvent.OnXmAlarmDownAckListener) targetLis).onPos((Integer) eventInfo.eventData);
    }
}
