package com.nordaren.core.sys;

import android.util.Log;

import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * Receives the cloud order read from the device and stores it as the manager's firstOrder. After
 * releasing orderSemaphore, it calls updateCloudInfoToIpc for the same device.
 */
class UpdateCloudInfoListener implements OnXmListener {
    final CameraSystem manager;
    final XmDevice device;

    UpdateCloudInfoListener(CameraSystem manager, XmDevice device) {
        this.manager = manager;
        this.device = device;
    }

    @Override
    public void onSuc(Object paramT) {
        // A payload of any other type makes this cast throw ClassCastException.
        XmCloudeOrderInfo info = (XmCloudeOrderInfo) paramT;
        handleCloudInfo(info);
    }

    @Override
    public void onErr(XmErrInfo paramXmErrInfo) {
        Log.d("ConfigSearchActivity", "xmUpdateCloudInfoFromIpc: onErr:" + paramXmErrInfo);
        // On error the permit is still released, but firstOrder is left as it was and
        // updateCloudInfoToIpc is not called.
        this.manager.orderSemaphore.release();
    }

    public void handleCloudInfo(XmCloudeOrderInfo info){
        int nowStamp = (int) (System.currentTimeMillis() / 1000);
        // An order whose end time has passed is reported with provider 0 and zero times. For
        // example, an end time of 100 at time 200 is zeroed.
        if (info.getOrder_end_time() < nowStamp) {
            info.setCloud_provider_id(0);
            info.setOrder_start_time(0);
            info.setOrder_end_time(0);
        }

        Log.d("ConfigSearchActivity", "xmUpdateCloudInfoFromIpc:onSuc: " + info);
        this.manager.firstOrder = info;
        // firstOrder is assigned before the release, so a waiter that gets the permit sees it, and
        // the follow-up update runs only after the release.
        this.manager.orderSemaphore.release();
        this.manager.updateCloudInfoToIpc(device);
        Log.d("ConfigSearchActivity", "updateCloudInfo:after updateCloudInfoFromIpc ");
    }


}
