/*
 * Finishes a login once the device-list step reports back, and relays the outcome to the caller's
 * listener. On success it logs each device, registers the session manager if one exists and passes
 * the account on. On error it logs out any current account and passes on the latest error. Both
 * paths release relocateLock after a wrapped listener call, so a throwing listener cannot skip the
 * release.
 */
package com.nordaren.core.sys;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.LogArg;
import com.xm.logger_lib.XmLogger;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.Iterator;
import java.util.List;

class LoginDeviceListCallback implements OnXmListener {
    final OnXmListener listener;
    final XmAccount account;
    final XmSystem system;

    LoginDeviceListCallback(XmSystem system, OnXmListener onXmListener, XmAccount xmAccount) {
        this.listener = onXmListener;
        this.account = xmAccount;
        this.system = system;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuc(Object obj) {
        // The raw list is treated as a list of XmDevice; any other element type fails on the cast
        // inside onDevicesLoaded.
        onDevicesLoaded((List) obj);
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        XmErrInfo err;
        // Logging out and clearing currentAccount means a login whose device fetch failed leaves
        // no account signed in.
        if (system.currentAccount != null) {
            system.sysApi.native_xmLogout();
            system.currentAccount = null;
        }

        // The error passed on comes from xmGetErrInfo, read after the logout, not from the
        // xmErrInfo argument.
        err = system.xmGetErrInfo();


        XmLogger.logProcessing(LogAction.Login, new LogArg("log", "#xmGetDeviceList err errcode:" + err.errCode), new LogArg("errcode", (err.errCode + "")));
        try {
            listener.onErr(err);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        system.relocateLock.release();


        system.logger.log("@xmLogin login error getDevice id:{} code:{} describe:{}", err.errId, err.errCode, err.discribe);
    }


    public void onDevicesLoaded(List<XmDevice> list) {
        system.logger.log("@xmLogin login getDeviceAfterLoginSucceed suc");
        // Each device is logged on its own line behind a fixed text prefix, with its camera id,
        // uuid and name.
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String line = "获取到的设备";
            XmDevice cons = (XmDevice) it.next();

            line += " cameraId" + cons.getmCameraId() + " mac " + cons.getmUuid() + " name " + cons.getmName();
            system.logger.log(line);
        }

        XmLogger.logProcessing(LogAction.Login, new LogArg("log", "#xmGetDeviceList suc"));
        if (system.sessionManager != null) {
            system.sessionManager.register();
        }

        try {
            // The listener is handed the account, not the device list.
            listener.onSuc(account);
        } catch (Exception e5) {
            e5.printStackTrace();
        }

        system.relocateLock.release();

    }

}
