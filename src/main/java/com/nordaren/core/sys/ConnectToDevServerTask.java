/*
 * Switches the system to the management server that owns a given device. The device's server code
 * is resolved to an IP through netConfigManager. The system's server code, config type 2, manager
 * IP and login country are then overwritten, any logged-in account is logged out, the manager
 * connection is dropped, and the native layer is reconfigured to the new IP. relocateLock is
 * released on the missing-IP path, the normal path and the exception path, and the listener, when
 * given, hears the outcome.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.common.log.LogPrinter;
import com.nordaren.log.LogUtil;

class ConnectToDevServerTask implements Runnable {
    final String countryCode;
    final XmDevice device;
    final OnXmSimpleListener listener;

    final XmSystem system;

    ConnectToDevServerTask(XmSystem xmSystem, XmDevice xmDevice, OnXmSimpleListener onXmSimpleListener, String countryCode) {
        this.system = xmSystem;
        this.device = xmDevice;
        this.listener = onXmSimpleListener;
        this.countryCode = countryCode;
    }

    @Override
    public void run() {
        LogPrinter.debug("qiehuanfuwuqi", "===xmConnectToDevServer===6");
        LogUtil.logThread("xmConnectToDevServer thread");
        boolean native_xmReConfigMgrIp;
        // Only a null IP from this lookup is turned into error 100/30001 below.
        String serverIp = this.system.netConfigManager.getServerIp(this.device.getmServerCode());
        LogPrinter.debug("qiehuanfuwuqi", "===xmConnectToDevServer===7" + serverIp);
        try {
            if (serverIp == null) {
                if (this.listener != null) {
                    this.listener.onErr(new XmErrInfo(100L, 30001L, "xmConnectToDevServer parse login ip err"));
                }

                LogPrinter.info("RelocateSem", "==xmConnectToDevServer3==");
                this.system.relocateLock.release();
                return;
            }
            LogPrinter.debug("qiehuanfuwuqi", "===xmConnectToDevServer===8");
            this.system.logger.log("@xmConnectToDevServer devName:{} devId:{} toservercode:{} curServerCode:{} tomgrip:{} mCountryCode:{}", this.device.getmName(), Integer.valueOf(this.device.getmCameraId()), this.device.getmServerCode(), this.system.serverCode, serverIp, this.countryCode);
            // Config type 2 is this task's value; InitTask stores 1 and ReLocateCountryTask stores
            // 3.
            this.system.serverCode = this.device.getmServerCode();
            this.system.servercodeConfigType = 2;
            this.system.mgrIp = serverIp;
            this.system.userLoginCountry = this.countryCode;

            LogPrinter.debug("qiehuanfuwuqi", "===xmConnectToDevServer===9 mServerCode:" + this.system.serverCode + ",mServerCodeConfigType:" + this.system.servercodeConfigType + ",mCountryCode:" + this.system.userLoginCountry);
            if (this.system.currentAccount != null) {
                LogPrinter.debug("qiehuanfuwuqi", "===xmConnectToDevServer===10");

                // Logout happens only while an account is set, and it comes before the manager
                // disconnect.
                this.system.xmLogout();
            }
            this.system.disconnectMgr();
            LogPrinter.debug("qiehuanfuwuqi", "===xmConnectToDevServer===11");


            LogPrinter.info("Server", "--xmConnectToDevServer native_xmReConfigMgrIp---");
            // Points the native layer at the resolved IP; a false result is reported through the
            // system's last error.
            native_xmReConfigMgrIp = this.system.sysApi.native_xmReConfigMgrIp(serverIp);
            LogPrinter.info("Server", "--xmConnectToDevServer native_xmReConfigMgrIp after---" + native_xmReConfigMgrIp);
            LogPrinter.debug("qiehuanfuwuqi", "===xmConnectToDevServer===11" + native_xmReConfigMgrIp);
            // The listener is called only when one was given.
            if (this.listener != null) {
                if (!native_xmReConfigMgrIp) {
                    this.listener.onErr(this.system.xmGetErrInfo());
                } else {
                    this.listener.onSuc();
                }
            }

            LogPrinter.info("RelocateSem", "==xmConnectToDevServer4==");
            // Released after the listener callback, so anything waiting on relocateLock resumes
            // only once the caller has been told the result.
            this.system.relocateLock.release();
        } catch (Exception e) {
            this.system.logger.log("@xmConnectToDevServer Exception " + e.toString());

            // On this path the lock is released before the error callback, unlike the normal path.
            this.system.relocateLock.release();
            if (this.listener != null) {
                this.listener.onErr(this.system.xmGetErrInfo());
            }
        }
        this.system.connectServerTask = null;
    }
}
