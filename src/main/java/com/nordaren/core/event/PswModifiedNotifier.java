/*
 * Delivers a password-modified event: dispatch casts the event data to String, strips it with
 * AppPrefixHelper.removePrefix and passes the result to onPswModified; unlike LogoutNotifier, the
 * raw string is not passed.
 */
package com.nordaren.core.event;

import com.nordaren.core.util.AppPrefixHelper;

class PswModifiedNotifier implements XmSysEventDistributor.EventHandler {
    final XmSysEventDistributor distributor;
    final XmSysEventDistributor.EventInfo eventInfo;

    PswModifiedNotifier(XmSysEventDistributor distributor, XmSysEventDistributor.EventInfo eventInfo) {
        this.distributor = distributor;
        this.eventInfo = eventInfo;
    }

    @Override
    public void dispatch(Object targetLis) {
        XmSysEvent.OnXmPswModifyedListener lis = ((XmSysEvent.OnXmPswModifyedListener) targetLis);
        lis.onPswModified(AppPrefixHelper.removePrefix((String) eventInfo.eventData));
    }
}
