/*
 * Starts, seeks and stops playback of a camera's TF card recording through native calls, behind
 * permission checks and guards that allow one task of each kind at a time. xmStartPlayback issues
 * a new handle, binds the view, installs a security listener and runs PlaybackStartTask under
 * TaskScheduler with a timeout of 15. xmContinewPlayback runs PlaybackContinueTask the same way
 * while holding playLock. Continue and stop must present the current handle. Passwords, capture
 * and recording are passed on to the native layer.
 */
package com.nordaren.core.play;

import com.nordaren.common.task.TaskScheduler;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.view.decoderView.DecoderConfig;
import com.nordaren.core.view.decoderView.IXmGlView;

import java.util.concurrent.Semaphore;

/**
 * Plays recordings from a camera's TF card, one at a time. The native library creates the single
 * instance (XmSysApi.native_xmGetPlaybackController).
 */
public class XmPlaybackController extends AbstractRecordController implements IXmPlaybackCameraCtrl {

    /**
     * Shared counter raised by pre-increment, so handles start at 1; -1 in playHandle means none
     * has been issued.
     */
    private static int playIdCounter = 0;

    int cameraId;
    /**
     * Held while a continue (seek) runs; PlaybackContinueTask releases it.
     */
    final Semaphore playLock = new Semaphore(1);
    /**
     * Handle of the latest start, checked by continue and stop; xmStop does not reset it.
     */
    int playHandle = -1;
    Integer startResult;
    TaskScheduler.AsyncTask startTask;
    TaskScheduler.AsyncTask continueTask;
    /**
     * Holds one listener; adding replaces the previous one.
     */
    OnSecurityListener securityListener;
    /**
     * The owner account for the default password of a shared camera, "" for the own account.
     */
    String defaultPswAccount = "";

    private XmPlaybackController() {
    }

    @Override
    public boolean xmStartPlayback(IXmGlView view, int cameraId, XmRemoteFile file, int pos, OnXmListener<Integer> listener) {
        // Checks run in order: permission, null file, a start task pending or starting, a session
        // already started. Each failure reports code 107 with its own sub-code and returns false
        // before any state changes.
        if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
            listener.onErr(new XmErrInfo(107L, 40002L, ""));
            return false;
        }
        if (file == null) {
            listener.onErr(new XmErrInfo(107L, 14000L, "illegal param"));
            return false;
        }
        if ((startTask != null && !startTask.isDone()) || starting) {
            listener.onErr(new XmErrInfo(107L, 500001L, "task already running"));
            return false;
        }
        if (started) {
            listener.onErr(new XmErrInfo(107L, 500000L, "playback already playing"));
            return false;
        }
        defaultPswAccount = securityUsername;
        // The handle is issued before the asynchronous start, so playHandle already holds the new
        // value while PlaybackStartTask runs.
        playHandle = ++playIdCounter;
        startResult = playHandle;
        bindGlView(view, DecoderConfig.DecoderType.VedioAndAudioDecoder, cameraId);
        native_setSecurityListener(new PlaybackSecurityListener(this));
        // Returns true once the start is queued; the listener is handed to both the start task and
        // the timeout handler.
        startTask = TaskScheduler.executeWithTimeout(new PlaybackStartTask(this, cameraId, file, pos, listener),
                new PlaybackTimeoutHandler(this, listener), 15);
        return true;
    }

    /**
     * Plays file from pos percent in the session playId.
     */
    @Override
    public boolean xmContinewPlayback(int playId, XmRemoteFile file, int pos, OnXmListener<Integer> listener) {
        // Only the current handle with a non-null file is accepted.
        if (playId != playHandle || file == null) {
            listener.onErr(new XmErrInfo(107L, 14000L, "illegal param"));
            return false;
        }
        // The semaphore is checked last, so a refusal by an earlier check never leaves the permit
        // held.
        if (continueTask != null && !continueTask.isDone()) {
            listener.onErr(new XmErrInfo(107L, 500001L, "task already running"));
            return false;
        }
        // tryAcquire does not block: while a continue still holds the permit, the call fails at
        // once.
        if (!playLock.tryAcquire()) {
            listener.onErr(new XmErrInfo(107L, 500001L, "task already running"));
            return false;
        }
        continueTask = TaskScheduler.executeWithTimeout(new PlaybackContinueTask(this, file, pos, listener),
                new PlaybackTimeoutListener(this, listener), 15);
        return true;
    }

    @Override
    public boolean xmStop(int playId) {
        // A wrong handle returns false; the right handle with nothing started returns true without
        // native calls.
        if (playId != playHandle) {
            return false;
        }
        if (!started) {
            return true;
        }
        // The active flag goes off before the native stop and back on if the stop fails.
        setPlayActive(false);
        boolean stopped = native_justStopPlayback();
        if (stopped) {
            // After a successful stop the camera is unlocked, the custom security cleared and the
            // play state reset; cameraId is zeroed last, so the log still shows the old id.
            native_xmUnlockCamera();
            native_xmSetSecurity("", false);
            onPlayStopped();
            logger.log("@xmStopPlayback cameraId:{} playId:{}", cameraId, playId);
            cameraId = 0;
        } else {
            setPlayActive(true);
        }
        return stopped;
    }

    @Override
    public boolean isPlaying() {
        return started;
    }

    @Override
    public void xmSetPlaybackCachePosListener(XmSysDataDef.XmPlaybackPosCallback callback) {
        native_setPlaybackPosCallback(callback);
    }

    @Override
    public boolean xmAddSecurityListener(OnSecurityListener listener) {
        // Replaces any previous listener; passing null clears it.
        securityListener = listener;
        return true;
    }

    @Override
    public boolean xmRemoveSecurityListener(OnSecurityListener listener) {
        // Clears only when the same instance is given; true is returned either way.
        if (listener == securityListener) {
            securityListener = null;
        }
        return true;
    }

    boolean setSecurity(String psw, boolean isDefault) {
        // Only a non-default password is cached for the camera in SecurityPswCache.
        if (!isDefault) {
            SecurityPswCache.setAltPsw(cameraId, psw);
        }
        logger.log("@setSecurity playback isdefault:{}", isDefault);
        return native_xmSetSecurity(psw, isDefault);
    }

    @Override
    protected boolean applySecurity(String psw, boolean isDefault) {
        return setSecurity(psw, isDefault);
    }

    @Override
    public void clearSecurityPsw() {
        // Clears both the default and the custom password on the native side.
        native_xmSetSecurity("", true);
        native_xmSetSecurity("", false);
    }

    @Override
    protected boolean capturePicture(String path) {
        return native_capture(path);
    }

    @Override
    protected boolean nativeStartRecord(String path) {
        return native_startRecord(path);
    }

    @Override
    protected long nativeStopRecord() {
        return native_stopRecord();
    }

    @Override
    protected boolean nativeSetRecordListener(OnXmRecordEventListener listener) {
        return native_setRecordListener(listener);
    }

    native boolean native_xmLockCamera(int cameraId);

    native boolean native_xmUnlockCamera();

    native boolean native_xmStartPlayback(XmRemoteFile file, int pos);

    native boolean native_justStopPlayback();

    native boolean native_continuePlayback(XmRemoteFile file, int pos);

    private native boolean native_xmSetSecurity(String psw, boolean isDefault);

    private native void native_setSecurityListener(OnSecurityListener listener);

    private native void native_setPlaybackPosCallback(XmSysDataDef.XmPlaybackPosCallback callback);

    private native boolean native_capture(String path);

    private native boolean native_startRecord(String path);

    private native long native_stopRecord();

    private native boolean native_setRecordListener(OnXmRecordEventListener listener);
}
