/*
 * Forwards the XmNetTfIndexFileInfo event data to onCallback of an OnXmNetTfIndexFileInfoListener,
 * logging begin and end lines on the distributor's static logger around the call.
 */
package com.nordaren.core.event;

import com.nordaren.core.model.XmNetTfIndexFileInfo;

class TfIndexNotifier implements XmSysEventDistributor.EventHandler {
    final XmSysEventDistributor distributor;
    final XmSysEventDistributor.EventInfo eventInfo;

    TfIndexNotifier(XmSysEventDistributor distributor, XmSysEventDistributor.EventInfo eventInfo) {
        this.distributor = distributor;
        this.eventInfo = eventInfo;
    }

    @Override
    public void dispatch(Object targetLis) {
        XmSysEventDistributor.mLogger.log("XmSysEventDistributor ID_TF_Index_ACK onCall begin");
        XmNetTfIndexFileInfo info = (XmNetTfIndexFileInfo) eventInfo.eventData;
        ((XmSysEvent.OnXmNetTfIndexFileInfoListener) targetLis).onCallback(info);
        // This line is skipped if the listener throws, so a begin line with no end line marks a
        // failed callback.
        XmSysEventDistributor.mLogger.log("XmSysEventDistributor ID_TF_Index_ACK onCall end");
    }
}
