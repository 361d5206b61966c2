/*
 * Formats the camera's TF card on a worker thread. On success the cached card list is set to null
 * and a TfCardInfo cache change is announced before onSuc, so listeners find the cache already
 * cleared. On failure the system's last error goes to onErr. formatTask is cleared at the end on
 * both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

/**
 * Formats the TF card; the cached card state is dropped.
 */
class FormatTfCardTask implements Runnable {
    final CameraSystem system;
    final OnXmSimpleListener listener;

    FormatTfCardTask(CameraSystem system, OnXmSimpleListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("FormatTfCardTask thread");
        if (!system.api.native_ipc_tfcardFormat(system.playId)) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            system.allConfig.setTfCard(null);
            system.notifyCacheStateChanged(XmInfoCacheState.TfCardInfo);
            listener.onSuc();
        }
        system.formatTask = null;
    }
}
