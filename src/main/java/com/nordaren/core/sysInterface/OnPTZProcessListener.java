/*
 * Receiver for events of panorama capture, registered on IXmPTZPlayCtrl; each sub-picture arrives
 * both decoded as a Bitmap and as a byte array.
 */
package com.nordaren.core.sysInterface;

import android.graphics.Bitmap;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSecurityEvent;

public interface OnPTZProcessListener {
    void onGetPTZPos(int pos);

    void onSecurityEventCb(XmSecurityEvent event);

    void onGetPTZSubPicture(Bitmap bitmap, byte[] data);

    void onPictureFetchOver();

    void onPTZError(XmErrInfo err);

    void onUnionOver(String path);
}
