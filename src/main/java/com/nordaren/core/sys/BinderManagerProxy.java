/*
 * Gives the app the binder limited to IXmBinderManager. Every method passes its arguments
 * unchanged to the wrapped BinderManagerBase and adds nothing of its own. The proxy keeps no state
 * besides the base, so listener, work and exit calls all act on that one object.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.OnXmBindListener;

/**
 * What the app holds of the binder: the public calls only.
 */
class BinderManagerProxy implements IXmBinderManager {

    /**
     * Set once in the constructor; every call goes to this object.
     */
    private final BinderManagerBase base;

    BinderManagerProxy(BinderManagerBase base) {
        this.base = base;
    }

    @Override
    public void setOnBindListener(OnXmBindListener listener) {
        // The listener is stored in the base, where its bind callbacks read it.
        base.setOnBindListener(listener);
    }

    @Override
    public void beginApWork(Context context, String ssid, String pwd) {
        base.beginApWork(context, ssid, pwd);
    }

    @Override
    public void beginJustConfigWifi(Context context, String ssid, String pwd) {
        base.beginJustConfigWifi(context, ssid, pwd);
    }

    /**
     * The overloads with and without an XmLinkType each reach the base overload with the same
     * parameters.
     */
    @Override
    public void beginWork(Context context, String ssid, String pwd, XmLinkType type) {
        base.beginWork(context, ssid, pwd, type);
    }

    @Override
    public void beginWork(Context context, String ssid, String pwd) {
        base.beginWork(context, ssid, pwd);
    }

    @Override
    public void beginLanWork(Context context, String lanKey, String deviceName) {
        base.beginLanWork(context, lanKey, deviceName);
    }

    @Override
    public void beginBoYunWork(Context context, String ssid, String pwd) {
        base.beginBoYunWork(context, ssid, pwd);
    }

    @Override
    public void pauseWork() {
        base.pauseWork();
    }

    @Override
    public void continueWork() {
        base.continueWork();
    }

    @Override
    public void exitSendWork() {
        base.exitSendWork();
    }

    @Override
    public void exitSearchWork() {
        base.exitSearchWork();
    }

    /**
     * Delegated as a single call, separate from exitSendWork and exitSearchWork.
     */
    @Override
    public void exitAllWork() {
        base.exitAllWork();
    }
}
