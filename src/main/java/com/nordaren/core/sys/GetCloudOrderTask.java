/*
 * Reads the camera's cloud storage order and stores it in system.cloudOrder, but only when a
 * listener is present. An order whose end time has passed has its provider and time fields zeroed
 * before the listener sees it. An order with a non-zero provider id is also saved in VersionPrefs
 * under a key built from playId and the current account's user id.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.util.VersionPrefs;

class GetCloudOrderTask implements Runnable {

    final CameraSystem system;
    final OnXmListener listener;

    GetCloudOrderTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        XmCloudeOrderInfo cloudOrderInfo = system.api.native_xmGetCloudOrderInfo(system.playId);
        if (cloudOrderInfo == null) {
            if (listener != null) {
                listener.onErr(system.sysInterface.xmGetErrInfo());
            }
        } else if (listener != null) {
            system.cloudOrder = cloudOrderInfo;
            // Example: an end time of 100 against a current epoch of 200 is expired, so provider,
            // start and end all become 0; an end time equal to now is kept.
            final int epoch = (int) (System.currentTimeMillis() / 1000);
            if (system.cloudOrder.getOrder_end_time() < epoch) {
                system.cloudOrder.setCloud_provider_id(0);
                system.cloudOrder.setOrder_start_time(0);
                system.cloudOrder.setOrder_end_time(0);
            }

            // cloudOrderInfo and system.cloudOrder are the same object, so an order zeroed above
            // has provider 0 here and is not saved.
            if (cloudOrderInfo.getCloud_provider_id() != 0) {
                VersionPrefs.saveString("cloud_order_in_sp_" + system.playId + "-" +
                        XmSystem.getInstance().xmGetCurAccount().getmUserId(), cloudOrderInfo.toString());
            }
            listener.onSuc(system.cloudOrder);

        }
    }
}
