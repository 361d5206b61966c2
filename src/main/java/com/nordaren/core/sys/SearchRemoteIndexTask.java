/*
 * Asks the native layer to search a camera's remote index file for the given XmShmTime, passing
 * indexPath along. It calls onSuc on true or onErr with the system's last error on false, then
 * clears the system's indexFileTask slot.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.common.log.LogPrinter;
import com.nordaren.log.LogUtil;

class SearchRemoteIndexTask implements Runnable {
    final int cameraId;
    final String indexPath;
    final OnXmSimpleListener listener;
    final XmShmTime shmTime;

    final XmSystem system;

    SearchRemoteIndexTask(XmSystem xmSystem, String indexPath, int cameraId, XmShmTime xmShmTime, OnXmSimpleListener onXmSimpleListener) {
        this.system = xmSystem;
        this.indexPath = indexPath;
        this.cameraId = cameraId;
        this.shmTime = xmShmTime;
        this.listener = onXmSimpleListener;
    }

    @Override
    public void run() {
        LogUtil.logThread("xmSearchRemoteIndexFile thread");
        LogPrinter.debug("AAAAAEEEEE", "indexPath:" + this.indexPath + "");
        if (this.system.sysApi.native_xmSearchRemoteIndexFile(this.cameraId, this.shmTime, this.indexPath)) {
            // The listener is required, since both outcomes call it directly.
            this.listener.onSuc();
        } else {
            this.listener.onErr(this.system.xmGetErrInfo());
        }
        this.system.indexFileTask = null;
    }
}
