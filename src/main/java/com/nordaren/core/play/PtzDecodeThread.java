/*
 * Decodes the latest captured PTZ sub-picture and hands it on. It reports the progress position
 * and stops the fetch timeout. Under fetchLock it then clears the fetch flags, decodes
 * pictureBytes into a Bitmap, and passes its ARGB pixels with the realplay controller's JPEG tail
 * to native_inputSubPictureArgb. The bitmap and raw bytes go to ptzListener, and every waiter on
 * fetchDone is woken before the lock is released.
 */
package com.nordaren.core.play;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordaren.common.log.LogPrinter;

class PtzDecodeThread extends Thread {
    final XmPTZPlayController.PtzProcessor controller;

    PtzDecodeThread(XmPTZPlayController.PtzProcessor captureTask) {
        super();
        controller = captureTask;
    }

    @Override
    public void run() {
        controller.onPTZImageDownloadPos(controller.subCount);

        //----start decode image
        try {
            // Cancelled first, so FetchTimeoutTask cannot mark this fetch as timed out while it is
            // being decoded.
            controller.imageTimer.cancel();

            controller.fetchLock.lock();
            controller.imageFetching = false;
            controller.imageFetchSuc = false;

            //---start bitmap create
            Bitmap bitmap = BitmapFactory.decodeByteArray(controller.ptzController.pictureBytes,
                    0, controller.ptzController.pictureBytes.length);
            if (bitmap != null) {
                LogPrinter.info("TASK_HandleCaptureSuc", "pingjie ProcessPTZ width:" + bitmap.getWidth() + " height:" +
                        bitmap.getHeight());

                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // One int per pixel with a row stride equal to the width, so a 640x480 image gives
                // 307200 entries.
                int[] pix = new int[bitmapWidth * bitmapHeight];
                bitmap.getPixels(pix, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                //---- input bitmap pix data to jni
                controller.ptzController.pictureBytesAlt = controller.ptzController.realplayController
                        .xmGetJpgTail();
                LogPrinter.info("TASK_HandleCaptureSuc", "pingjie ProcessPTZ mRealplayCameraCtrl.xmGetJpgTail " +
                        controller.ptzController.pictureBytesAlt.length + ":" + controller.ptzController
                        .pictureBytesAlt);

                // The native call runs inside the log argument, so removing this log line would
                // also drop the pixel input.
                LogPrinter.info("TASK_HandleCaptureSuc", "pingjie ProcessPTZ native_inputSubPictureArgb " +
                        controller.ptzController.native_inputSubPictureArgb(pix, bitmapWidth, bitmapHeight,
                                controller.ptzController.pictureBytesAlt));
            }
            //---end bitmap create
            if (controller.ptzController.ptzListener != null) {
                LogPrinter.info("TASK_HandleCaptureSuc", "pingjie ProcessPTZ TASK_HandleCaptureSuc " +
                        "onGetPTZSubPicture");
                controller.ptzController.ptzListener.onGetPTZSubPicture(bitmap, controller.ptzController
                        .pictureBytes);
                // imageFetchSuc ends true only when a listener exists; otherwise it keeps the
                // false set above.
                controller.imageFetchSuc = true;
            }

            // Signalled for both decode outcomes while fetchLock is still held, as
            // Condition.signalAll requires.
            controller.fetchDone.signalAll();
        } finally {
            controller.fetchLock.unlock();
        }

        //----end decode image
        LogPrinter.debug("ProcessPTZ", "--native_ipc_capture suc");
    }
}
