/*
 * Delivers an account-registered event: dispatch receives a listener that must be an
 * OnXmAccountRegisteredListener and passes it the event's string data after
 * AppPrefixHelper.removePrefix.
 */
package com.nordaren.core.event;

import com.nordaren.core.util.AppPrefixHelper;

class AccountRegisteredNotifier implements XmSysEventDistributor.EventHandler {
    final XmSysEventDistributor distributor;
    final XmSysEventDistributor.EventInfo eventInfo;

    AccountRegisteredNotifier(XmSysEventDistributor distributor, XmSysEventDistributor.EventInfo eventInfo) {
        this.distributor = distributor;
        this.eventInfo = eventInfo;
    }

    @Override
    public void dispatch(Object targetLis) {
        XmSysEvent.OnXmAccountRegisteredListener lis = ((XmSysEvent.OnXmAccountRegisteredListener) targetLis);
        // Both casts throw ClassCastException if the listener or the event data has another type.
        lis.onAccountRegistered(AppPrefixHelper.removePrefix((String) eventInfo.eventData));
    }
}
