/*
 * Fetches the camera version on a worker thread, trying a live read first and falling back to a
 * saved copy. The live value comes from the camera's wifi info. On success, the wifi info and the
 * version are cached in allConfig and the version is saved in VersionPrefs under a key built from
 * playId. If the live read fails, the saved version is returned. An error is reported only when
 * nothing is saved. cameraVersionTask is cleared at the end.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.util.VersionPrefs;
import com.nordaren.core.util.log.CallerLogger;
import com.nordaren.log.LogUtil;
import com.nordaren.common.log.LogPrinter;

class GetCameraVersionTask implements Runnable {

    final CameraSystem system;
    final OnXmListener listener;

    GetCameraVersionTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.d("xmGetCameraVersion thread");
        XmWifi xmWifi = null;
        // The device lookup only feeds the debug log lines, where a missing device is printed as
        // null.
        XmDevice dev = system.sysInterface.xmFindDevice(system.playId);
        long start = System.currentTimeMillis();
        // The native wifi read runs under syncLock, so it is serialised with other holders of
        // that lock.
        synchronized (system.syncLock) {
            xmWifi = system.api.native_xmGetWifi(system.playId);
        }
        if (xmWifi == null) {
            // fall back to the version cached from the last successful query
            String version = VersionPrefs.getString("camera_version_" + system.playId);
            // An empty saved string counts as having no cache, so the error sent is whatever the
            // native layer last recorded for the failed wifi read.
            if (version.equals("")) {
                LogPrinter.d("AAAAA", "=====getCameraVersionFromSP=====ERR:" + system.playId);
                XmErrInfo xmErrInfo = system.sysInterface.xmGetErrInfo();
                listener.onErr(xmErrInfo);
            } else {
                LogPrinter.d("AAAAA", "=====getCameraVersionFromSP=====:" + version);
                CallerLogger.logDebug("AAAAA  xmGetCameraVersion from SP version:" + version + ", uuid:" +
                        (dev == null ? null : dev.getmName()) + "," + (dev == null ? null : dev.getmUuid()));
                listener.onSuc(version);
            }
        } else {
            LogPrinter.d("AAAAA", "=====getCameraVersionFromIPC=====:" + xmWifi.getVersion());
            // Wifi info and version are cached before the listener is called, so the callback can
            // read them from allConfig.
            system.allConfig.setWifi(xmWifi);
            system.allConfig.setVersion(xmWifi.getVersion());
            // The key is "camera_version_" followed by playId, for example camera_version_7 for
            // playId 7. This is the key the fallback branch reads after a later failed live read.
            VersionPrefs.saveString("camera_version_" + system.playId, xmWifi.getVersion());
            CallerLogger.logDebug("AAAAA  xmGetCameraVersion from IPC version:" + xmWifi.getVersion() + ", uuid:" +
                    (dev == null ? null : dev.getmName()) + "," + (dev == null ? null : dev.getmUuid()));
            listener.onSuc(xmWifi.getVersion());
        }

        system.cameraVersionTask = null;
    }
}
