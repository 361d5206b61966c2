/*
 * Holds the action, the account and the optional device that a permission chain checks. The fields
 * are set only through the constructors and are read by the handlers through the getters.
 */
package com.nordaren.core.permission;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmPermissonAction;

/**
 * 指定客户端使用帐号操作指定设备进行操作
 */
public class PermissionRequest {
    private XmPermissonAction action;
    private XmAccount account;
    private XmDevice device;

    /**
     * With the no-argument constructor all three fields stay null.
     */
    public PermissionRequest() {
    }

    /**
     * Leaves device null, which OwnerPermissionHandler treats as allowed.
     */
    public PermissionRequest(XmPermissonAction action, XmAccount account) {
        this.action = action;
        this.account = account;
    }

    public PermissionRequest(XmPermissonAction action, XmAccount account, XmDevice device) {
        this.action = action;
        this.account = account;
        this.device = device;
    }

    public XmPermissonAction getAction() {
        return action;
    }

    public XmAccount getAccount() {
        return account;
    }

    public XmDevice getDevice() {
        return device;
    }
}
