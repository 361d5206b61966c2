/*
 * Reads the TF card partitions as a list on a worker thread. Null is reported with the last error;
 * otherwise the list is stored in allConfig and passed to onSuc. tfCardTask is cleared on both
 * paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;
import java.util.List;

/**
 * Reads the TF card partitions and caches them.
 */
class GetTfCardTask implements Runnable {
    final CameraSystem system;
    final OnXmListener listener;

    GetTfCardTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("GetTfCardTask thread");
        List<XmTFCard> value = system.api.native_xmGetTFCardInfo(system.playId);
        if (value == null) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            // Replaces the cached list; FormatTfCardTask sets this same field to null.
            system.allConfig.setTfCard(value);
            listener.onSuc(value);
        }
        system.tfCardTask = null;
    }
}
