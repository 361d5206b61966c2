/*
 * Writes a tracking state to the device and reports success or the manager's error info to the
 * listener. The manager's setTrackStateTask slot is cleared afterwards.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class SetTrackStateTask implements Runnable {
   final CameraSystem manager;
   final XmTrackState tstate;
   final OnXmSimpleListener listener;

   SetTrackStateTask(CameraSystem manager, XmTrackState tstate, OnXmSimpleListener listener) {
      this.manager = manager;
      this.tstate = tstate;
      this.listener = listener;
   }

   @Override
   public void run() {
      boolean ret = this.manager.api.native_xmSetTrackState(this.manager.deviceId, this.tstate);
      if (ret) {
         this.listener.onSuc();
      } else {
         this.listener.onErr(this.manager.sysInterface.xmGetErrInfo());
      }

      this.manager.setTrackStateTask = null;
   }
}
