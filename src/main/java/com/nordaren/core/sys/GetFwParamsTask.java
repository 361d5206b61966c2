/*
 * Reads firmware parameters from the camera on a worker thread and clears fwParamsTask afterwards.
 * On success the listener is called before allConfig is updated, so a listener that reads the
 * cache during its callback still sees the previous parameters.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

class GetFwParamsTask implements Runnable {

    final CameraSystem system;
    final OnXmListener listener;

    GetFwParamsTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.d("xmGetFwParams thread");
        XmFwParams xmFwParams = system.api.native_xmGetFwParams(system.playId);
        if (xmFwParams == null) {
            XmErrInfo xmErrInfo = system.sysInterface.xmGetErrInfo();
            listener.onErr(xmErrInfo);

        } else {
            listener.onSuc(xmFwParams);
            system.allConfig.setFwParams(xmFwParams);
        }

        system.fwParamsTask = null;
    }
}
