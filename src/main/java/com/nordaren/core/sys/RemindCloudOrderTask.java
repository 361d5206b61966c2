package com.nordaren.core.sys;

import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.util.VersionPrefs;

/**
 * Sends the camera's cloud order reminder to the server and reports the returned order to the
 * listener. An order with a nonzero provider is saved under the same "cloud_order_in_sp_" key that
 * MakeCloudOrderTask uses.
 */
class RemindCloudOrderTask implements Runnable {
   final CameraSystem manager;
   final OnXmListener listener;
   RemindCloudOrderTask(CameraSystem manager, OnXmListener listener) {
      this.manager = manager;
      this.listener = listener;
   }

   @Override
   public void run() {
      XmCloudeOrderInfo info = this.manager.api.native_xmRemindCloudOrderToServer(this.manager.cameraId);
      if (info == null) {
         if (this.listener != null) {
            this.listener.onErr(this.manager.sysInterface.xmGetErrInfo());
         }
      } else if (this.listener != null) {
         int nowStamp = (int)(System.currentTimeMillis() / 1000L);
         // Unlike the other order handlers, an ended order gets start and end times of -1 here,
         // not 0, while its provider is still set to 0.
         if (info.getOrder_end_time() < nowStamp) {
            info.setCloud_provider_id(0);
            info.setOrder_start_time(-1);
            info.setOrder_end_time(-1);
         }

         if (info.getCloud_provider_id() != 0) {
            VersionPrefs.saveString("cloud_order_in_sp_" + this.manager.deviceId + "-" + XmSystem.getInstance().xmGetCurAccount().getmUserId(), info.toString());
         }

         // Nothing is saved or reported when the listener is null.
         this.listener.onSuc(info);
      }

   }
}
