/*
 * Receives the result of starting the realplay stream used for PTZ. On success it stores the
 * stream handle on the PTZ controller and posts message 1 to ptzHandler. On failure it posts
 * message 7 while taskCounter is below 10, counting each attempt. At 10 it resets the counter and
 * reports error 500008.
 */
package com.nordaren.core.play;

import android.util.Log;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmStartResultListener;

class PtzStartResultListener implements OnXmStartResultListener {
    final XmPTZPlayController.PtzProcessor controller;

    PtzStartResultListener(XmPTZPlayController.PtzProcessor control) {
        controller = control;
    }

    @Override
    public void onStartSuc(boolean pIsChange, int errCode, int handle) {
        Log.d("ptzContr", "pingjie shujuliu TASK_STARTREALPLAY onStartSuc");

        Log.d("ptzContr", "pingjie ProcessPTZ safeHandleMessage:mRealplayController xmStart onStartSuc ");
        //实时视频启动成功
        controller.ptzController.realplayHandle = handle;
        controller.ptzController.ptzHandler.sendEmptyMessage(1);
    }

    @Override
    public void onStartErr(XmErrInfo err) {
        Log.d("ptzContr", "pingjie  ProcessPTZ safeHandleMessage:mRealplayController xmStart onStartErr " + err
                .discribe);

        // With taskCounter at 9, one more message 7 is posted and the counter becomes 10; the next
        // failure reports the error.
        if (controller.taskCounter < 10) {
            Log.d("ptzContr", "pingjie shujuliu TASK_STARTREALPLAY onStartErr " + err.discribe + "count" + controller
                    .taskCounter);
            controller.taskCounter++;
            controller.ptzController.ptzHandler.sendEmptyMessage(7);
        } else {
            // Reset so that a later start sequence gets its full ten attempts again.
            controller.taskCounter = 0;
            controller.ptzController.reportError(500008);
        }
    }
}
