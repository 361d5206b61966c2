package com.nordaren.core.sys;

import com.nordaren.log.LogUtil;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * Sends a reboot request for the manager's device and reports the boolean outcome to the listener,
 * using the manager's error info on failure. The manager's rebootTask slot is then cleared.
 */
class IpcRebootTask implements Runnable {
   final CameraSystem manager;
   final OnXmSimpleListener listener;

   IpcRebootTask(CameraSystem manager, OnXmSimpleListener listener) {
      this.manager = manager;
      this.listener = listener;
   }

   @Override
   public void run() {
      LogUtil.log("xmIpcReboot thread");
      boolean result = this.manager.api.native_ipc_reboot(this.manager.deviceId);
      if (!result) {
         this.listener.onErr(this.manager.sysInterface.xmGetErrInfo());
      } else {
         this.listener.onSuc();
      }

      this.manager.rebootTask = null;
   }
}
