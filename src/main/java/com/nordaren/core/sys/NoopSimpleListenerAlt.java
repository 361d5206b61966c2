/*
 * Same shape as NoopSimpleListener: both callbacks are empty, so any result passed to it is
 * dropped; it holds the XmSystem given at construction.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class NoopSimpleListenerAlt implements OnXmSimpleListener {

    final XmSystem system;

    NoopSimpleListenerAlt(XmSystem system) {
        this.system = system;
    }

    @Override
    public void onSuc() {

    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {

    }
}
