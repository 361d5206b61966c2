/*
 * Polls for a cloud order on the camera's behalf and, when an order started within the last 24
 * hours is found, switches the device's record storage to cloud mode (mode 1). Each attempt reuses
 * the order cached in the manager until its end time passes, otherwise fetching it again by
 * cameraId. An attempt that finds no usable order sleeps 5 seconds before the next one. At most
 * buyCheckFlag attempts are made, counted in the shared buyCheckResult.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.util.VersionPrefs;
import com.nordaren.common.log.LogPrinter;

class CheckCloudBuyTask implements Runnable {
   final CameraSystem manager;

   CheckCloudBuyTask(CameraSystem manager) {
      this.manager = manager;
   }

   @Override
   public void run() {
      LogPrinter.debug("AAAAAEEEEE", "=====xmCheckIsBuyCloudToday=====" + this.manager.buyCheckResult + "," + this.manager.buyCheckFlag);
      // The counter is reset here, so a flag of 0 or less makes no attempts at all.
      this.manager.buyCheckResult = 0;

      while(this.manager.buyCheckResult < this.manager.buyCheckFlag) {
         ++this.manager.buyCheckResult;
         XmCloudeOrderInfo xmCloudeOrderInfo = null;
         // The cached order is kept until its end time has passed, then refetched.
         if (this.manager.cloudOrder != null) {
            int nowStamp = (int)(System.currentTimeMillis() / 1000L);
            if (this.manager.cloudOrder.getOrder_end_time() > nowStamp) {
               xmCloudeOrderInfo = this.manager.cloudOrder;
            } else {
               xmCloudeOrderInfo = this.manager.api.native_xmGetCloudOrderInfo(this.manager.cameraId);
            }
         } else {
            xmCloudeOrderInfo = this.manager.api.native_xmGetCloudOrderInfo(this.manager.cameraId);
         }

         if (xmCloudeOrderInfo != null) {
            // Any fetched order replaces the cache, even one with provider id 0.
            this.manager.cloudOrder = xmCloudeOrderInfo;
            if (xmCloudeOrderInfo.getCloud_provider_id() != 0) {
               LogPrinter.debug("AAAAAEEEEE", "=====xmCheckIsBuyCloudToday====3=");
               int nowStamp = (int)(System.currentTimeMillis() / 1000L);
               int startTime = xmCloudeOrderInfo.getOrder_start_time();
               // only an order started within the last day switches recording to the cloud
               if (nowStamp <= startTime || nowStamp >= 86400 + startTime) {
                  // An order outside the window ends the whole loop without changing storage. For
                  // example, with start 1000, now 50000 goes on to the set, while now 87400 or
                  // later stops here.
                  break;
               }

               LogPrinter.debug("AAAAAEEEEE", "===nowTime>startTime&&nowTime<(startTime+24*60*60)===");
               XmRecordStorageLocation xmRecordStorageLocation = new XmRecordStorageLocation();
               xmRecordStorageLocation.setMode(1);
               this.manager.logger.log("xmCheckIsBuyCloudToday set xmRecordStorageLocation MODE_CLOUD cameraId " + this.manager.deviceId);
               boolean setCloudPlatform = this.manager.api.native_xmSetRecordStorageLocation(this.manager.deviceId, xmRecordStorageLocation);
               if (setCloudPlatform) {
                  // Records under "is_buy_first_<userId>_<deviceId>" that this account's device
                  // was switched after a purchase.
                  VersionPrefs.saveBoolean("is_buy_first_" + XmSystem.getInstance().xmGetCurAccount().getmUserId() + "_" + this.manager.deviceId, true);
                  this.manager.allConfig.setLocation(xmRecordStorageLocation);
                  break;
               }
               // A failed set retries at once, skipping the 5-second sleep, and still uses up one
               // attempt.
               continue;
            }
         }

         try {
            Thread.sleep(5000L);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Reached on every loop exit, whether by break or by running out of attempts.
      this.manager.buyCheckTask = null;
   }
}
