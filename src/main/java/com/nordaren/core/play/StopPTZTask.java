/*
 * Tears down a PTZ session on a worker thread. It stops the handler thread, resets capture state,
 * detaches the native PTZ status and capture listeners, and stops the union stream if one is
 * running. It then clears the security setting and resets the play flag, camera id and save path
 * before reporting success to the optional listener.
 */
package com.nordaren.core.play;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

class StopPTZTask implements Runnable {
    final XmPTZPlayController controller;
    final OnXmSimpleListener listener;

    StopPTZTask(XmPTZPlayController ctrler, OnXmSimpleListener callback) {
        controller = ctrler;
        listener = callback;
    }

    @Override
    public void run() {
        LogUtil.markThread("stopPTZ thread");
        controller.logger.log("@stopPTZ exec");
        controller.stopHandlerThread();
        controller.logger.log("@stopPTZ cleanExec over");
        controller.resetCaptureState();

        controller.logger.log("@stopPTZ cleanDecode over");

        controller.native_setPTZStatusListener(null);
        controller.native_ipc_setCaptureListener(null);
        // unionRunning is read and cleared under syncLock, so the native union stop runs once even
        // when another thread checks the flag concurrently.
        synchronized (controller.syncLock) {
            if (controller.unionRunning) {
                controller.native_stopUnion();
                controller.unionRunning = false;
            }
        }
        controller.native_set_security("", false);
        controller.ptzPlaying = false;
        controller.logger.log("@stopPTZ suc cameraid:" + controller.cameraId + " path " + controller.savePath);
        // -1 and an empty path are the reset values; the old values are logged just before being
        // cleared.
        controller.cameraId = -1;
        controller.savePath = "";
        if (listener != null)
            listener.onSuc();
    }
}
