/*
 * Takes one region screenshot from a realplay controller on a worker thread and reports the result
 * to an OnXmListener. A capture the controller reports as done is checked again on disk: a file
 * under 2048 bytes is deleted and reported with onErr, and any larger file sends its path to
 * onSuc.
 */
package com.nordaren.core.play;

import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

import java.io.File;

class CaptureTask2 implements Runnable{
    final XmRealplayController controller;
    final String filePath;

    final int offsetX;
    final int offsetY;
    final int quality;
    final OnXmListener listener;

    CaptureTask2(XmRealplayController controller, String filePath, int offsetX, int offsetY, int quality, OnXmListener listener) {
        this.controller = controller;
        this.filePath = filePath;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.quality = quality;
        this.listener = listener;

    }

    @Override
    public void run() {
        LogUtil.log("xmCapture thread");
        boolean res = controller.capturePictureRegion(filePath, offsetX, offsetY, quality);
        // The controller's regionCaptureFuture is cleared as soon as the capture call returns,
        // whatever its result.
        controller.regionCaptureFuture = null;
        if (res) {
            File file = new File(filePath);
            // files below 2 KB are treated as a failed capture
            if (file.length() < 2048L) {
                controller.logger.log("@xmCapture file.length err " + file.length());
                file.delete();
                listener.onErr(XmSystem.getInstance().xmGetErrInfo());
            } else {
                listener.onSuc(filePath);
            }
        } else {
            controller.logger.log("@xmCapture capture err " + XmSystem.getInstance().xmGetErrInfo().errCode);
            listener.onErr(XmSystem.getInstance().xmGetErrInfo());
        }
    }
}
