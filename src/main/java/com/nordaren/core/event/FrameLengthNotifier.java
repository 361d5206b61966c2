/*
 * Forwards a frame data length: dispatch reads getDateLegth from the XmVideoDateLegth event data
 * and passes only that value to onCallBackLength of an OnXmFrameDateLengthListener.
 */
package com.nordaren.core.event;

import com.nordaren.core.model.XmVideoDateLegth;

class FrameLengthNotifier implements XmSysEventDistributor.EventHandler {
    final XmSysEventDistributor distributor;
    final XmSysEventDistributor.EventInfo eventInfo;

    FrameLengthNotifier(XmSysEventDistributor distributor, XmSysEventDistributor.EventInfo eventInfo) {
        this.distributor = distributor;
        this.eventInfo = eventInfo;
    }

    @Override
    public void dispatch(Object targetLis) {
        XmVideoDateLegth length = (XmVideoDateLegth) eventInfo.eventData;
        ((XmSysEvent.OnXmFrameDateLengthListener) targetLis).onCallBackLength(length.getDateLegth());
    }
}
