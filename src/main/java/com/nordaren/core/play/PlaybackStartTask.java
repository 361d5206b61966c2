/*
 * Starts playback of a remote recording on a pool thread for XmPlaybackController. It calls
 * prepareStart, locks the camera on a PlaybackLockThread and waits for it, then asks
 * native_xmStartPlayback to play remoteFile from position. On success it records the camera,
 * applies the security keys and marks the controller started. If the lock fails, it undoes the
 * start. If only the start fails, it unlocks and then undoes the start. Every path clears starting
 * and startTask, releases startSemaphore and reports to the listener exactly once.
 */
package com.nordaren.core.play;

import android.text.TextUtils;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.LogArg;
import com.xm.logger_lib.XmLogger;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.util.DeviceNameUtil;
import com.nordaren.common.log.LogPrinter;

import java.util.concurrent.atomic.AtomicBoolean;

class PlaybackStartTask implements Runnable{
    final XmPlaybackController controller;
    final  int cameraId;
    final XmRemoteFile remoteFile;
    final int position;
    /**
     * Called on every path without a null check, so it must not be null.
     */
    final OnXmListener listener;

    PlaybackStartTask(XmPlaybackController controller, int cameraId, XmRemoteFile remoteFile, int position,
                      OnXmListener listener) {
        this.controller = controller;
        this.cameraId = cameraId;
        this.remoteFile = remoteFile;
        this.position = position;
        this.listener = listener;
    }
    @Override
    public void run() {
        controller.logger.log("@xmStartPlayback　task exec===");
        controller.prepareStart();

        // lock the camera on a separate thread and wait for its result
        AtomicBoolean result = new AtomicBoolean(false);
        Thread mLockCameraThread = new PlaybackLockThread(this, result);
        mLockCameraThread.start();
        try {
            // An interrupted join is swallowed and result is read at once, so a lock thread that
            // has not finished leaves it false and the failure path runs.
            mLockCameraThread.join();
        } catch (Exception e) {

        }
        boolean mLockCameraState = result.get();
        controller.logger.log("@xmStartPlayback　native_xmLockCamera exec===");
        if (mLockCameraState) {
            XmLogger.logProcessing(LogAction.Playback, new LogArg("log", "#native_xmLockCamera suc"));
            LogPrinter.debug("XmTimeLineFragmentTAG2", "===playTFFileBackAtPositionTime===,file:" + remoteFile.getStartTime() + "," + remoteFile.getEndTime() + ",,,pos:" + position);
            if (controller.native_xmStartPlayback(remoteFile, position)) {
                // Stored only after playback starts and before the key lookups, which read
                // controller.cameraId.
                controller.cameraId = cameraId;
                String mDefaultsecurityPsw = DeviceNameUtil.getShortDeviceId(controller.xmSystem.xmGetCurAccount().getmUsername(),controller.xmSystem.xmFindDevice(controller.cameraId));
                // The default key is always applied first, with true; a non-empty cached alternate
                // password then follows with false.
                controller.setSecurity(mDefaultsecurityPsw, true);
                String mCustomPsw = SecurityPswCache.getAltPsw(controller.cameraId);
                if (!TextUtils.isEmpty(mCustomPsw)) {
                    controller.setSecurity(mCustomPsw, false);
                }
                controller.logger.log("@xmStartPlayback ==DefaultSecurityPsw set, mCustomPsw set:" + !TextUtils.isEmpty(mCustomPsw));
                XmLogger.logProcessing(LogAction.Playback, new LogArg("log", "#native_xmStartPlayback suc"));
                controller.logger.log("@xmStartPlayback suc---{}",cameraId);
                controller.started = true;

                // Cleared and released before onSuc, so the listener already sees started true and
                // starting false.
                controller.starting = false;
                controller.startSemaphore.release();

                listener.onSuc(controller.startResult);

                controller.logger.log("@xmStartPlayback start over suc== ");
            } else {
                XmErrInfo mErrinfo = XmSystem.getInstance().xmGetErrInfo();
                controller.logger.log("@xmStartPlayback native_xmStart fai== " + mErrinfo.toString());
                controller.started = false;

                // Only this branch unlocks, because here the lock was taken but playback did not
                // start.
                controller.native_xmUnlockCamera();
                controller.cleanUpStart();

                controller.starting = false;
                controller.startSemaphore.release();
                listener.onErr(mErrinfo);

                controller.logger.log("@xmStartPlayback start over fai== " + mErrinfo.toString());
            }
            controller.startTask = null;
        } else {
            controller.started = false;

            controller.cleanUpStart();

            controller.starting = false;
            controller.startSemaphore.release();
            listener.onErr(XmSystem.getInstance().xmGetErrInfo());
            controller.startTask = null;
            controller.logger.log("@xmStartPlayback lock camera error== ");
        }
    }
}
