/*
 * Forwards a device alarm: dispatch casts the event data to XmAlarm and hands that same object to
 * onAlarm of the listener, which must be an OnXmDevAlarmListener.
 */
package com.nordaren.core.event;

import com.nordaren.core.model.XmAlarm;

class AlarmNotifier implements XmSysEventDistributor.EventHandler {
    final XmSysEventDistributor distributor;
    final XmSysEventDistributor.EventInfo eventInfo;

    AlarmNotifier(XmSysEventDistributor distributor, XmSysEventDistributor.EventInfo eventInfo) {
        this.distributor = distributor;
        this.eventInfo = eventInfo;
    }

    @Override
    public void dispatch(Object targetLis) {
        XmAlarm alarm = (XmAlarm) eventInfo.eventData;
        ((XmSysEvent.OnXmDevAlarmListener) targetLis).onAlarm(alarm);
    }
}
