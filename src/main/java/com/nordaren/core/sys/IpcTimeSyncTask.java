/*
 * Syncs the time of a LAN camera and reports the outcome to the listener. It clears the manager's
 * syncTimeTask slot when done.
 */
package com.nordaren.core.sys;

import com.nordaren.log.LogUtil;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class IpcTimeSyncTask implements Runnable {
   final CameraSystem manager;
   /**
    * The target device comes from the caller rather than from the manager's deviceId.
    */
   final String deviceId;
   final OnXmSimpleListener listener;

   IpcTimeSyncTask(CameraSystem manager, String deviceId, OnXmSimpleListener listener) {
      this.manager = manager;
      this.deviceId = deviceId;
      this.listener = listener;
   }

   @Override
   public void run() {
      LogUtil.log("xmIpcReboot thread");
      boolean result = this.manager.api.native_xmSyncLanIpcTime(this.deviceId);
      if (!result) {
         this.listener.onErr(this.manager.sysInterface.xmGetErrInfo());
      } else {
         this.listener.onSuc();
      }

      this.manager.syncTimeTask = null;
   }
}
