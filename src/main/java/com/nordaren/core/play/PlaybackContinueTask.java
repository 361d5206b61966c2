/*
 * Worker task that restarts playback of a remote file at an offset. It first stops the current
 * playback natively, then continues from playbackOffset, and reports either the controller's
 * playHandle or the last system error. Every path releases playLock and clears continueTask.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

class PlaybackContinueTask implements Runnable {
    final XmPlaybackController controller;
    final XmRemoteFile file;
    final int playbackOffset;
    final OnXmListener listener;

    PlaybackContinueTask(XmPlaybackController player, XmRemoteFile remoteFile, int offset, OnXmListener callback) {
        controller = player;
        file = remoteFile;
        playbackOffset = offset;
        listener = callback;
    }

    @Override
    public void run() {
        controller.logger.log("@xmContinewPlayback　task exec===");

        // If the stop fails, the continue is not attempted and the stop's error is reported
        // instead.
        if (controller.native_justStopPlayback()) {
            if (controller.native_continuePlayback(file, playbackOffset)) {
                // Released before onSuc, so the lock is already free by the time the listener
                // runs.
                controller.playLock.release();
                listener.onSuc(controller.playHandle);
                controller.logger.log("@xmContinewPlayback start over suc== ");
            } else {
                XmErrInfo err = XmSystem.getInstance().xmGetErrInfo();
                controller.logger.log("@xmContinewPlayback native_xmStart fai== " + err.toString());
                controller.playLock.release();
                listener.onErr(err);
                controller.logger.log("@xmContinewPlayback start over fai== " + err.toString());
            }
            controller.continueTask = null;
        } else {
            controller.playLock.release();
            listener.onErr(XmSystem.getInstance().xmGetErrInfo());
            controller.continueTask = null;
            controller.logger.log("@xmContinewPlayback lock camera error== ");
        }
    }
}
