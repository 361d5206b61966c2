/*
 * Connects to the manager through the native API using a caller-supplied XmMgrBaseConnect holding
 * ip, port and type. On success it sets mgrConnected and notifies each registered connect-state
 * listener while holding connectListenersLock. Only after that does it call the caller's listener.
 * On failure the caller gets a fixed XmErrInfo rather than one read from xmGetErrInfo.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.common.log.LogPrinter;

import java.util.Iterator;

class SetMgrConnectTask implements Runnable {

    final XmSystem system;
    final XmMgrBaseConnect connect;
    final OnXmSimpleListener listener;

    SetMgrConnectTask(XmSystem system, XmMgrBaseConnect xmMgrBaseConnect, OnXmSimpleListener onXmSimpleListener) {
        this.system = system;
        this.connect = xmMgrBaseConnect;
        this.listener = onXmSimpleListener;
    }

    @Override
    public void run() {
        boolean bVal;
        Iterator it;

        system.logger.log("@xmSetMgrConnect  begin");

        LogPrinter.debug("XmMgrBaseConnect", "conn ip:" + connect.getIp() + " port:" + connect.getPort() + " type:" + connect.getType());
        bVal = system.sysApi.native_SetMgrConnect(connect);
        LogPrinter.debug("XmMgrBaseConnect", "==native_SetMgrConnect after==");

        if (bVal) {
            system.mgrConnected = true;

            // All state listeners are notified inside the lock, before the caller's listener
            // below.
            synchronized (system.connectListenersLock) {
                it = system.mgrConnectListeners.iterator();
                while (it.hasNext()) {


                    OnXmMgrConnectStateChangeListener con = (OnXmMgrConnectStateChangeListener) it.next();
                    LogPrinter.verbose("AAAAAEEEEE", "xmSetMgrConnect=====mMgrConnectLis=====" + system.mgrConnected);
                    con.onChange(system.mgrConnected);

                }
            }
            listener.onSuc();
        } else {

            // Built here from the values 0, 1 and a fixed message, so the caller does not see the
            // native error code.
            listener.onErr(new XmErrInfo(0, 1, "native_SetMgrConnect ERROR!"));
        }

    }
}
