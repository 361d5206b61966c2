/*
 * Delivers a logout event to a listener that must be an OnXmLogoutListener, built from the event's
 * string data.
 */
package com.nordaren.core.event;

import com.nordaren.core.util.AppPrefixHelper;

class LogoutNotifier implements XmSysEventDistributor.EventHandler {
    final XmSysEventDistributor distributor;
    final XmSysEventDistributor.EventInfo eventInfo;

    LogoutNotifier(XmSysEventDistributor distributor, XmSysEventDistributor.EventInfo eventInfo) {
        this.distributor = distributor;
        this.eventInfo = eventInfo;
    }

    @Override
    public void dispatch(Object targetLis) {
        XmSysEvent.OnXmLogoutListener lis = ((XmSysEvent.OnXmLogoutListener) targetLis);
        // The string is passed twice: first with its prefix removed by AppPrefixHelper, then the
        // raw event data as received.
        lis.onLogouted(AppPrefixHelper.removePrefix((String) eventInfo.eventData), (String) eventInfo.eventData);
    }
}
