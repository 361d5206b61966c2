/*
 * Writes a record storage location to the device. On success it caches the location in allConfig,
 * notifies the listener and saves the mode under "storage_location_mode_<deviceId>" for
 * GetStorageModeTask's fallback. On failure it reports the manager's error info and logs its code.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.VersionPrefs;

class SetStorageLocationTask implements Runnable {
   final CameraSystem manager;
   final XmRecordStorageLocation location;
   final OnXmSimpleListener listener;
   SetStorageLocationTask(CameraSystem manager, XmRecordStorageLocation location, OnXmSimpleListener listener) {
      this.manager = manager;
      this.location = location;
      this.listener = listener;
   }

   @Override
   public void run() {
      boolean result = this.manager.api.native_xmSetRecordStorageLocation(this.manager.deviceId, this.location);
      if (result) {
         // The cache and saved mode change only after the device accepts the setting; a failure
         // leaves both untouched.
         this.manager.allConfig.setLocation(this.location);
         this.listener.onSuc();
         VersionPrefs.saveString("storage_location_mode_" + this.manager.deviceId, this.location.getMode() + "");
         this.manager.logger.log("@native_xmSetRecordStorageLocation success");
      } else {
         XmErrInfo errInfo = this.manager.sysInterface.xmGetErrInfo();
         this.listener.onErr(errInfo);
         this.manager.logger.log("@native_xmSetRecordStorageLocation error errinfo:{}", errInfo.errCode);
      }

      // Cleared on both paths, provided the listener does not throw.
      this.manager.setStorageTask = null;
   }
}
