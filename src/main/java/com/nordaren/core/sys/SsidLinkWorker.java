/*
 * Provisions a device onto a target Wi-Fi ssid and password through the StatusChecker callbacks,
 * using only the modes that match its link type. isInitialized builds an XmBroadcastInfo from the
 * target network, the phone's current network, the account and the locale, and logs it with the
 * password masked. It then sends a smart and/or voice link and, unless skipped, starts a UUID
 * search by ssid plus an IPC status callback. The remaining methods enable or disable the matching
 * modes, register the status listener and start linking, and finally cancel and release the link
 * manager. Found UUIDs and MACs reach uuidHandler through SsidUuidListener and
 * SsidIpcStatusListener.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.LogArg;
import com.xm.logger_lib.XmLogger;
import com.nordaren.core.config.XmAppConstants;
import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.log.DeviceNetworkState;

import java.util.Locale;

public class SsidLinkWorker implements StatusChecker {

    private String ssid;
    private String password;
    private XmLinkType linkType;
    private Context context;
    private LinkManager linkManager;
    private IXmSystem system;
    StorageResultListener uuidHandler;
    IXmLogger logger;
    /**
     * When true, isInitialized only broadcasts: no UUID search or IPC callback is registered, so
     * uuidHandler gets nothing from this worker. It must be set before isInitialized runs to take
     * effect.
     */
    private boolean skipUuidSearch = false;

    SsidLinkWorker(String ssid, String password,XmLinkType type, StorageResultListener uuidListener, Context context, LinkManager linkManager, IXmSystem system, IXmLogger logger) {
        this.ssid = ssid;
        this.password = password;
        this.uuidHandler = uuidListener;
        // Keeping the application context instead of the given one keeps the worker from holding
        // on to a shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
        this.linkManager = linkManager;
        this.system = system;
        this.logger = logger;
        this.linkType=type;
    }

    public void setSkipUuidSearch(boolean skip) {
        skipUuidSearch = skip;
    }

    @Override
    public boolean isInitialized() {
        DeviceNetworkState state = new DeviceNetworkState(context);
        // This local shadows the field: it is the phone's current network, while this.ssid is the
        // network the device is asked to join.
        String ssid = state.getCurrentSsid();
        String psw = state.getCurrentPassword()==null?"":state.getCurrentPassword();
        XmAccount account = system.xmGetCurAccount();
        long mgrIp = 0;
        long userid = 0;
        if (account != null && !account.isDemo()) {
            mgrIp = account.getmMgrIp();
            userid = account.getmUserId();
        }
        String serverAddr = system.xmGetServerCode();
        String loginCountry = system.xmGetUserLoginCountry();
        Locale loc = context.getResources().getConfiguration().locale;
        String preLan = loc.getLanguage();
        String[] langs = {"zh", "ja", "pt", "en"};
        // Only these four language codes are kept. For example, "pt" stays "pt", and "fr" falls
        // back to "en".
        String lan="en";
        for (int i = 0; i < langs.length; i++) {
            if (preLan.trim().equals(langs[i])) {
                lan = langs[i];
            }
        }

        // The target ssid and password go first and third; the phone's ssid and password go fourth
        // and sixth. A null current password has already become "".
        XmSysDataDef.XmBroadcastInfo info = new XmSysDataDef.XmBroadcastInfo(this.ssid, state.getOriginSsid(), this.password, ssid, "s", psw, mgrIp, serverAddr, lan, userid, state.getMacAddress());
        // Only when appTypeId equals XmAppType.BoYun's value is lengthOffset set to 100; otherwise
        // the info keeps whatever the constructor gave it.
        if( XmAppConstants.appTypeId==XmAppType.BoYun.value){
            info.lengthOffset=100;
        }
        // the password is masked so it never reaches the logs
        String maskedPsw = info.psw == null ? null : "***";
        logger.log("xmStartCycleBroadCat-info- mSsid:{} ssid:{}  psw:{} mgrIp:{} data:{}keytype:{} language:{} phoneIp:{}serverAddr:{} userid:{} mac:{} ",
                this.ssid,
                info.ssid,
                maskedPsw,
                info.mgrIp,
                info.data,
                info.keytype,
                info.language,
                info.phoneIp,
                info.serverAddr,
                info.userid,
                new String(info.macAddr));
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

        // MixLink sends both a smart and a voice link, SmartLink only the smart one, and VoiceLink
        // only the voice one. Any other type sends neither.
        if(this.linkType==XmLinkType.MixLink||this.linkType==XmLinkType.SmartLink) {
            linkManager.sendSmartLink(info);
        }
        if(this.linkType==XmLinkType.MixLink||this.linkType==XmLinkType.VoiceLink) {
            linkManager.sendVoiceLink(info);
        }
        if (!skipUuidSearch) {
            logger.log("---xmStartGetUuidBySsid run begin---");
            linkManager.searchUuidBySsid(info, new SsidUuidListener(this));
            linkManager.setIpcStatusCallback(new SsidIpcStatusListener(this));
        }
        return true;
    }

    @Override
    public boolean isLoggedIn() {
        // Smart and voice modes follow the link type, but the mix mode is enabled for every type.
        if(this.linkType==XmLinkType.MixLink||this.linkType==XmLinkType.SmartLink) {
            linkManager.setSmartLinkEnabled(true);
        }
        if(this.linkType==XmLinkType.MixLink||this.linkType==XmLinkType.VoiceLink) {
            linkManager.setVoiceLinkEnabled(true);
        }
        linkManager.setMixLinkEnabled(true);
        return true;
    }

    @Override
    public boolean isMgrConnected() {
        // Mirrors isLoggedIn: the modes matching the link type are disabled, and the mix mode is
        // disabled for every type.
        if(this.linkType==XmLinkType.MixLink||this.linkType==XmLinkType.VoiceLink) {
            linkManager.setVoiceLinkEnabled(false);
        }
        if(this.linkType==XmLinkType.MixLink||this.linkType==XmLinkType.SmartLink) {
            linkManager.setSmartLinkEnabled(false);
        }
        linkManager.setMixLinkEnabled(false);
        return true;
    }

    @Override
    public boolean isDeviceOnline() {
        // VoiceLink only registers the status listener, SmartLink only starts linking, and MixLink
        // does both.
        if(this.linkType==XmLinkType.MixLink||this.linkType==XmLinkType.VoiceLink) {
            linkManager.setStatusListener(new SsidLinkStatusListener(this));
        }
        if(this.linkType==XmLinkType.MixLink||this.linkType==XmLinkType.SmartLink) {
            linkManager.startLinking();
        }
        return true;
    }

    @Override
    public boolean isCountryCodeReady() {
        // Unlike LanBindWorker, linking is not stopped first; this goes straight to cancel and
        // then release.
        linkManager.cancelLinking();
        linkManager.release();
        return true;
    }
}
