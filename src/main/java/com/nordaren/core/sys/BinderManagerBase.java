package com.nordaren.core.sys;

import android.content.Context;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmBindListener;

/**
 * Binds the cameras the workers find: a free camera is bound to the account, one already bound
 * is reported to the OnXmBindListener.
 */
class BinderManagerBase extends BinderManager {

    final Context context;
    private volatile OnXmBindListener bindListener;

    BinderManagerBase(Context context) {
        super(new NativeLinkManager());
        this.context = context;
    }

    @Override
    public void setOnBindListener(OnXmBindListener listener) {
        bindListener = listener;
    }

    private String currentUser() {
        XmAccount account = sysInterface.xmGetCurAccount();
        return account == null ? null : account.getmUsername();
    }

    @Override
    protected boolean bindBySelf(String did, String uuid) {
        OnXmBindListener l = bindListener;
        if (l != null) l.addedBySelf(uuid, currentUser());
        return true;
    }

    @Override
    protected boolean bindByOther(String did, String uuid) {
        OnXmBindListener l = bindListener;
        if (l != null) l.addedByOther(uuid, null);
        return true;
    }

    /**
     * The camera is free: it is bound to the account and the list is refreshed.
     */
    @Override
    protected boolean unbindDevice(String uuid, String did) {
        logger.log("@bindDevice uuid:{}", uuid);
        XmDevice device = api.native_xmBindDevice(uuid, "");
        OnXmBindListener l = bindListener;
        if (device == null) {
            if (l != null) l.addErr(uuid, sysInterface.xmGetErrInfo());
            return false;
        }
        if (l != null) l.addedSuccess(device);
        return true;
    }

    @Override
    public void onError(String msg, XmErrInfo err) {
        OnXmBindListener l = bindListener;
        if (l != null) l.addErr(msg, err);
    }
}
