/*
 * Asks the device to calibrate, passing 0 as the second argument, then reports success or the
 * manager's error info to the listener. Afterwards it clears the manager's calibrateTask slot.
 */
package com.nordaren.core.sys;

import com.nordaren.log.LogUtil;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class IpcCalibrateTask implements Runnable {
   final CameraSystem manager;
   final OnXmSimpleListener listener;
   IpcCalibrateTask(CameraSystem manager, OnXmSimpleListener listener) {
      this.manager = manager;
      this.listener = listener;
   }

   @Override
   public void run() {
      LogUtil.log("xmIpcCalibrate thread");
      boolean result = this.manager.api.native_ipc_calibrate(this.manager.deviceId, 0);
      if (!result) {
         this.listener.onErr(this.manager.sysInterface.xmGetErrInfo());
      } else {
         this.listener.onSuc();
      }

      this.manager.calibrateTask = null;
   }
}
