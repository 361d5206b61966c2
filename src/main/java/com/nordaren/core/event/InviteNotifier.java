/*
 * Delivers a camera invite: dispatch casts the event data to XmInvite, writes a debug log with its
 * device id, then passes the same object to onInvite of the listener, which must be an
 * OnXmInviteListener.
 */
package com.nordaren.core.event;

import com.nordaren.common.log.LogPrinter;
import com.nordaren.core.model.XmInvite;

class InviteNotifier implements XmSysEventDistributor.EventHandler {
    final XmSysEventDistributor distributor;
    final XmSysEventDistributor.EventInfo eventInfo;

    InviteNotifier(XmSysEventDistributor distributor, XmSysEventDistributor.EventInfo eventInfo) {
        this.distributor = distributor;
        this.eventInfo = eventInfo;
    }

    @Override
    public void dispatch(Object targetLis) {
        XmInvite invite = (XmInvite) eventInfo.eventData;
        LogPrinter.debug("EventDistri", "=ID_CameraInviteEvent==onCall " + invite.getmDeviceId());
        ((XmSysEvent.OnXmInviteListener) targetLis).onInvite(invite);
    }
}
