/*
 * Reads the device's record storage location on a worker thread. The result is cached in the
 * manager's allConfig and passed to the listener, and its mode is saved as a string under
 * "storage_location_mode_<deviceId>", the key GetStorageModeTask falls back on. A failure reports
 * the error info instead.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.util.VersionPrefs;

class GetStorageLocationTask implements Runnable {
   final CameraSystem manager;
   final OnXmListener listener;
   GetStorageLocationTask(CameraSystem manager, OnXmListener listener) {
      this.manager = manager;
      this.listener = listener;
   }

   @Override
   public void run() {
      XmRecordStorageLocation location = this.manager.api.native_xmGetRecordStorageLocation(this.manager.deviceId);
      if (location != null) {
         this.manager.allConfig.setLocation(location);
         // The listener gets the whole location object and is called before the mode is saved.
         this.listener.onSuc(location);
         VersionPrefs.saveString("storage_location_mode_" + this.manager.deviceId, location.getMode() + "");
         this.manager.logger.log("@native_xmGetRecordStorageLocation success");
      } else {
         XmErrInfo errInfo = this.manager.sysInterface.xmGetErrInfo();
         this.listener.onErr(errInfo);
         this.manager.logger.log("@native_xmGetRecordStorageLocation error errinfo:{}", errInfo.errCode);
      }

      // Cleared on both paths, but only once the listener has returned normally.
      this.manager.storageLocationTask = null;
   }
}
