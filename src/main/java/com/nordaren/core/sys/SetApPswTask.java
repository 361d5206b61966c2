/*
 * Sends a new hotspot password to the camera on a worker thread. The listener gets onSuc, or onErr
 * with the last native error info, and each outcome is logged after the callback. apPswTask is
 * cleared on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class SetApPswTask implements Runnable {

    final CameraSystem system;
    final String password;
    final OnXmSimpleListener listener;

    SetApPswTask(CameraSystem system, String password, OnXmSimpleListener listener) {
        this.system = system;
        this.password = password;
        this.listener = listener;
    }

    @Override
    public void run() {
        // 请求修改设备热点密码
        if (system.api.native_xmSetApPsw(system.playId,
                password)) {
            listener.onSuc();
            system.logger.log("@native_xmSetApPsw error success");
        } else {
            XmErrInfo xmErrInfo = system.sysInterface.xmGetErrInfo();
            listener.onErr(xmErrInfo);
            system.logger.log("@native_xmSetApPsw error errinfo:{}", xmErrInfo.errCode);
        }

        system.apPswTask = null;
    }
}
