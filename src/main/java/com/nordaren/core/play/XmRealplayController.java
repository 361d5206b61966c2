/*
 * Drives one live-play session for a camera and the actions tied to it. xmStart checks the account
 * and device, takes the single permit of playSemaphore and hands the work to RealplayStartTask
 * under a timeout. The permit comes back in onStarted or cleanUpStart, and xmStop takes it again
 * before tearing down natively, so a pending start and a stop never overlap. Stream rate samples
 * feed the adaptive drop from HD to fluency, and StreamSwitchTask handles explicit switches.
 * Captures, thumbnails and PTZ moves run as background tasks against cameraId. Security events,
 * the password cache and firmware checks set the stream password.
 */
package com.nordaren.core.play;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.LogArg;
import com.xm.logger_lib.XmLogger;
import com.nordaren.common.MediaUtils;
import com.nordaren.common.log.LogPrinter;
import com.nordaren.common.task.TaskScheduler;
import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnStreamModeChangeListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.util.DeviceNameUtil;
import com.nordaren.core.util.log.CallerLogger;
import com.nordaren.core.view.decoderView.DecoderConfig;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.OnPtzCtrlListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class XmRealplayController extends AbstractRecordController implements IXmRealplayCameraCtrl, OnStreamRateListener, OnPtzCtrlListener {
    /**
     * Shared by every controller instance. Each xmStart pre-increments it into curPlayId, so the
     * first play id is 0.
     */
    private static int playIdCounter = -1;
    TaskScheduler.AsyncTask thumbnailFuture;
    boolean playing = false;
    boolean playProcessing = false;
    
    /**
     * Single permit, held from xmStart until the start ends and by xmStop while it tears down.
     */
    Semaphore playSemaphore = new Semaphore(1);
    /**
     * Id handed out by the latest accepted xmStart; xmStop does nothing unless it is given this
     * value.
     */
    int curPlayId = -1;
    /**
     * Set back to 0 by a successful xmStop. The PTZ tasks and checkCameraVersion act only while it
     * is above 0.
     */
    int cameraId;
    TaskScheduler.AsyncTask startTask = null;
    int sampleCount = 0;
    long rateSum = 0;
    /**
     * Mode last asked for, which may be ModeAdapter. xmSwitchStream compares requests against it,
     * and stream mode listeners receive it.
     */
    XmStreamMode streamMode = XmStreamMode.ModeAdapter;
    /**
     * Stream actually running. StreamSwitchTask stores ModeHd when ModeAdapter was asked for, and
     * adjustStreamMode may lower it to ModeFluency without touching streamMode.
     */
    XmStreamMode currentStreamMode;
    private List<OnStreamModeChangeListener> streamModeListeners = new ArrayList();
    IXmGlView glView;
    TaskScheduler.AsyncTask regionCaptureFuture;
    OnSecurityListener securityListener = null;

    /**
     * Instances cannot be built with new outside this class.
     */
    private XmRealplayController() {
    }

    public boolean isPlayProcessing() {
        return this.playProcessing;
    }

    /**
     * Returns false with onStartErr when a task is still running, no one is logged in, the device
     * is unknown on a non-local account, the permit is not freed in time, or a play is already
     * active or starting. Returns true once the start task is queued; the outcome reaches the
     * listener later.
     */
    public boolean xmStart(IXmGlView view, int camId, int streamType, OnXmStartResultListener listener) {
        logger.log("pingjie ==@xmStart　in===");
        // Checked before the semaphore, so a second call during a pending start fails at once
        // instead of waiting.
        if (startTask != null && !startTask.isDone()) {
            logger.log("pingjie ==@xmStart　ERR_NO_TASK_ALREADY_RUNNING===");
            if (listener != null) {
                listener.onStartErr(new XmErrInfo(112L, 500001L, "task already running"));
            }

            return false;
        }

        if(xmSystem.xmGetCurAccount() == null){
            logger.log("pingjie ==@xmStart　have not login===");
            listener.onStartErr(new XmErrInfo(109, 5000010, "you must login first!!"));
            return false;
        }
        
        // Local accounts skip the device lookup; other accounts must find camId in the system's
        // device list.
        if (!xmSystem.xmGetCurAccount().isLocal() && xmSystem.xmFindDevice(camId) == null) {
            logger.log("pingjie ==@xmStart　ERR_NO_DEVICE_NOT_EXIST===");
            listener.onStartErr(new XmErrInfo(109L, 50001L, ""));
            return false;
        } else {
            boolean acquired = false;

            try {
                // Waits up to 3 seconds for a stop or an earlier start to give the permit back. An
                // interrupt leaves acquired false.
                acquired = this.playSemaphore.tryAcquire(3000L, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!acquired) {
                logger.log("pingjie ==@xmStart　ERR_NO_ILLEGAL_STATE===");
                if (listener != null) {
                    listener.onStartErr(new XmErrInfo(112L, 500000L, "camera already playing"));
                }

                return false;
            } else if (!this.playing && !this.playProcessing) {
                // Example: with the counter at 2147483646 this play gets 2147483647, the counter
                // is reset to 0 and the next play gets 1, so ids never wrap to a negative value.
                this.curPlayId = ++playIdCounter;
                if (playIdCounter == 2147483647) {
                    playIdCounter = 0;
                }

                // Marks the start as pending; onStarted or cleanUpStart clears the flag and
                // releases the permit kept here.
                this.playProcessing = true;
                this.glView = view;
                logger.log("pingjie ==@xmStart===　mCurPlayId:{} cameraId:{}", new Object[]{this.curPlayId, camId});
                ThreadPoolExecutor executor = (ThreadPoolExecutor)TaskScheduler.THREAD_POOL_EXECUTOR;
                logger.log("pingjie ==@xmStart===   pool.execute --- pool isShutdown:" + executor.isShutdown() + " pool poolsize:" + executor.getCorePoolSize() + " pool activeCount:" + executor.getActiveCount() + " pool maxPoolsize:" + executor.getMaximumPoolSize() + " pool largestPoolsize:" + executor.getLargestPoolSize() + " cpu count:" + Runtime.getRuntime().availableProcessors());
                // Without a view, native stream callbacks are switched off. With a view, they are
                // switched on and the view is bound for video and audio decoding of camId.
                if (this.glView == null) {
                    this.native_xmResetRealStreamCallBack(false);
                } else {
                    this.native_xmResetRealStreamCallBack(true);
                    this.bindGlView(view, DecoderConfig.DecoderType.VedioAndAudioDecoder, camId);
                }

                // The start runs in the background with 15 passed as the timeout, and
                // RealplayTimeoutHandler gets the same listener for the timeout case. The permit
                // stays held until the start hooks run.
                this.startTask = TaskScheduler.executeWithTimeout(new RealplayStartTask(this, camId, listener, streamType), new RealplayTimeoutHandler(this, listener), 15);
                return true;
            } else {
                logger.log("=pingjie =@xmStart　camera already playing===");
                if (listener != null) {
                    listener.onStartErr(new XmErrInfo(112L, 500001L, "camera already playing"));
                }

                // Nothing was started, so the permit taken above is returned here.
                this.playSemaphore.release();
                return false;
            }
        }
    }

    /**
     * Stops the play only if playId matches curPlayId. Returns true when the play stopped or
     * nothing was playing. Returns false on a stale id, a permit not freed within 10 seconds, or a
     * native failure.
     */
    public boolean xmStop(int playId) {
        XmLogger.logProcessing(LogAction.Realplay, new LogArg("playstop", ""));
        logger.log("@xmStop begin playid:{}　mCurPlayId:{}", new Object[]{playId, this.curPlayId});
        if (this.curPlayId != playId) {
            return false;
        } else {
            // The view is detached from PTZ callbacks before the wait for the permit, so gestures
            // stop reaching this controller even if the stop then fails.
            if (this.glView  != null) {
                this.glView.setOnPtzCtrlListener((OnPtzCtrlListener)null);
                this.glView  = null;
            }

            boolean acquired = false;

            try {
                // Waits up to 10 seconds for a pending start to release its permit.
                acquired = this.playSemaphore.tryAcquire(10000L, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            logger.log("@xmStop mPlaySem.tryAcquire　over bsemacquire:{} mIsPlaying:{}", new Object[]{acquired, this.playing});
            if (!acquired) {
                return false;
            } else if (!this.playing) {
                this.playSemaphore.release();
                return true;
            } else {
                // Play is marked inactive before the native stop and marked active again below if
                // any native step fails.
                this.setPlayActive(false);
                CallerLogger.logDebug("AAAAA ===native_xmStop===1");
                boolean stopped = this.native_xmStop();
                CallerLogger.logDebug("AAAAA ===native_xmStop===2");
                // The security username is cleared, the camera unlocked and the non-default
                // password reset only after the native stop succeeds. The unlock result decides
                // the final outcome.
                if (stopped) {
                    this.securityUsername = "";
                    XmLogger.logProcessing(LogAction.Realplay, new LogArg("log", "#native_xmStop suc"));
                    this.logger.log("---XmRealplayController native_xmStop::native_xmUnlockCamera---{} playid:{}", new Object[]{this.cameraId, playId});
                    stopped = this.native_xmUnlockCamera();
                    this.native_xmSetSecurity("", false);
                }

                if (stopped) {
                    XmLogger.logProcessing(LogAction.Realplay, new LogArg("log", "#native_xmUnlockCamera suc"));
                    XmLogger.logProcessing(LogAction.Realplay, new LogArg("stopsuc", ""));
                    this.onPlayStopped();
                    this.logger.log("---XmRealplayController native_xmStop---{} playid:{}", new Object[]{this.cameraId, playId});
                    this.playing = false;
                    // Resetting cameraId turns later PTZ tasks and version checks into no-ops.
                    this.cameraId = 0;
                } else {
                    this.setPlayActive(true);
                    this.logger.log("---XmRealplayController native_xmStop error----");
                }

                this.playSemaphore.release();
                return stopped;
            }
        }
    }

    // In adaptive mode, drops from HD to fluency when the average of 10 rate samples is below 40.
    private void adjustStreamMode(long rate) {
        // Example: ten samples summing 399 give 399 / 10 = 39 by integer division, which is below
        // 40 and drops HD to fluency. A sum of 400 gives 40 and keeps HD. The sum and the count
        // restart after every tenth sample, and nothing here switches back up.
        if (this.streamMode == XmStreamMode.ModeAdapter && this.playing) {
            ++this.sampleCount;
            this.rateSum += rate;
            if (this.sampleCount == 10) {
                if (this.currentStreamMode == XmStreamMode.ModeHd && this.rateSum / 10L < 40L) {
                    this.native_xmSwitchStream(XmStreamMode.ModeFluency.value);
                    // Only currentStreamMode changes here. streamMode stays ModeAdapter, so no
                    // stream mode listener is notified of this drop.
                    this.currentStreamMode = XmStreamMode.ModeFluency;
                }

                this.sampleCount = 0;
                this.rateSum = 0L;
            }
        }

    }

    /**
     * Each sample is the sum of the video and audio rates, taken after the base class has handled
     * them.
     */
    public void onStreamRate(long videoRate, long audioRate) {
        super.onStreamRate(videoRate, audioRate);
        this.adjustStreamMode(videoRate + audioRate);
    }

    public XmStreamMode getStreamMode() {
        return this.streamMode;
    }

    public void registerOnStreamModeChangeListener(OnStreamModeChangeListener listener) {
        if (listener != null) {
            this.streamModeListeners.add(listener);
        }

    }

    public void unregisterOnStreamModeChangeListener(OnStreamModeChangeListener listener) {
        if (listener != null) {
            this.streamModeListeners.remove(listener);
        }

    }

    /**
     * Every registered listener gets streamMode, the requested mode, not currentStreamMode.
     */
    public void notifyStreamModeChanged() {
        Iterator iterator = this.streamModeListeners.iterator();

        while(iterator.hasNext()) {
            OnStreamModeChangeListener listener = (OnStreamModeChangeListener)iterator.next();
            listener.onStreamModeChange(this.streamMode);
        }

    }

    /**
     * Needs the switch permission for the current camera. The request is compared with the
     * requested streamMode. So asking for ModeAdapter again after an adaptive drop to fluency
     * reports success at once without touching the stream.
     */
    public boolean xmSwitchStream(XmStreamMode mode, final OnXmSimpleListener listener) {
        if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_SwitchStream, this.cameraId)) {
            listener.onErr(new XmErrInfo(114L, 40002L, ""));
            return false;
        } else if (this.streamMode == mode) {
            listener.onSuc();
            return true;
        } else {
            // The native switch runs in the background, and StreamSwitchTask updates both modes
            // and calls the listener.
            TaskScheduler.execute(new StreamSwitchTask(this, mode, listener));
            return true;
        }
    }

    public boolean isPlaying() {
        return this.playing;
    }

    // The start task ends on the base's start hooks; xmStart's playSemaphore and playProcessing end
    // there too, so a started play can be stopped and a failed one started again.
    @Override
    void onStarted() {
        super.onStarted();
        this.playing = true;
        this.playProcessing = false;
        this.playSemaphore.release();
    }

    /**
     * Unlike onStarted, this leaves playing false.
     */
    @Override
    void cleanUpStart() {
        super.cleanUpStart();
        this.playProcessing = false;
        this.playSemaphore.release();
    }

    /**
     * Captures the frame to captureName in dirPath and writes a thumbnail 128 pixels wide to
     * thumbName in the same directory. Only one thumbnail task runs at a time. An unusable
     * directory reports error code 12 and still returns true.
     */
    public boolean xmThumbnail(String dirPath, String thumbName, String captureName, final OnXmListener<String> listener) {
        if (this.thumbnailFuture != null && !this.thumbnailFuture.isDone()) {
            listener.onErr(new XmErrInfo(153L, 500001L, "task already running"));
            return false;
        } else {
            final String capturePath = this.resolveCapturePath(dirPath, captureName);
            if (capturePath == null) {
                listener.onErr(new XmErrInfo(0L, 12L, ""));
                return true;
            } else {
                this.thumbnailFuture = TaskScheduler.execute(new ThumbnailTask(this, capturePath, dirPath, thumbName, listener));
                return true;
            }
        }
    }

    protected boolean nativeStartRecord(String path) {
        return this.native_startRecord(path);
    }

    protected long nativeStopRecord() {
        return this.native_stopRecord();
    }

    protected boolean capturePicture(String path) {
        this.logger.log("---XmRealplayController xmCapture---pathname:{}", path);
        return this.native_capture(path);
    }

    public boolean capturePictureRegion(String path, int width, int height, int quality) {
        this.logger.log("---XmRealplayController xmCapture---pathname:{}", path);
        return this.native_capture(path, width, height, quality);
    }

    public byte[] xmGetJpgTail() {
        return this.native_getJpgTail();
    }

    protected boolean nativeSetRecordListener(OnXmRecordEventListener listener) {
        return this.native_setRecordListener(listener);
    }

    /**
     * Queued through TaskScheduler.executeSerial rather than the pool; PtzMoveToTask skips the
     * native call once cameraId is not positive.
     */
    public void onPTZMoveTo(Xm3DPoint point) {
        LogPrinter.info("AAAAAEEEEE", "realPlay===onPTZMoveTo=== " + LogPrinter.threadInfo());
        TaskScheduler.executeSerial(new PtzMoveToTask(this, point));
    }

    public void onPTZVideo(Xm3DPoint point) {
    }

    public void onPTZMoveBy(Xm3DPoint point) {
        LogPrinter.info("AAAAAEEEEE", "realPlay===onPTZMoveBy=== " + LogPrinter.threadInfo());
        TaskScheduler.executeSerial(new PtzMoveByTask(this, point));
    }

    /**
     * Subclass hook that routes to setSecurity.
     */
    protected boolean applySecurity(String psw, boolean isDefault) {
        return setSecurity(psw, isDefault);
    }

    /**
     * Only non-default passwords are kept in SecurityPswCache under the current cameraId; default
     * passwords go to native code alone.
     */
    protected boolean setSecurity(String psw, boolean isDefault) {
        LogPrinter.debug("SetSecurity", "======setSecurity isdefault " + isDefault);
        if (!isDefault) {
            SecurityPswCache.setPsw(this.cameraId, psw);
        }

        this.logger.log("@setSecurity realplay isdefault:{}", isDefault);
        return this.native_xmSetSecurity(psw, isDefault);
    }

    /**
     * Asks the device to use encryption level 1, type 0, keyed by the current user's short device
     * id. Skipped for local accounts or a device that is not in the list; the reply is ignored.
     */
    void changeToDefaultSecurity(IXmInfoManager manager) {
        this.logger.log("@changeTargetDevToDefaultSecurity mCameraId:{}", this.cameraId);
        XmDevice device = this.xmSystem.xmFindDevice(this.cameraId);
        XmAccount account = this.xmSystem.xmGetCurAccount();
        if (device != null && !account.isLocal()) {
            XmEncryption encryption = new XmEncryption();
            encryption.setLevel(1);
            encryption.setType(0);
            manager.xmSetEncryptionInfo(encryption, "", DeviceNameUtil.getShortDeviceId(account.getmUsername(), device), new NoOpSimpleListener(this));
        }

    }

    /**
     * Asynchronous: the version reply reaches CameraVersionListener, which may call
     * changeToDefaultSecurity with the same manager.
     */
    private void checkCameraVersion() {
        if (this.cameraId > 0) {
            IXmInfoManager manager = this.xmSystem.xmGetInfoManager(this.cameraId);
            manager.xmGetCameraVersion(new CameraVersionListener(this, manager));
        }

    }

    public void onGetDetailStream(int type, int status) {
        // Only a detail stream of type 0 with status 0 triggers the firmware check, which runs
        // before the base class sees the event.
        if (type == 0 && status == 0) {
            this.checkCameraVersion();
        }

        super.onGetDetailStream(type, status);
    }

    /**
     * Holds a single app listener and replaces any earlier one. Each call also installs a new
     * SecurityEventListener in native code. Always returns true.
     */
    public boolean xmAddSecurityListener(OnSecurityListener listener) {
        this.securityListener = listener;
        this.native_setSecurityListener(new SecurityEventListener(this));
        return true;
    }

    /**
     * Clears the app listener only when the same instance is passed. The native listener stays
     * installed and skips forwarding while securityListener is null.
     */
    public boolean xmRemoveSecurityListener(OnSecurityListener listener) {
        if (listener == this.securityListener) {
            this.securityListener = null;
        }

        return true;
    }

    /**
     * Resets both the default and the non-default password in native code; SecurityPswCache is
     * left unchanged.
     */
    public void clearSecurityPsw() {
        this.native_xmSetSecurity("", true);
        this.native_xmSetSecurity("", false);
    }

    /**
     * Makes the same checks as the base xmCapture but is tracked by regionCaptureFuture, so a
     * region capture and a plain capture can run at the same time. The resolved path is handed to
     * CaptureTask2 with the width, height and quality.
     */
    public boolean xmCapture(String dirPath, String fileName, int width, int height, int quality, final OnXmListener<String> listener) {
        if (this.regionCaptureFuture != null && !this.regionCaptureFuture.isDone()) {
            listener.onErr(new XmErrInfo(153L, 500001L, "task already running"));
            return false;
        } else if (!MediaUtils.hasEnoughSpace(dirPath, 1) || !MediaUtils.checkPath(dirPath, false)) {
            ErrCache.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            listener.onErr(this.xmSystem.xmGetErrInfo());
            this.logger.log("@xmCapture XmErrInfo.ERR_NO_HAVE_NO_MEMERY");
            return false;
        } else {
            String filePath = this.resolveCapturePath(dirPath, fileName);
            if (filePath == null) {
                listener.onErr(new XmErrInfo(0L, 12L, ""));
                return false;
            } else {
                this.regionCaptureFuture = TaskScheduler.execute(new CaptureTask2(this, filePath, width, height, quality, listener));
                return true;
            }
        }
    }

    private native boolean native_capture(String path);

    final native boolean native_capture(String path, int mode);

    final native boolean native_xmSwitchStream(int streamMode);

    final native boolean native_ipc_moveByPoint(int cameraId, Xm3DPoint point);

    final native boolean native_ipc_moveToPoint(int cameraId, Xm3DPoint point);

    final native XmSysDataDef.XmDeviceStartedInfo native_xmStart(String name, int cameraId);

    private native boolean native_xmStop();

    private native boolean native_xmSetSecurity(String psw, boolean isDefault);

    private native void native_setSecurityListener(OnSecurityListener listener);

    public native byte[] native_getJpgTail();

    protected native boolean native_xmLockCamera(int cameraId);

    protected native boolean native_xmUnlockCamera();

    private native boolean native_setRecordListener(OnXmRecordEventListener listener);

    private native boolean native_startRecord(String path);

    private native long native_stopRecord();

    private native boolean native_capture(String path, int width, int height, int quality);

    protected native boolean native_xmResetRealStreamCallBack(boolean enable);
}
