/*
 * Result callback for calls that return no value: onSuc or onErr.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

public interface OnXmSimpleListener {
    void onSuc();

    void onErr(XmErrInfo err);
}
