/*
 * Fetches the brief device list for a seller code through the native API on a worker thread. The
 * list goes to the listener unchanged, or the current error from xmGetErrInfo when the call
 * returns null. Unlike the full refresh, it leaves system.devices alone.
 * refreshDeviceListBriefTask is cleared afterwards.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

import java.util.List;

class RefreshDeviceBriefTask implements Runnable {

    final OnXmListener onXmListener;
    final String sellerCode;
    final XmSystem system;

    RefreshDeviceBriefTask(XmSystem system, String str, OnXmListener onXmListener) {
        this.system = system;
        this.sellerCode = str;
        this.onXmListener = onXmListener;
    }

    @Override
    public void run() {
        LogUtil.logThread("xmRefreshDeviceListBrief thread");
        List<XmDeviceBriefInfo> devs = system.sysApi.native_xmGetDeviceListFromNetBrief(sellerCode);

        if (devs != null) {
            onXmListener.onSuc(devs);
        } else {
            onXmListener.onErr(system.xmGetErrInfo());
        }
        system.refreshDeviceListBriefTask = null;
    }
}
