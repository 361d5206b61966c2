/*
 * Starts a live stream on a pool thread for XmRealplayController. After prepareStart it looks up
 * the device and fails early if the device is missing. Otherwise it locks the camera on a
 * RealplayLockThread, waits, and calls native_xmStart with the device parameters and streamType.
 * On success it stores the camera, applies the security keys, switches to HD, calls onStarted,
 * resets the stat counters, links the PTZ controller and reports the start info. Each of the three
 * failure paths cleans up, drops ptzController and reports an error. Every path clears starting
 * and startTask and releases startSemaphore.
 */
package com.nordaren.core.play;

import android.text.TextUtils;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.LogArg;
import com.xm.logger_lib.XmLogger;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.util.DeviceNameUtil;

import java.util.concurrent.atomic.AtomicBoolean;

class RealplayStartTask implements Runnable{
    final XmRealplayController controller;
    final int cameraId;
    /**
     * Called on every path without a null check, so it must not be null.
     */
    final OnXmStartResultListener listener;
    final int streamType;

    RealplayStartTask(XmRealplayController controller, int cameraId, OnXmStartResultListener listener,
                      int streamType) {
        this.controller = controller;
        this.cameraId = cameraId;
        this.listener = listener;
        this.streamType = streamType;
    }

    @Override
    public void run() {
        controller.logger.log("==@xmStart=task exec== mCurPlayId:{} cameraId:{}",controller.curPlayId,cameraId);

        controller.prepareStart();
        XmDevice mDevice = this.controller.xmSystem.xmFindDevice(this.cameraId);
        // A missing device stops the task before any lock is taken, so this path cleans up without
        // unlocking.
        if (mDevice == null) {
            controller.started = false;
            controller.cleanUpStart();
            controller.starting = false;
            controller.startSemaphore.release();
            listener.onStartErr(new XmErrInfo(112L, 50001L, "device not exist"));
            controller.ptzController = null;
            controller.startTask = null;
        } else {
            // lock the camera on a separate thread and wait for its result
            AtomicBoolean result = new AtomicBoolean(false);
            Thread mLockCameraThread = new RealplayLockThread(this, result);
            mLockCameraThread.start();
            try {
                // As in playback, an interrupted join is swallowed and result is read at once, so
                // it may still be false.
                mLockCameraThread.join();
            } catch (Exception e) {

            }
            boolean mLockCameraState = result.get();
            controller.logger.log("==@xmStart=native_xmLockCamera exec==");
            if (mLockCameraState) {
                XmLogger.logProcessing(LogAction.Realplay, new LogArg("log", "#lockCamera suc"));
                // A null XmDeviceStartedInfo marks failure; on success its fields feed onStartSuc.
                XmSysDataDef.XmDeviceStartedInfo mStartedInfo = controller.native_xmStart(mDevice.getmDevPara(), this.streamType);
                if (mStartedInfo != null) {
                    controller.cameraId = cameraId;
                    String mDefaultSecurityPsw = DeviceNameUtil.getShortDeviceId(controller.xmSystem.xmGetCurAccount().getmUsername(),controller.xmSystem.xmFindDevice(controller.cameraId));
                    controller.setSecurity(mDefaultSecurityPsw, true);
                    // Live play reads SecurityPswCache.getPsw, whereas playback reads getAltPsw,
                    // which is the entry PlaybackSecurityListener clears.
                    String mCustomPsw = SecurityPswCache.getPsw(controller.cameraId);
                    controller.logger.log("@xmStart ==DefaultSecurityPsw set, mCustomPsw set:" + !TextUtils.isEmpty(mCustomPsw));
                    if (!TextUtils.isEmpty(mCustomPsw)) {
                        controller.setSecurity(mCustomPsw, false);
                    }
                    XmLogger.logProcessing(LogAction.Realplay, new LogArg("log", "#native_xmStart suc"));
                    controller.started = true;
                    // HD is forced after every successful start whatever streamType was requested,
                    // and streamMode is set to match.
                    controller.native_xmSwitchStream(XmStreamMode.ModeHd.value);
                    controller.streamMode = XmStreamMode.ModeHd;
                    controller.onStarted();
                    controller.statCount = 0;
                    controller.statTime = 0L;
                    controller.logger.log("---XmRealplayController 　native_xmStart---mCameraId:{} cameraId:{},net:{} playid:{}",controller.cameraId,cameraId,mStartedInfo.playNetType,controller.curPlayId);
                    if(controller.ptzController != null){
                        controller.ptzController.setOnPtzCtrlListener(controller);
                    }
                    controller.starting = false;
                    controller.startSemaphore.release();
                    // playNetType becomes a flag: 0 gives false and any other value, e.g. 2, gives
                    // true.
                    listener.onStartSuc(mStartedInfo.playNetType != 0, mStartedInfo.playCameraId, controller.curPlayId);

                } else {
                    XmErrInfo mErrinfo = XmSystem.getInstance().xmGetErrInfo();
                    controller.logger.log("@xmStart native_xmStart fai== " + mErrinfo.toString());
                    controller.started = false;

                    // Only this failure branch unlocks, because only here was the camera locked.
                    controller.native_xmUnlockCamera();
                    controller.cleanUpStart();
                    controller.starting = false;
                    controller.startSemaphore.release();
                    listener.onStartErr(mErrinfo);
                    controller.ptzController = null;
                }
                controller.startTask = null;
            } else {
                controller.started = false;

                controller.cleanUpStart();
                controller.starting = false;
                controller.startSemaphore.release();

                listener.onStartErr(XmSystem.getInstance().xmGetErrInfo());

                controller.ptzController = null;
                controller.startTask = null;
            }
        }
    }
}
