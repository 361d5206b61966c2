/*
 * Drives a LAN-bind device setup through the StatusChecker callbacks. isInitialized gathers the
 * phone's Wi-Fi ssid, password and MAC, the account's manager IP and user id, the server code and
 * a language tag into an XmBroadcastInfo. It logs that info with the password masked, starts a
 * UUID search by LAN, registers an IPC status callback and starts the bind on linkManager. The
 * other checker methods switch the link modes, restart linking with a status listener, and finally
 * stop, cancel and release the link manager. Results reach uuidHandler through the listener
 * objects, which read this worker's package-private fields directly.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.LogArg;
import com.xm.logger_lib.XmLogger;
import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.log.DeviceNetworkState;

import java.util.Locale;

public class LanBindWorker implements StatusChecker {
    /**
     * Passed to startLanBind, and read by LanBindResultListener to tag errors sent to uuidHandler.
     */
    String lanKey;
    private String deviceName;
    /**
     * Receives found UUIDs from LanUuidListener, MACs from LanIpcStatusListener and bind errors
     * from LanBindResultListener.
     */
    StorageResultListener uuidHandler;
    private Context context;
    private LinkManager linkManager;
    private IXmSystem system;
    IXmLogger logger;

    public LanBindWorker(String lanKey, String deviceName, StorageResultListener uuidListener, Context context, LinkManager linkManager, IXmSystem system, IXmLogger logger) {
        this.deviceName = deviceName;
        this.lanKey = lanKey;
        this.uuidHandler = uuidListener;
        this.context = context;
        this.linkManager = linkManager;
        this.system = system;
        this.logger = logger;
    }

    @Override
    public boolean isInitialized() {
        DeviceNetworkState state = new DeviceNetworkState(context);
        String ssid = state.getCurrentSsid();
        // A null password becomes "", so the broadcast info always carries a string for the
        // phone's network.
        String psw = state.getCurrentPassword()==null?"":state.getCurrentPassword();
        XmAccount account = system.xmGetCurAccount();
        long mgrIp = 0;
        long userid = 0;
        // With no account or a demo account, mgrIp and userid stay 0 in the broadcast.
        if (account != null && !account.isDemo()) {
            mgrIp = account.getmMgrIp();
            userid = account.getmUserId();
        }
        String serverAddr = system.xmGetServerCode();
        String loginCountry = system.xmGetUserLoginCountry();
        Locale loc = context.getResources().getConfiguration().locale;
        String preLan = loc.getLanguage();
        // Only these four language codes are kept. For example, a "ja" locale gives "ja", while
        // "de" falls back to "en".
        String[] langs = {"zh", "ja", "pt", "en"};
        String lan="en";
        for (int i = 0; i < langs.length; i++) {
            if (preLan.trim().equals(langs[i])) {
                lan = langs[i];
            }
        }
        // The first and third arguments are null here, where SsidLinkWorker passes its target ssid
        // and password. The phone's current ssid and password go in the fourth and sixth
        // positions.
        XmSysDataDef.XmBroadcastInfo info = new XmSysDataDef.XmBroadcastInfo(null, state.getOriginSsid(), null, ssid, "s", psw, mgrIp, serverAddr, lan, userid, state.getMacAddress());
        // the password is masked so it never reaches the logs
        String maskedPsw = info.psw == null ? null : "***";
        logger.log("xmStartCycleBroadCat-info- ssid:{}  psw:{} mgrIp:{} data:{}keytype:{} language:{} phoneIp:{}serverAddr:{} userid:{} mac:{} originssid:{} ",
                info.ssid,
                maskedPsw,
                info.mgrIp,
                info.data,
                info.keytype,
                info.language,
                info.phoneIp,
                info.serverAddr,
                info.userid,
                new String(info.macAddr),
                state.getOriginSsid());
        XmLogger.logProcessing(LogAction.AddDev,
                new LogArg("ssid", info.ssid),
                new LogArg("psw", maskedPsw),
                new LogArg("wifimac", new String(info.macAddr)),
                new LogArg("mgrIp", "" + info.mgrIp),
                new LogArg("serveraddr", info.serverAddr),
                new LogArg("username", ""),
                new LogArg("userid", "" + info.userid),
                new LogArg("location", loginCountry)
        );

        // Both the UUID search and the IPC status callback can report the device to uuidHandler,
        // so it may receive a UUID and also a MAC for one bind.
        linkManager.searchUuidByLan("xmlanbind", info, new LanUuidListener(this));
        linkManager.setIpcStatusCallback(new LanIpcStatusListener(this));
        linkManager.startLanBind("xmlanbind", lanKey, deviceName, info, new LanBindResultListener(this));
        // Returns true whatever the link manager calls report, as do the other checker methods.
        return true;
    }

    @Override
    public boolean isLoggedIn() {
        // Turns all three link modes on. Unlike SsidLinkWorker, this does not depend on a link
        // type.
        linkManager.setSmartLinkEnabled(true);
        linkManager.setVoiceLinkEnabled(true);
        linkManager.setMixLinkEnabled(true);
        return true;
    }

    @Override
    public boolean isMgrConnected() {
        linkManager.setVoiceLinkEnabled(false);
        linkManager.setSmartLinkEnabled(false);
        linkManager.setMixLinkEnabled(false);
        return true;
    }

    @Override
    public boolean isDeviceOnline() {
        // Linking is stopped before the status listener is replaced and linking restarted. The new
        // LanLinkStatusListener ignores every event.
        linkManager.stopLinking();
        linkManager.setStatusListener(new LanLinkStatusListener(this));
        linkManager.startLinking();
        return true;
    }

    @Override
    public boolean isCountryCodeReady() {
        // Release comes last, after linking has been stopped and cancelled.
        linkManager.stopLinking();
        linkManager.cancelLinking();
        linkManager.release();
        return true;
    }
}
