/*
 * Live play start result: whether the network was local, the cameraId and the playId, or an
 * XmErrInfo.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

public interface OnXmStartResultListener {
    void onStartSuc(boolean isLocalNet, int cameraId, int playId);

    void onStartErr(XmErrInfo err);
}
