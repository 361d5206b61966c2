/*
 * Fetches the device's tracking state and passes it to the listener, or passes the manager's error
 * info when the call returns null. The manager's trackStateTask slot is then cleared.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.sysInterface.OnXmListener;

class GetTrackStateTask implements Runnable {
   final CameraSystem manager;
   final OnXmListener listener;
   GetTrackStateTask(CameraSystem manager, OnXmListener listener) {
      this.manager = manager;
      this.listener = listener;
   }

   @Override
   public void run() {
      XmTrackState trackState = this.manager.api.native_xmGetTrackState(this.manager.deviceId);
      if (trackState != null) {
         this.listener.onSuc(trackState);
      } else {
         this.listener.onErr(this.manager.sysInterface.xmGetErrInfo());
      }

      this.manager.trackStateTask = null;
   }
}
