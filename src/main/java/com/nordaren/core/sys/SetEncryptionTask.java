/*
 * Applies encryption settings to the camera on a worker thread. The caller's password is sent
 * unless the level is 1, in which case the password is derived from the account's username and the
 * device. The encryption object is marked as security version 1 before the native call, and the
 * call's duration is logged. On success the same object is cached in allConfig. setEncryptionTask
 * is cleared on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.DeviceNameUtil;

class SetEncryptionTask implements Runnable {

    final CameraSystem system;
    final String password;
    final XmEncryption encryption;
    final XmAccount account;
    final XmDevice device;
    final String uuid;
    final OnXmSimpleListener listener;

    SetEncryptionTask(CameraSystem system, String password, XmEncryption encryption,
                      XmAccount account, XmDevice device, String uuid,
                      OnXmSimpleListener listener) {
        this.system = system;
        this.password = password;
        this.encryption = encryption;
        this.account = account;
        this.device = device;
        this.uuid = uuid;
        this.listener = listener;
    }

    @Override
    public void run() {

        String newPSW = password;
        // Example: at level 1 the password argument is not used at all; at any other level it is
        // sent unchanged.
        if (encryption.getLevel() == 1) {
            newPSW = DeviceNameUtil.getShortDeviceId(account.getmUsername(), device);
        }
        // Start time for the elapsed-time figure logged on both outcomes.
        long time = System.currentTimeMillis();
        // This sets the field on the caller's object, so the caller sees security version 1
        // afterwards even if the set fails.
        encryption.setSecurityVersion(1);
        boolean set = system.api.native_xmSetEncryption(system.playId, encryption,
                uuid, newPSW);
        system.logger.log("@native_xmSetEncryption LEVEL:{}", encryption.getLevel());
        if (!set) {
            XmErrInfo xmErrInfo = system.sysInterface.xmGetErrInfo();
            system.logger.log("@native_xmSetEncryption error usertime:{} errinfo:{}", System.currentTimeMillis() - time, xmErrInfo.errCode);
            listener.onErr(xmErrInfo);
        } else {
            system.logger.log("@native_xmSetEncryption success usertime:{}", System.currentTimeMillis() - time);
            system.allConfig.setEncryption(encryption);
            listener.onSuc();
        }
        system.setEncryptionTask = null;
    }
}
