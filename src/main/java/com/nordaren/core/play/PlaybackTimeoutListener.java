/*
 * Called by TaskScheduler when a continue-playback task waits too long. It reports error 15000
 * with type 107 to the caller's listener and logs a message naming a 15 second limit.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.common.task.TaskScheduler;

class PlaybackTimeoutListener implements TaskScheduler.TimeoutListener {
    final XmPlaybackController controller;
    final OnXmListener listener;

    PlaybackTimeoutListener(XmPlaybackController play, OnXmListener callback) {
        controller = play;
        listener = callback;
    }

    @Override
    public void onTimeout(TaskScheduler.TaskHandle timeoutTask) {
        // With no listener, nothing is reported and nothing is logged.
        if (listener != null) {
            listener.onErr(
                    new XmErrInfo(107, 15000, ""));
            controller.logger.log(
                    "######your pool put in too many task,xmContinewPlayback task timeout,limit:15 second!!");
        }
    }
}
