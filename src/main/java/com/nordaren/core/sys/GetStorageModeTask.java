/*
 * Reads the device's record storage mode and reports it to the listener as an int. When the device
 * read fails, it falls back to the mode last saved under "storage_location_mode_<deviceId>", and
 * it reports an error only when nothing is saved. A successful read here updates allConfig but
 * does not save the mode.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.util.VersionPrefs;

class GetStorageModeTask implements Runnable {
   final CameraSystem manager;
   final OnXmListener listener;

   GetStorageModeTask(CameraSystem manager, OnXmListener listener) {
      this.manager = manager;
      this.listener = listener;
   }

   @Override
   public void run() {
      XmRecordStorageLocation location = this.manager.api.native_xmGetRecordStorageLocation(this.manager.deviceId);
      if (location != null) {
         this.manager.allConfig.setLocation(location);
         this.listener.onSuc(location.getMode());
         this.manager.logger.log("@native_xmGetRecordStorageLocation success");
      } else {
         // fall back to the last mode saved for this device
         String storageModeStr = VersionPrefs.getString("storage_location_mode_" + this.manager.deviceId);
         if (!storageModeStr.equals("")) {
            // Integer.valueOf throws NumberFormatException if the saved string is not a number.
            // For example, "1" reports mode 1.
            int storageMode = Integer.valueOf(storageModeStr);
            this.listener.onSuc(storageMode);
         } else {
            XmErrInfo errInfo = this.manager.sysInterface.xmGetErrInfo();
            this.listener.onErr(errInfo);
            this.manager.logger.log("@native_xmGetRecordStorageLocation error errinfo:{}", errInfo.errCode);
         }
      }

      // Reached after either listener call, if that call returns normally.
      this.manager.storageModeTask = null;
   }
}
