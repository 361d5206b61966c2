/*
 * Connects to the manager with a default XmMgrBaseConnect through the native API on a worker
 * thread. On success it sets mgrConnected, notifies each registered connect-state listener under
 * connectListenersLock, then calls the caller's listener. On failure it reports the current error,
 * except for code 1203. mgrConnectTask is cleared only when the method runs to its end.
 */
package com.nordaren.core.sys;

import android.content.Intent;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

import java.util.Iterator;

class MgrSigninTask implements Runnable {

    final XmSystem system;
    final OnXmSimpleListener listener;

    MgrSigninTask(XmSystem system, OnXmSimpleListener onXmSimpleListener) {
        this.system = system;
        this.listener = onXmSimpleListener;
    }

    @Override
    public void run() {
        boolean bVal;
        Iterator it;

        LogUtil.logThread("xmMgrSignin thread");

        bVal = system.sysApi.native_SetMgrConnect(new XmMgrBaseConnect());
        system.logger.log("@xmMgrSignin==bres:" + bVal);

        // With no listener the native connect has still been made, but mgrConnected and the state
        // listeners are left untouched.
        if (listener == null) {
            return;
        }

        if (bVal) {
            system.mgrConnected = true;

            synchronized (system.connectListenersLock) {
                it = system.mgrConnectListeners.iterator();
                while (it.hasNext()) {
                    OnXmMgrConnectStateChangeListener con = (OnXmMgrConnectStateChangeListener) it.next();
                    con.onChange(system.mgrConnected);
                }
            }
            listener.onSuc();
        } else {
            XmErrInfo err = system.xmGetErrInfo();
            // For code 1203 the connect-timeout broadcast is sent and the method returns, so the
            // listener gets no callback.
            if (err.errCode == 1203) {

                system.context.sendBroadcast(new Intent("com.showmo.mgr.connect.outtime"));
                return;
            }
            listener.onErr(system.xmGetErrInfo());
        }

        system.mgrConnectTask = null;
    }
}
