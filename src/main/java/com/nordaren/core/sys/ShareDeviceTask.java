/*
 * Shares a device, given by uuid, with another user at a given permission level through the native
 * API on a worker thread. The current account's username and the target name both get the app
 * prefix, and the current account's password is sent with them. A null result is reported as the
 * current error; otherwise the returned Integer goes to the listener. shareTask is cleared at the
 * end.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.util.AppPrefixHelper;
import com.nordaren.log.LogUtil;
import com.nordaren.common.log.LogPrinter;

class ShareDeviceTask implements Runnable {

    final String uuid;
    final String name;
    final int permission;
    final OnXmListener onXmListener;
    final XmSystem system;

    ShareDeviceTask(XmSystem system, String str, String str2, int i, OnXmListener onXmListener) {
        this.system = system;
        this.uuid = str;
        this.name = str2;
        this.permission = i;
        this.onXmListener = onXmListener;
    }

    @Override
    public void run() {
        Integer bVal;

        LogUtil.logThread("xmShareDevice thread");
        LogPrinter.verbose("AAAAAAAAAA", "=====xmShareDevice=====1");
        // xmGetCurAccount is called several times below; each call expects a signed-in account,
        // since a null one would throw before the native call.
        system.logger.log("@xmShareDevice uuid:" + uuid + " to:" + AppPrefixHelper.addPrefix(name) + " from: " + AppPrefixHelper.addPrefix(system.xmGetCurAccount().getmUsername()));

        LogPrinter.verbose("AAAAAAAAAA", "=====xmShareDevice=====2:" + permission + "," + uuid + "," + AppPrefixHelper.addPrefix(system.xmGetCurAccount().getmUsername() + "," + AppPrefixHelper.addPrefix(name)));
        bVal = system.sysApi.native_xmShareDevice(permission, uuid, AppPrefixHelper.addPrefix(system.xmGetCurAccount().getmUsername()), system.xmGetCurAccount().getmPsw(), AppPrefixHelper.addPrefix(name));
        LogPrinter.verbose("AAAAAAAAAA", "=====xmShareDevice=====3");
        // Null is the only failure signal; any non-null Integer, including 0, is passed to onSuc.
        if (bVal == null) {
            LogPrinter.verbose("AAAAAAAAAA", "=====xmShareDevice=====OnErr");
            onXmListener.onErr(system.xmGetErrInfo());
        } else {
            LogPrinter.verbose("AAAAAAAAAA", "=====xmShareDevice=====OnSuc");
            onXmListener.onSuc(bVal);
        }

        system.shareTask = null;
    }
}
