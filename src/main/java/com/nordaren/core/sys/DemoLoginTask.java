/*
 * Runs a demo-account login on a worker thread through the native API and stores the returned
 * account in the shared XmSystem. A non-null account is handed to getDeviceAfterLogin, which
 * carries the login on. A null account or an exception reports the current error to the listener
 * and releases relocateLock. After either branch the task clears loginDemoTask.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

class DemoLoginTask implements Runnable {

    final XmSystem system;
    final OnXmListener onXmListener;

    DemoLoginTask(XmSystem system, OnXmListener onXmListener) {
        this.system = system;
        this.onXmListener = onXmListener;
    }

    @Override
    public void run() {
        XmErrInfo xmErrInfo;

        LogUtil.logThread("xmLoginDemo thread");
        try {
            system.logger.log("@xmLoginDemo begin login");
            // A null return means the login failed, and the reason is then read from xmGetErrInfo
            // rather than returned here.
            system.currentAccount = system.sysApi.native_xmLoginDemoAccount(1);

            if (system.currentAccount != null) {
                system.getDeviceAfterLogin(onXmListener, system.currentAccount);
            } else {
                xmErrInfo = system.xmGetErrInfo();
                try {
                    // The listener call is wrapped so that a throwing callback still reaches the
                    // lock release below.
                    onXmListener.onErr(xmErrInfo);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Released only on the failure branch; on success this task leaves the lock held
                // when it hands off to getDeviceAfterLogin.
                system.relocateLock.release();
                system.logger.log("@xmLoginDemo xmLoginDemo err id:{} code:{} describe:{}", xmErrInfo.errId, xmErrInfo.errCode, xmErrInfo.discribe);
            }
        } catch (Exception e4) {
            // An exception releases the lock, is logged and is reported to the listener.
            system.logger.log("@xmLoginDemo exception");
            system.relocateLock.release();
            onXmListener.onErr(system.xmGetErrInfo());
        }

        system.loginDemoTask = null;
    }

}
