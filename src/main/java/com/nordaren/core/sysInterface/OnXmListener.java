/*
 * Generic result callback: onSuc gets a T, and onErr gets an XmErrInfo.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

public interface OnXmListener<T> {
    void onSuc(T result);

    void onErr(XmErrInfo err);
}
