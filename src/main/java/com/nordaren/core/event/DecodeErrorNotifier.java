/*
 * Reports a decode buffer overflow: dispatch unpacks the XmFFmegErrCb carried as event data into
 * its width and height and passes those two values to onBufferOverflow of an
 * OnXmFFmpegDecodeErrListener.
 */
package com.nordaren.core.event;

import com.nordaren.core.model.XmFFmegErrCb;

class DecodeErrorNotifier implements XmSysEventDistributor.EventHandler {
    final XmSysEventDistributor distributor;
    final XmSysEventDistributor.EventInfo eventInfo;

    DecodeErrorNotifier(XmSysEventDistributor distributor, XmSysEventDistributor.EventInfo eventInfo) {
        this.distributor = distributor;
        this.eventInfo = eventInfo;
    }

    @Override
    public void dispatch(Object targetLis) {
        XmFFmegErrCb cb = (XmFFmegErrCb) eventInfo.eventData;
        ((XmSysEvent.OnXmFFmpegDecodeErrListener) targetLis).onBufferOverflow(cb.getWidth(), cb.getHeight());
    }
}
