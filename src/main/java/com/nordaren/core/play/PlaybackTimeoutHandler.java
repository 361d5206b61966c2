/*
 * Handles a playback start task that the pool timed out. It clears the controller's starting flag
 * and, when a listener was given, reports a fixed XmErrInfo built from constants and logs the
 * timeout. With no listener, only the flag is cleared.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.util.pool.task.PoolTask;
import com.nordaren.util.pool.task.TimeoutCallback;

class PlaybackTimeoutHandler implements TimeoutCallback {
    final XmPlaybackController controller;
    final OnXmListener listener;

    PlaybackTimeoutHandler(XmPlaybackController controller, OnXmListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onTimeout(PoolTask task) {
        this.controller.starting = false;
        if (this.listener != null) {
            XmErrInfo err2 = new XmErrInfo(107L, 15000L, "");
            this.listener.onErr(err2);
            this.controller.logger.log("######your pool put in too many task,playback task timeout,limit:15 second!!");
        }
    }
}
