package com.nordaren.core.sys;

import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads every setting of the camera at once and answers all callers that waited for it. Each
 * fetch counts towards the limit of three in xmGetAllConfigInfo.
 */
class ConfigInfoFetchTask implements Runnable {
    final CameraSystem system;

    ConfigInfoFetchTask(CameraSystem system) {
        this.system = system;
    }

    @Override
    public void run() {
        LogUtil.log("xmGetAllConfigInfo thread");
        XmAllConfigInfo info = system.api.native_xmGetAllConfigInfo(system.playId);
        XmErrInfo err = info == null ? system.sysInterface.xmGetErrInfo() : null;
        List<OnXmSimpleListener> waiting;
        // same order as xmGetAllConfigInfo: listLock, then volumeLock
        synchronized (CameraSystem.listLock) {
            synchronized (CameraSystem.volumeLock) {
                system.configFetchCount++;
                if (info != null) {
                    system.allConfig = info;
                    system.configLoaded = true;
                }
            }
            waiting = new ArrayList<>(system.pendingConfigListeners);
            system.pendingConfigListeners.clear();
            system.configFetching = false;
        }
        for (OnXmSimpleListener l : waiting) {
            if (info != null) {
                l.onSuc();
            } else {
                l.onErr(err);
            }
        }
        system.configTask = null;
    }
}
