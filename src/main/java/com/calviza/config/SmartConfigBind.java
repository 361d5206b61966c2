/*
 * Runs a smart-config bind that sends a Wi-Fi name and password through the binder manager and
 * relays the result to a CalviZaSDKListener. startConfig registers this object as bind listener
 * and begins the work. Each of the five OnXmBindListener callbacks ends all work, logs, and makes
 * one onSmartConfigBind call with code 0 for success, 1 for added by another user, 2 for added by
 * self, 3 for a connect-manager error and 4 for an add error. stopConfig ends the work and
 * detaches the listener.
 */
package com.calviza.config;

import android.content.Context;

import com.calviza.listener.CalviZaSDKListener;
import com.selbenix.sdk.util.ui.LogUtils;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.OnXmBindListener;

public class SmartConfigBind implements OnXmBindListener {
    
    
    private final IXmBinderManager xmBinderManager;
    
    
    private Context mContext;
    private CalviZaSDKListener sdkListener;
    
    
    public SmartConfigBind(Context context, CalviZaSDKListener sdkListener) {
        this.mContext = context;
        this.sdkListener = sdkListener;
        xmBinderManager = XmSystem.getInstance().xmGetBinderManager();
    }
    
    
    public void startConfig(String wifiName, String wifiPwd) {
        // Registered before beginWork so that the callbacks the work triggers arrive here.
        xmBinderManager.setOnBindListener(this);
        xmBinderManager.beginWork(mContext, wifiName, wifiPwd);
    }
    
    
    /**
     * Ends only the sending stage through exitSendWork; stopConfig is needed to end the remaining
     * work and detach the listener.
     */
    public void configHalfFinished() {
        xmBinderManager.exitSendWork();
    }
    
    
    public void stopConfig() {
        xmBinderManager.exitAllWork();
        xmBinderManager.setOnBindListener(null);
    }
    
    
    @Override
    public void addedByOther(String uuid, String otherUserName) {
        xmBinderManager.exitAllWork();
        LogUtils.w("PW_SDK", "SmartConfigBind added By Other: uuid = " + uuid + "; user = " + otherUserName);
        if(sdkListener != null) {
            sdkListener.onSmartConfigBind(false, null, 1, uuid, otherUserName, null);
        }
    }
    
    
    @Override
    public void addedSuccess(XmDevice device) {
        xmBinderManager.exitAllWork();
        LogUtils.i("PW_SDK", "SmartConfigBind added Success");
        if(sdkListener != null) {
            sdkListener.onSmartConfigBind(true, device, 0, "", "", null);
        }
    }
    
    
    @Override
    public void addedBySelf(String uuid, String user) {
        xmBinderManager.exitAllWork();
        LogUtils.w("PW_SDK", "SmartConfigBind added By Self: uuid = " + uuid + "; user = " + user);
        if(sdkListener != null) {
            sdkListener.onSmartConfigBind(false, null, 2, uuid, user, null);
        }
    }
    
    
    @Override
    public void onDevConnectMgrErr(String uuid) {
        xmBinderManager.exitAllWork();
        LogUtils.w("PW_SDK", "SmartConfigBind onDevConnectMgrErr: uuid = " + uuid);
        if(sdkListener != null) {
            // Unlike the LAN bind, which passes an empty string, codes 3 and 4 here pass null as
            // the user name, so listeners must handle both.
            sdkListener.onSmartConfigBind(false, null, 3, uuid, null, null);
        }
    }
    
    
    @Override
    public void addErr(String uuid, XmErrInfo xmErrInfo) {
        xmBinderManager.exitAllWork();
        LogUtils.w("PW_SDK", "SmartConfigBind addErr: uuid = " + uuid + "; XmErrInfo = " + xmErrInfo);
        if(sdkListener != null) {
            // Code 4 is the only failure that forwards an XmErrInfo.
            sdkListener.onSmartConfigBind(false, null, 4, uuid, null, xmErrInfo);
        }
    }
    
    
}
