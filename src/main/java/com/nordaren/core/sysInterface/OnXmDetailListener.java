package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * A result with a detail beside it.
 */
public interface OnXmDetailListener<A, B> {
    void onSuc(A result, B detail);

    void onErr(XmErrInfo err);
}
