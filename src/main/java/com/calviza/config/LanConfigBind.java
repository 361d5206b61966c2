/*
 * Drives a LAN bind of one device, given its uuid and IP, through the binder manager and reports
 * the outcome to a CalviZaSDKListener. startLanBind registers this object as the manager's bind
 * listener and starts the LAN work, after which the manager calls one of the five OnXmBindListener
 * methods. Each of those ends all manager work, logs, and makes one onLanConfigBind call whose
 * code is 0 for success, 1 for added by another user, 2 for added by self, 3 for a connect-manager
 * error and 4 for an add error. stopLanBind ends the work and detaches the listener.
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

public class LanConfigBind implements OnXmBindListener {
    
    
    private final IXmBinderManager xmBinderManager;
    
    
    private String uuid;
    private String ipcIp;
    private Context mContext;
    private CalviZaSDKListener sdkListener;
    
    
    public LanConfigBind(Context context, String uuid, String ipcIp, CalviZaSDKListener sdkListener) {
        this.uuid = uuid;
        this.ipcIp = ipcIp;
        this.mContext = context;
        this.sdkListener = sdkListener;
        xmBinderManager = XmSystem.getInstance().xmGetBinderManager();
    }
    
    
    public void startLanBind() {
        // The listener is set before the work begins so that callbacks raised by beginLanWork
        // reach this object.
        xmBinderManager.setOnBindListener(this);
        xmBinderManager.beginLanWork(mContext, uuid, ipcIp);
    }
    
    
    /**
     * Ends only the search stage through exitSearchWork; stopLanBind is still needed to end the
     * rest and detach the listener.
     */
    public void lanBindHalfFinished() {
        xmBinderManager.exitSearchWork();
    }
    
    
    public void stopLanBind() {
        xmBinderManager.exitAllWork();
        xmBinderManager.setOnBindListener(null);
    }
    
    
    @Override
    public void addedByOther(String uuid, String otherUserName) {
        // Every callback ends all work before notifying, so a listener that starts a new bind from
        // inside onLanConfigBind is not cut short by this call.
        xmBinderManager.exitAllWork();
        LogUtils.w("PW_SDK", "LanConfigBind addedByOther: uuid = " + uuid + "; user = " + otherUserName);
        if(sdkListener != null) {
            // Code 1 passes the other user's name as the cause and gives no device or error info.
            sdkListener.onLanConfigBind(false, null, 1, uuid, otherUserName, null);
        }
    }
    
    
    @Override
    public void addedSuccess(XmDevice device) {
        xmBinderManager.exitAllWork();
        LogUtils.i("PW_SDK", "LanConfigBind addedSuccess");
        if(sdkListener != null) {
            sdkListener.onLanConfigBind(true, device, 0, "", "", null);
        }
    }
    
    
    @Override
    public void addedBySelf(String uuid, String user) {
        xmBinderManager.exitAllWork();
        LogUtils.w("PW_SDK", "LanConfigBind addedBySelf: uuid = " + uuid + "; user = " + user);
        if(sdkListener != null) {
            sdkListener.onLanConfigBind(false, null, 2, uuid, user, null);
        }
    }
    
    
    @Override
    public void onDevConnectMgrErr(String uuid) {
        xmBinderManager.exitAllWork();
        LogUtils.w("PW_SDK", "LanConfigBind onDevConnectMgrErr: uuid = " + uuid);
        if(sdkListener != null) {
            sdkListener.onLanConfigBind(false, null, 3, uuid, "", null);
        }
    }
    
    
    @Override
    public void addErr(String uuid, XmErrInfo xmErrInfo) {
        xmBinderManager.exitAllWork();
        LogUtils.w("PW_SDK", "LanConfigBind addErr: uuid = " + uuid + "; XmErrInfo = " + xmErrInfo);
        if(sdkListener != null) {
            // Code 4 is the only failure that forwards an XmErrInfo; the other failures pass null
            // for it.
            sdkListener.onLanConfigBind(false, null, 4, uuid, "", xmErrInfo);
        }
    }
    
    
}
