/*
 * Handles the result of one PTZ sub-picture capture written to file. On success it reads the file
 * into a fresh buffer on the PTZ controller, counts the sub-picture and posts message 8 to
 * ptzHandler. On a capture or read error it posts message 9 unless abortRequested is set. Both
 * outcomes decrement captureCount and set captureCompleted.
 */
package com.nordaren.core.play;

import android.util.Log;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class PtzCaptureListener implements OnXmListener<String> {
    final XmPTZPlayController.PtzProcessor controller;
    final File file;

    PtzCaptureListener(XmPTZPlayController.PtzProcessor control, File destFile) {
        controller = control;
        file = destFile;
    }

    @Override
    public void onSuc(String res) {
        onCaptureSuccess(res);
    }

    @Override
    public void onErr(XmErrInfo err) {
        // captureCount drops on error as well as on success, so it counts captures still
        // outstanding.
        controller.ptzController.captureCompleted = true;
        controller.ptzController.captureCount--;
        Log.d("MyExecallBack", "pingjie ProcessPTZ onErr: " + err.discribe + "captureTaskNum" + controller.ptzController
                .captureCount + "ignoreCaptureError" + controller.ptzController.abortRequested);

        if (!controller.ptzController.abortRequested) {
            controller.ptzController.ptzHandler.sendEmptyMessage(9);
        } else {
            controller.ptzController.abortRequested = true;
        }
    }

    public void onCaptureSuccess(String res) {
        Log.d("TASK_HandleCaptureSuc", "pingjie ProcessPTZ onSuc: " + res);

        //single task decrement
        controller.ptzController.captureCount--;

        controller.ptzController.pictureBytes = null;
        // The buffer is replaced on each capture. A single read fills at most 999999 bytes, and
        // pendingCount holds the number read, or -1 for an empty file.
        controller.ptzController.pictureBytes = new byte[999999];

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            controller.ptzController.pendingCount = fis.read(controller.ptzController.pictureBytes);
            Log.d("TASK_HandleCaptureSuc", "pingjie ProcessPTZ:jpg len " + controller.ptzController.pendingCount);
        } catch (IOException e) {
            e.printStackTrace();
            controller.ptzController.captureCompleted = true;
            // Once an abort has been requested, a read failure posts no message.
            if (!controller.ptzController.abortRequested) {
                controller.ptzController.ptzHandler.sendEmptyMessage(9);
            }
            return;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }

        // subCount numbers the successful sub-pictures; PtzDecodeThread passes it to
        // onPTZImageDownloadPos.
        controller.subCount++;
        controller.imageFetchSuc = true;
        controller.ptzController.ptzHandler.sendEmptyMessage(8);
        controller.ptzController.captureCompleted = true;
    }
}
