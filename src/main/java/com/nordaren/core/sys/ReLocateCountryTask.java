/*
 * Moves the system to the management server for a new country code on a worker thread. The country
 * code is resolved to a server code and then to an IP; if either is empty, the listener gets error
 * -100/30001. Otherwise the system takes the new server code, config type 3, IP and login country,
 * drops the manager connection, logs out any current account and reconfigures the native layer. On
 * success it reports the new server code. relocateLock is released and reLocateTask is cleared on
 * each exit.
 */
package com.nordaren.core.sys;

import android.text.TextUtils;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.common.log.LogPrinter;
import com.nordaren.log.LogUtil;

class ReLocateCountryTask implements Runnable {
    final String countryCode;
    final OnXmListener listener;

    final XmSystem system;

    ReLocateCountryTask(XmSystem xmSystem, String countryCode, OnXmListener onXmListener) {
        this.system = xmSystem;
        this.countryCode = countryCode;
        this.listener = onXmListener;
    }

    @Override
    public void run() {
        LogUtil.logThread("xmReLocateCountry thread");
        boolean native_xmReConfigMgrIp;
        try {
            // Uses the system's stored context, not a caller-supplied one.
            this.system.netConfigManager.updateContext(this.system.context, this.countryCode);
            String serverCode = this.system.netConfigManager.getServerCode();
            String serverIp;
            // An empty server code skips the IP lookup, so serverIp stays null and the check below
            // fails.
            if (TextUtils.isEmpty(serverCode)) {
                serverIp = null;
            } else {
                serverIp = this.system.netConfigManager.getServerIp(serverCode);
                LogPrinter.debug("xmsystem", "xmReLocateCountry mgrIp" + serverIp);
            }
            if (TextUtils.isEmpty(serverCode) || TextUtils.isEmpty(serverIp)) {
                if (this.listener != null) {
                    this.listener.onErr(new XmErrInfo(-100L, 30001L, "xmReLocateCountry parse login ip err"));
                }

                this.system.relocateLock.release();
                this.system.logger.log("@xmReLocateCountry parse login ip err");
                this.system.reLocateTask = null;
                return;
            }

            this.system.logger.log("@xmReLocateCountry,the parsed servercode is:{},contrycode is:{},mgrip is:{},first login servercode is:{}", serverCode, this.countryCode, serverIp, this.system.serverCode);
            this.system.serverCode = serverCode;
            this.system.servercodeConfigType = 3;
            this.system.mgrIp = serverIp;
            this.system.userLoginCountry = this.countryCode;

            LogPrinter.info("MgrDisconn", "===native_xmReConfigMgrIp------==");
            // Here the manager is disconnected before logout, the reverse of the order in
            // ConnectToDevServerTask.
            this.system.disconnectMgr();
            this.system.logger.log("@xmReLocateCountry xmMgrDisconnect over");
            if (this.system.currentAccount != null) {
                this.system.xmLogout();
            }

            this.system.logger.log("@xmReLocateCountry xmLogout over");

            native_xmReConfigMgrIp = this.system.sysApi.native_xmReConfigMgrIp(serverIp);
            this.system.logger.log("@xmReLocateCountry native_xmReConfigMgrIp over bres:{}", Boolean.valueOf(native_xmReConfigMgrIp));
            if (this.listener != null) {
                if (!native_xmReConfigMgrIp) {
                    this.listener.onErr(this.system.xmGetErrInfo());
                } else {
                    // Reports system.serverCode, which by now holds the code parsed above.
                    this.listener.onSuc(this.system.serverCode);
                }
            }

            this.system.relocateLock.release();
            this.system.logger.log("@xmReLocateCountry over");
        } catch (Exception e) {
            this.system.logger.log("@xmReLocateCountry Exception " + e.toString());

            // On the exception path the lock is released before the error callback.
            this.system.relocateLock.release();
            if (this.listener != null) {
                this.listener.onErr(this.system.xmGetErrInfo());
            }
        }
        this.system.reLocateTask = null;
    }
}
