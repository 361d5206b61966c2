package com.nordaren.core.sys;

import android.util.Log;

import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * Receives the order published for a device and stores it as the manager's secondOrder. It then
 * compares orders through checkOrderInfo and sets repeatDone when that check passes.
 */
class MakeCloudOrderListener implements OnXmListener {
    final CameraSystem manager;
    final XmDevice device;

    MakeCloudOrderListener(CameraSystem manager, XmDevice device) {
        this.manager = manager;
        this.device = device;
    }

    @Override
    public void onSuc(Object paramT) {
        // Any payload other than an order makes this cast throw ClassCastException.
        XmCloudeOrderInfo info = (XmCloudeOrderInfo) paramT;
        handleOrderPublished(info);
    }

    @Override
    public void onErr(XmErrInfo paramXmErrInfo) {
        // The permit is released on error too, so a thread waiting on orderSemaphore is not left
        // blocked; secondOrder keeps its old value.
        this.manager.orderSemaphore.release();
        Log.d("ConfigSearchActivity", "xmMakeSeverPublishOrderToIPC:onErr: " + paramXmErrInfo);
    }

    public void handleOrderPublished(XmCloudeOrderInfo info) {

        int nowStamp = (int) (System.currentTimeMillis() / 1000);
        // An order that has already ended is normalized to provider 0 with zero start and end
        // times.
        if (info.getOrder_end_time() < nowStamp) {
            info.setCloud_provider_id(0);
            info.setOrder_start_time(0);
            info.setOrder_end_time(0);
        }

        Log.d("ConfigSearchActivity", "xmMakeSeverPublishOrderToIPC:onSuc: " + info);
        // secondOrder is set before the release, so a thread that acquires the permit afterwards
        // sees the new order.
        this.manager.secondOrder = info;
        this.manager.orderSemaphore.release();
        boolean self = this.manager.checkOrderInfo(device);
        if (self) {
            this.manager.repeatDone = true;
        }
        
    }
}
