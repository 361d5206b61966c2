/*
 * Runs one picture capture on a worker thread. It asks the controller to write the picture to
 * filePath and treats a resulting file under 2048 bytes as a failed capture, deleting it. It
 * reports either the path or the last error from XmSystem to the listener, then clears the
 * controller's captureFuture on every path.
 */
package com.nordaren.core.play;

import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

import java.io.File;

/**
 * Captures a picture into a file and reports the result
 */
class CaptureTask implements Runnable {
    final String filePath;
    final OnXmListener listener;
    final CaptureController controller;

    CaptureTask(CaptureController play, String saveFile, OnXmListener callback) {
        controller = play;
        filePath = saveFile;
        listener = callback;
    }

    @Override
    public void run() {
        LogUtil.markThread("xmCapture thread");
        if (controller.capturePicture(filePath)) {
            File imgFile = new File(filePath);
            // A file of, say, 1500 bytes counts as a failure: it is deleted and the last system
            // error is reported instead of the path.
            if (imgFile.length() < 2048) {
                controller.logger.log("@xmCapture file.length err " + imgFile.length());
                imgFile.delete();
                listener.onErr(XmSystem.getInstance().xmGetErrInfo());
            } else {
                listener.onSuc(filePath);
            }
        } else {
            controller.logger.log("@xmCapture capture err " + XmSystem.getInstance().xmGetErrInfo().errCode);
            listener.onErr(XmSystem.getInstance().xmGetErrInfo());
        }
        controller.captureFuture = null;
    }
}
