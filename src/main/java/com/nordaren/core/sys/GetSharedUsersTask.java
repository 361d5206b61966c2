/*
 * Fetches the users a camera is shared with from the native layer on a worker thread and strips
 * the app prefix from each user name in place. It hands the list, or the system's last error, to
 * the listener before clearing the sharedUsersTask slot.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.util.AppPrefixHelper;
import com.nordaren.common.log.LogPrinter;
import com.nordaren.log.LogUtil;

import java.util.List;

class GetSharedUsersTask implements Runnable {
    final int cameraId;
    final OnXmListener listener;

    final XmSystem system;

    GetSharedUsersTask(XmSystem xmSystem, OnXmListener onXmListener, int cameraId) {
        this.system = xmSystem;
        this.listener = onXmListener;
        this.cameraId = cameraId;
    }

    @Override
    public void run() {
        LogUtil.logThread("xmGetDeviceSharedUsers thread");
        // With no listener the task exits at once: no native query runs and sharedUsersTask is
        // left as it was.
        if (this.listener == null) {
            return;
        }
        List<XmSharedUserInfo> mShareDeviceUsers = this.system.sysApi.native_xmGetDeviceSharedInfo(this.cameraId);
        if (mShareDeviceUsers == null) {
            this.listener.onErr(this.system.xmGetErrInfo());
        } else {
            for (XmSharedUserInfo info : mShareDeviceUsers) {
                LogPrinter.debug("AAAAA", info.getUsername() + "," + info.getUserid());
                info.setUsername(AppPrefixHelper.removePrefix(info.getUsername()));
            }
            this.listener.onSuc(mShareDeviceUsers);
        }
        this.system.sharedUsersTask = null;
    }
}
