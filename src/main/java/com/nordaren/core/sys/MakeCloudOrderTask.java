package com.nordaren.core.sys;

import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.util.VersionPrefs;
import com.nordaren.core.util.log.CallerLogger;

/**
 * Asks the server to publish the camera's cloud order to the device and hands the result to the
 * listener. Expired orders are reported with provider id 0 and zero times. An order with a nonzero
 * provider is also saved as its toString under "cloud_order_in_sp_<deviceId>-<userId>".
 */
class MakeCloudOrderTask implements Runnable {
   final CameraSystem manager;
   final OnXmListener listener;

   MakeCloudOrderTask(CameraSystem manager, OnXmListener listener) {
      this.manager = manager;
      this.listener = listener;
   }

   @Override
   public void run() {
      XmCloudeOrderInfo info = this.manager.api.native_xmMakeSeverPublishOrderToIPC(this.manager.cameraId);
      if (info == null) {
         CallerLogger.logDebug("AAAAA ===xmMakeSeverPublishOrderToIPC=== info==null");
         // With no listener, the error is not reported at all.
         if (this.listener != null) {
            this.listener.onErr(this.manager.sysInterface.xmGetErrInfo());
         }
      } else {
         CallerLogger.logDebug("AAAAA ===xmMakeSeverPublishOrderToIPC=== info=" + info.toString());
         // With a null listener, the order is neither normalized nor saved.
         if (this.listener != null) {
            int nowStamp = (int)(System.currentTimeMillis() / 1000L);
            // an expired order is reported as no order
            if (info.getOrder_end_time() < nowStamp) {
               info.setCloud_provider_id(0);
               info.setOrder_start_time(0);
               info.setOrder_end_time(0);
            }

            // For example, an order with end time 100 read at time 200 is zeroed here, so its
            // provider is 0 and nothing is saved.
            if (info.getCloud_provider_id() != 0) {
               VersionPrefs.saveString("cloud_order_in_sp_" + this.manager.deviceId + "-" + XmSystem.getInstance().xmGetCurAccount().getmUserId(), info.toString());
            }

            this.listener.onSuc(info);
         }
      }

   }
}
