/*
 * Initializes the system on a worker thread. It refreshes the network configuration for the
 * country code, settles on a server code, resolves the manager IP, then runs native init on a
 * separate thread and waits for it. The server code comes from the configuration when bCountryCode
 * is true and from the caller otherwise. The code and IP are stored on the system with config type
 * 1 only when an IP was found. initLock is released on every exit path and the listener hears the
 * result. Whether or not native init succeeded, panorama loading then runs and the device add,
 * rename, delete and LAN search listeners are registered.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.text.TextUtils;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.LogArg;
import com.xm.logger_lib.XmLogger;
import com.nordaren.core.config.XmAppConstants;
import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.util.AppInfo;
import com.nordaren.common.log.LogPrinter;
import com.nordaren.log.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

class InitTask implements Runnable {
    final Context context;
    final String countryCode;
    final String serverCode;
    final boolean bCountryCode;
    final OnXmSimpleListener listener;

    final XmSystem system;


    InitTask(XmSystem xmSystem, Context context, String countryCode, String serverCode, boolean bCountryCode, OnXmSimpleListener onXmSimpleListener) {
        this.system = xmSystem;
        this.context = context;
        this.countryCode = countryCode;
        this.serverCode = serverCode;
        this.bCountryCode = bCountryCode;
        this.listener = onXmSimpleListener;
    }

    @Override
    public void run() {
        LogUtil.logThread("xmInit thread");
        try {


            this.system.logger.log("@xmInit,begin appversion:{} appname:{} pkgname:{} processname:{}　countrycode:{} servercode:{}",
                    AppInfo.getAppVersion(this.context),
                    AppInfo.getAppName(this.context),
                    AppInfo.getPackageName(this.context),
                    AppInfo.getProcessName(this.context),
                    this.countryCode,
                    this.serverCode);
            StringIntPair[] xmDevTypeMapArr = null;
            // Comes before every netConfigManager lookup below, as it does in the other
            // country-code tasks.
            this.system.netConfigManager.updateContext(this.context, this.countryCode);
            try {
                xmDevTypeMapArr = this.system.netConfigManager.getDevTypeMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing device type map is only logged, and init carries on.
            if (xmDevTypeMapArr == null) {
                this.system.logger.log("@xmInit,get device type map error----");
            }
            this.system.logger.log("@xmInit,getDevTypeMap over bCountryCode:{}", Boolean.valueOf(this.bCountryCode));
            String parsedServerCode;
            // When bCountryCode is true the server code is derived from the configuration, and a
            // thrown exception counts as an empty code. For example, bCountryCode false with
            // serverCode "X" skips the lookup and uses "X" directly.
            if (this.bCountryCode) {
                try {
                    String sc = this.system.netConfigManager.getServerCode();
                    parsedServerCode = sc;
                } catch (Exception e) {
                    e.printStackTrace();
                    parsedServerCode = "";
                }

                // In this branch userLoginCountry is set only when a server code was found; in the
                // other branch it is always set.
                if (!TextUtils.isEmpty(parsedServerCode)) {
                    this.system.userLoginCountry = this.countryCode;
                }

                this.system.logger.log("@xmInit,the parsed servercode is:{},contrycode is:{}　", new Object[]{parsedServerCode, this.countryCode});
            } else {
                parsedServerCode = this.serverCode;

                this.system.userLoginCountry = this.countryCode;
                this.system.logger.log("@xmInit,login with servercode:{}", this.countryCode);
            }
            String mip = null;
            // With an empty server code, mip stays null, which the check below treats like an
            // empty IP.
            if (!TextUtils.isEmpty(parsedServerCode)) {
                try {
                    String ip = this.system.netConfigManager.getServerIp(parsedServerCode);
                    mip = ip;
                } catch (Exception e) {
                    e.printStackTrace();
                    mip = "";
                }



            }
            // The system's server code, config type 1 and manager IP change only when the IP is
            // usable, so a failed lookup leaves the previous values in place.
            if (!TextUtils.isEmpty(mip)) {
                this.system.serverCode = parsedServerCode;
                this.system.servercodeConfigType = 1;
                this.system.mgrIp = mip;
            }
            // If either value is missing, init ends with XmErrInfo(100, 30001), releases initLock
            // and clears initTask without touching inited.
            if (TextUtils.isEmpty(mip) || TextUtils.isEmpty(parsedServerCode)) {
                if (this.listener != null) {
                    this.listener.onErr(new XmErrInfo(100L, 30001L, "parse login ip err"));
                }
                this.system.initLock.release();
                this.system.initTask = null;
                return;
            }
            XmSysDataDef.XmInitInfo xmInitInfo = new XmSysDataDef.XmInitInfo();
            xmInitInfo.DevModels = this.system.netConfigManager.getDevModels();
            // Reads DevModels[0], so a null or empty array throws and lands in the outer catch.
            LogPrinter.info("INit", "----DevModels--- " + xmInitInfo.DevModels[0]);
            XmLogger.logProcessing(LogAction.Init, new LogArg("servercode", this.system.serverCode), new LogArg("mgrip", mip));
            xmInitInfo.MgrIp = mip;
            xmInitInfo.mAppContext = this.context;
            // Screen density comes from the system's own context, not from the one passed in.
            xmInitInfo.ppi = this.system.context.getResources().getDisplayMetrics().densityDpi;
            // isPieces is true only for the two SHOWMO app types.
            xmInitInfo.isPieces = XmAppConstants.appTypeId == XmAppType.SHOWMO.value || XmAppConstants.appTypeId == XmAppType.SHOWMO_COMPAT.value;
            xmInitInfo.useIpv6 = false;
            AtomicBoolean atomicBoolean = new AtomicBoolean(false);

            // native init runs on its own thread and is waited for
            Thread thread = new InitThread(this, atomicBoolean, xmInitInfo);
            thread.start();
            try {
                // join blocks this task until native init finishes; an interrupt is only printed,
                // and the flag is then read as it stands.
                thread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (atomicBoolean.get()) {
                this.system.logger.log("@xmInit,suc mgrip:{} sdkversion:{} sdkversioncode:{} apptypeid:{} appprefix:{}", xmInitInfo.MgrIp, "1.10.2", Integer.valueOf(10), Integer.valueOf(XmAppConstants.appTypeId), XmAppConstants.appPrefix);

                this.system.inited = true;
            } else {
                if (this.listener != null) {
                    this.listener.onErr(this.system.xmGetErrInfo());
                }
                this.system.inited = false;
            }


            // The session monitor is created once and kept, even when native init failed.
            if (this.system.sessionManager == null) {

                this.system.sessionManager = new XmMgrConnectMonitor(this.system.context);
            }

            // initLock is released before onSuc, so waiters can proceed before the success
            // callback runs.
            this.system.initLock.release();
            this.system.initTask = null;
            if (this.system.inited && this.listener != null) {
                this.listener.onSuc();
            }

            this.system.logger.log("@xmInit,end");

            // These steps run after every init that reaches this point, whether native init
            // succeeded or not.
            this.system.getPanoramas();

            this.system.sysEventDistributor.registerOnDevAddListener(this.system.deviceEventListener);
            this.system.sysEventDistributor.registerOnDevRenameListener(this.system.deviceEventListener);
            this.system.sysEventDistributor.registerOnDevDeleteListener(this.system.deviceEventListener);
            this.system.xmGetExtraBinderManager().xmAddLanSearchListener(this.system.lanSearchListener);
        } catch (Exception e) {
            // Any exception releases initLock and reports the system's last error, while inited
            // keeps whatever value it had.
            e.printStackTrace();
            this.system.initLock.release();
            this.system.logger.log("@xmInit,Exception " + e.toString());
            if (this.listener != null) {
                this.listener.onErr(this.system.xmGetErrInfo());
            }
            this.system.initTask = null;
        }
    }
}
