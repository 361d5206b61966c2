/*
 * Turns the outcome of a camera version query into a remote recording file lookup for a
 * GetRemoteDeviceListTask. Whether the query succeeds or fails, the same native file list request
 * runs over the owner's camera id and start and end times. The list, or the system's last error
 * when the native call gives null, is then handed to the owner's listener.
 */
package com.nordaren.core.sys;

import android.util.Log;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

class CameraVersionListener implements OnXmListener {
    /**
     * Task that supplies the system, camera id, time range and listener for both callback paths.
     */
    final GetRemoteDeviceListTask owner;

    CameraVersionListener(GetRemoteDeviceListTask getRemoteDeviceListTask) {
        this.owner = getRemoteDeviceListTask;
    }

    @Override
    public void onSuc(Object obj) {
        loadRemoteFiles(((String) obj));
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        // The error from the version query is not passed on; the file list is fetched exactly as
        // in loadRemoteFiles.
        List<XmRemoteFile> native_xmGetRemoteFiles = this.owner.system.sysApi.native_xmGetRemoteFiles(this.owner.cameraId, this.owner.startTime, this.owner.endTime, false);
        if (this.owner.listener == null) {
            return;
        }
        if (native_xmGetRemoteFiles == null) {
            this.owner.listener.onErr(this.owner.system.xmGetErrInfo());
        } else {
            this.owner.listener.onSuc(native_xmGetRemoteFiles);
        }
    }

    public void loadRemoteFiles(String str) {
        Log.d("XmTimeLineFragment ", "xmGetWifi onSuc: cameraId:" + this.owner.cameraId + ":startTime:" + this.owner.startTime + ":endTime:" + this.owner.endTime);
        List<XmRemoteFile> native_xmGetRemoteFiles = this.owner.system.sysApi.native_xmGetRemoteFiles(this.owner.cameraId, this.owner.startTime, this.owner.endTime, false);
        Log.d("XmTimeLineFragment ", "xmGetWifi onSuc:" + "=========2" + "XmRemoteFile: " + native_xmGetRemoteFiles);
        // With no listener the native query has still run, and its result is dropped.
        if (this.owner.listener == null) {
            return;
        }
        if (native_xmGetRemoteFiles == null) {
            this.owner.listener.onErr(this.owner.system.xmGetErrInfo());
        } else {
            this.owner.listener.onSuc(native_xmGetRemoteFiles);
        }
    }
}
