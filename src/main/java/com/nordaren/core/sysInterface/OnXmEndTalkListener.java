/*
 * End-talk outcomes: success, two no-argument cases, or an XmErrInfo error.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

public interface OnXmEndTalkListener {
    void onSuc();

    void onAlreadyClosed();

    void onTalkClosing();

    void onCloseTalkErr(XmErrInfo err);
}
