/*
 * Bind outcomes: success hands over the new XmDevice, while the other cases carry the device uuid
 * and, in two of them, a user.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;

public interface OnXmBindListener {
    void addedSuccess(XmDevice device);

    void addedByOther(String uuid, String user);

    void addedBySelf(String uuid, String user);

    void onDevConnectMgrErr(String uuid);

    void addErr(String uuid, XmErrInfo err);
}
