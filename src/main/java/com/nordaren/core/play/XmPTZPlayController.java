/*
 * Drives a pan-tilt capture session on a camera. After feature, permission, storage and running
 * checks, startPTZ builds a PtzProcessor and a SafeHandler and posts the first step. The processor
 * then walks a message-driven state machine that starts the union, calibrates, moves to each
 * point, captures and waits for each sub-picture. Each step runs in handleTask, which clears the
 * queue and posts at most one follow-up, with Message.arg1 as the attempt count and arg2 as the
 * step that led there. Native download, security and union callbacks update shared flags and wake
 * the handler thread through fetchLock and fetchDone. A step that fails five times is parked in
 * pendingMessage and reported, so contineAtLastErrorStep can resume it, while stopPTZ and
 * stopHandlerThread tear the session down.
 */
package com.nordaren.core.play;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nordaren.common.MediaUtils;
import com.nordaren.common.handler.SafeHandler;
import com.nordaren.common.log.LogPrinter;
import com.nordaren.common.task.TaskScheduler;
import com.nordaren.log.timer.CountdownTimer;
import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmPtzMode;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.PanoProvider;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.OnPTZProcessListener;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.DeviceNameUtil;
import com.nordaren.core.view.decoderView.DecoderViewAdapter;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.PictureRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts both as the union state listener that startPTZ registers with native code and as the
 * IXmPTZPlayCtrl the app calls; startPTZ refuses a second session while ptzPlaying is true.
 */
public class XmPTZPlayController extends XmBasePlayController implements XmSysDataDef.OnXmPTZUnionStateListener, IXmPTZPlayCtrl {
    // Steps of the PTZ capture state machine, carried in Message.what
    private static final int TASK_STARTPTZ = 1;
    private static final int TASK_CALIBRATE = 2;
    private static final int TASK_GETPOINT = 3;
    private static final int TASK_TOPOINT = 4;
    private static final int TASK_CAPTURE = 5;
    /**
     * Blocks until the outstanding picture arrives, and requests the last picture again until
     * subCount catches up with the points reached.
     */
    private static final int TASK_WAITLASTPIC = 6;
    private static final int TASK_STARTREALPLAY = 7;
    /**
     * handleTask answers this step by starting a PtzDecodeThread and going straight back to
     * TASK_GETPOINT.
     */
    private static final int TASK_HANDLE_CAPTURE_SUC = 8;
    private static final int TASK_CAPTURE_RETRY = 9;

    /**
     * Supplies the panoramas passed to native_startUnion; when it is null, an empty array is
     * passed instead.
     */
    private PanoProvider panoProvider;
    /**
     * Output file for the stitched picture; onPTZPicUnionOver hands it to the listener and, when
     * sub-pictures are saved, copies it as PTZ.jpg.
     */
    String savePath;
    int cameraId;
    byte[] pictureBytes;
    byte[] pictureBytesAlt;
    OnPTZProcessListener ptzListener;
    IXmRealplayCameraCtrl realplayController;
    /**
     * Cleared before each capture request; stopPTZ sets abortRequested while it is false, and
     * isCaptureTaskCompleted reports it.
     */
    boolean captureCompleted;
    int pendingCount;
    ReentrantLock stateLock = new ReentrantLock();
    Condition stateCondition = stateLock.newCondition();
    int pendingTasks = 0;
    boolean isBusy = false;
    boolean ptzPlaying;
    int ptzSessionId = 119442;
    int realplayHandle = 0;
    /**
     * Set true by startPTZ; while it stays true, TASK_STARTPTZ re-posts itself once a second
     * instead of starting the union.
     */
    boolean securityChecking = true;
    boolean abortRequested = false;
    /**
     * Counts capture requests from captureNextPoint; startPTZ does not reset it, so it runs on
     * across sessions.
     */
    int captureCount = 0;
    /**
     * Set together with saveSubPics by setPtzSubPicSavePath; stopPTZ clears both, so a custom
     * sub-picture path lasts for one session.
     */
    boolean pathOverridden = false;
    boolean saveSubPics = false;
    boolean unionRunning = false;
    /**
     * Pending StopPTZTask; stopPTZ refuses a new stop while this one is not done.
     */
    private TaskScheduler.AsyncTask taskFuture;
    private XmPtzMode ptzMode;
    private boolean unionFlag;
    private boolean realplayStarted;
    /**
     * Processor of the current session; created with ptzHandler in startPTZ and set to null with
     * it in stopHandlerThread.
     */
    private PtzProcessor taskState;
    /**
     * Copy of the step that hit the retry limit, with arg1 reset to 0; contineAtLastErrorStep
     * consumes it once.
     */
    private Message pendingMessage;
    /**
     * Registered on the realplay controller when TASK_STARTREALPLAY first fetches it, and removed
     * again in stopPTZ.
     */
    private OnSecurityListener securityListener = new SecurityNotifyListener(this);
    /**
     * Default folder for sub-pictures. Pictures are only written there when setPtzSubPicSavePath
     * has turned saving on.
     */
    String subPicSavePath = Environment.getExternalStorageDirectory() + File.separator + "PtzSamplePics";
    SafeHandler<XmPTZPlayController> ptzHandler;

    @Override
    public void onPTZNoNextPoint() {
    }

    /**
     * Holds the per-session state of the capture steps. It is both the handler callback that runs
     * every step and the native image-download listener. The handler thread and the callbacks
     * share imageFetching, imageFetchSuc, subCount and the security flags, and hand over to each
     * other through fetchLock and fetchDone.
     */
    class PtzProcessor
            implements SafeHandler.TaskCallback<XmPTZPlayController>, XmSysDataDef.OnXmPTZImageDownloadListener {
        /**
         * True from beginImageFetch until a download callback or endImageFetch clears it;
         * TASK_WAITLASTPIC blocks while it is true.
         */
        boolean imageFetching;
        boolean imageFetchSuc;
        ReentrantLock fetchLock;
        Condition fetchDone;
        /**
         * Armed for 5000 ms after each getLastPicture request; every download callback cancels it
         * first.
         */
        CountdownTimer imageTimer;
        private int channel;
        private List<Xm3DPoint> points;
        private boolean cancelled;
        /**
         * Points the camera has moved to; once this is above 1, TASK_CAPTURE first detours through
         * TASK_WAITLASTPIC.
         */
        private int reachedCount;
        /**
         * Number of captures due; TASK_WAITLASTPIC compares subCount against it, or against one
         * less while a capture is still in flight.
         */
        private int needCapIndex;
        /**
         * Sub-pictures counted after native input; it drives the next point's x, the 15-picture
         * cap in TASK_CAPTURE and which point captureNextPoint reads.
         */
        int subCount;
        /**
         * Set once a security error has been reported to the listener; TASK_WAITLASTPIC then holds
         * the session until this is cleared.
         */
        private boolean securityDone;
        /**
         * Set by setSecurityPsw or setOwnerAccount, so TASK_WAITLASTPIC retries the last secured
         * picture with the new credentials.
         */
        private boolean securityPending;
        int taskCounter;
        /**
         * Append-only trail of step names, logged whole when a step hits its retry limit or the
         * capture ends.
         */
        public StringBuilder taskTrace;


        final XmPTZPlayController ptzController = XmPTZPlayController.this;

        public PtzProcessor(int channel) {
            imageTimer = new FetchTimeoutTask(this, true);
            points = new ArrayList<>();
            taskCounter = 0;
            taskTrace = new StringBuilder();
            taskTrace.append("@PTZBegin");
            this.channel = channel;
            imageFetching = false;
            imageFetchSuc = true;
            fetchLock = new ReentrantLock();
            fetchDone = fetchLock.newCondition();
            subCount = 0;
            points.clear();
            cancelled = false;
            reachedCount = 0;
            needCapIndex = 0;
            securityDone = false;
            securityPending = false;
        }

        /**
         * Marks a download as outstanding, so TASK_WAITLASTPIC waits on fetchDone until a callback
         * ends it.
         */
        private void beginImageFetch() {
            imageFetching = true;
            imageFetchSuc = false;
        }

        /**
         * Used when the fetch request itself failed, so no download callback will clear the flag.
         */
        private void endImageFetch() {
            imageFetching = false;
            imageFetchSuc = true;
        }

        private void startImageTimer() {
            LogPrinter.debug("ProcessPTZ", "==>beginImgTimer");
            imageTimer.start(5000L, false);
        }

        @Override
        public void onPTZImageDownloadPos(int pos) {
            if (ptzListener != null) {
                ptzListener.onGetPTZPos(pos);
            }
        }


        @Override
        public void onPTZImageSecurityErr(XmSecurityEvent err) {
            imageTimer.cancel();
            fetchLock.lock();
            LogPrinter.debug("PTZSecurtiy", "==onPTZImageSecurityErr "+err.getmEventType());
            try {
                // Types 1 and 2 get one automatic retry, with a key derived from the security
                // version, the account and the device, before anything is reported.
                if (err.getmEventType() == 1 || err.getmEventType() == 2) {
                    String smgAccount = "";
                    // An owner account set for the session wins over the signed-in user; startPTZ
                    // resets it to empty.
                    if (TextUtils.isEmpty(ownerAccount)) {
                        smgAccount = xmSystem.xmGetCurAccount().getmUsername();
                    } else {
                        smgAccount = ownerAccount;
                    }
                    String secPwd = DeviceNameUtil.buildDeviceKey(
                            err.getmSecurityVersion(),
                            smgAccount,
                            xmSystem.xmFindDevice(cameraId));
                    applySecurity(secPwd,true);
                    // On 0 this returns without signalling and leaves imageFetching set, so the
                    // waiting step keeps blocking. A negative result ends the fetch as failed
                    // without a report, and the waiter sees this on its next timed wake-up. A
                    // positive result falls through to the report below.
                    int res = native_trans_lastSecuritiedPic();
                    LogPrinter.debug("PTZSecurtiy", "==native_trans_lastSecuritiedPic "+res);
                    if ( res == 0) {
                        return;
                    }else if (res < 0){
                        imageFetching = false;
                        imageFetchSuc = false;
                        securityDone = false;
                        return;
                    }
                }else if (err.getmEventType() == 4) {
                    // Type 4 drops the cached password for this camera before the event is
                    // reported.
                    SecurityPswCache.setPsw(cameraId, "");
                }
                // Reached for positive retry results, for type 4 and for any other type. The fetch
                // ends as failed, securityDone makes TASK_WAITLASTPIC hold the session, and the
                // listener gets the event.
                imageFetching = false;
                imageFetchSuc = false;
                securityDone = true;
                securityPending = false;
                if (ptzListener != null) {
                    ptzListener.onSecurityEventCb(err);
                }
                // Wakes TASK_WAITLASTPIC, which now sees imageFetching false.
                fetchDone.signalAll();
            } finally {
                fetchLock.unlock();
            }
        }

        @Override
        public void onPTZImageDownloadFai() {
            imageTimer.cancel();
            fetchLock.lock();
            if (!imageFetching) {
                LogPrinter.debug("ProcessPTZ", "==>onPTZImageDownloadFai ImgFetchFaiButOutTime");
                taskTrace.append("==>ImgFetchFaiButOutTime");
                fetchLock.unlock();
            }else {

                try {
                    imageFetching = false;
                    imageFetchSuc = false;
                    LogPrinter.debug("ProcessPTZ", "==>onPTZImageDownloadFai ImgFetchFai");
                    taskTrace.append("==>ImgFetchFai");
                    fetchDone.signalAll();
                } finally {
                    fetchLock.unlock();
                }
            }
        }

        /**
         * Left-pads with zeros up to minLength and never truncates: padNumber(20, 3) gives "020",
         * while padNumber(1234, 3) stays "1234".
         */
        private String padNumber(int number, int minLength) {
            String str = number + "";
            while (str.length() < minLength) {
                str = "0" + str;
            }
            return str;
        }

        /**
         * Asks the realplay controller to capture the point at index subCount into subPicSavePath,
         * passing a PtzCaptureListener built with the target file. points must already hold that
         * index, or the get call throws. Returns the controller's immediate result.
         */
        public boolean captureNextPoint() {
            Log.d("MyExecallBack","pingjie ProcessPTZ realCapture:begin ");
            String path = subPicSavePath;
            File file = new File(path);

            if (!file.exists()) {
                Log.d("MyExecallBack","pingjie ProcessPTZ realCapture:begin mkdirs");
                file.mkdirs();//创建多层文件夹
            }

            Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture: mPoints.count" + points.size());

            Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture: mSubCount" + subCount);
            Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture: points" + points.get(subCount));
            Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture: points.x" + points.get(subCount).getX());
            Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture: points.y" + points.get(subCount).getY());
            Log.d("MyExecallBack","pingjie ProcessPTZ realCapture:before fileName ");
            // The name is y padded to 2 digits, then x padded to 3, with no separator: y 0 and x
            // 180 give 00180.jpg.
            String pictureName = padNumber(points.get(subCount).getY(), 2) + padNumber(points.get(subCount).getX(), 3) + ".jpg";
            File pictureFile = new File(path+File.separator+pictureName);
            Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture: "+path+File.separator+pictureName);
            // Cleared before each request; stopPTZ treats false as an unfinished capture and sets
            // abortRequested.
            captureCompleted = false;
            captureCount++;

            Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture: ");
            return realplayController.xmCapture(path,pictureName,
                    points.get(subCount).getX(),
                    points.get(subCount).getY(),
                    points.get(subCount).getZ(),
                    new PtzCaptureListener(this, pictureFile));
        }

        @Override
        public void onPTZImageDownloadSuc(byte[] data, byte[] alternativeData) {
            imageTimer.cancel();
            fetchLock.lock();
            try {
                imageFetching = false;
                imageFetchSuc = false;
                LogPrinter.debug("ProcessPTZ", "==>onPTZImageDownloadSuc ImgFetchSuc");
                taskTrace.append("==>ImgFetchSuc");

                // A null bitmap (bytes that do not decode) skips the input entirely, but still
                // signals the waiter below with imageFetchSuc left false.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                LogPrinter.debug("PTZSecurtiy", "==onPTZImageDownloadSuc "+
                         bitmap + " "+data + " "+data.length);
                if (bitmap != null) {
                    int mW = bitmap.getWidth();
                    int mH = bitmap.getHeight();
                    // One int per pixel, so a 1920x1080 frame needs 2,073,600 ints, about 8 MB.
                    int[] pixels = new int[mW * mH];//通过位图的大小创建像素点数组
                    bitmap.getPixels(pixels, 0, mW, 0, 0, mW, mH);
                    int res = native_inputSubPictureArgb(pixels, mW, mH, alternativeData);
                    LogPrinter.debug("PTZSecurtiy", "native_inputSubPictureArgb "+res);
                    // Any non-negative result marks the fetch successful. Result 2 is accepted
                    // without notifying the listener or advancing subCount, so TASK_WAITLASTPIC
                    // still counts that picture as missing.
                    if (res >= 0) {
                        if (res != 2) {
                            if (ptzListener != null) {
                                ptzListener.onGetPTZSubPicture(bitmap, data);
                            }
                            subCount++;
                        }
                        imageFetchSuc = true;

                        logger.log("@ptz-----onPTZImageDownloadSuc  {}", subCount);
                        if (saveSubPics) {
                            String path = subPicSavePath;
                            File file = new File(path);
                            if (!file.exists()) {
                                file.mkdirs();//创建多层文件夹
                            }
                            // The saved name takes the point at subCount - 1 as y_x, so y 0 and x
                            // 180 give 00_180.jpg; an existing file with that name is left as it
                            // is.
                            String fileName = path + "/" + padNumber(points.get(subCount - 1).getY(), 2) + "_" + padNumber(points.get(subCount - 1).getX(), 3) + ".jpg";
                            File saveFile = new File(fileName);
                            if (!saveFile.exists()) {
                                try {
                                    saveFile.createNewFile();
                                    FileOutputStream fos = new FileOutputStream(saveFile, true);
                                    try {
                                        fos.write(data, 0, data.length);
                                    } finally {
                                        fos.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Signalled on every path, accepted or not, so TASK_WAITLASTPIC always wakes.
                fetchDone.signalAll();
            } finally {
                fetchLock.unlock();
            }
        }

        @Override
        public boolean handleTask(XmPTZPlayController controller, Message msg) {

            // Drops everything queued, delayed re-posts included, so only the follow-up chosen
            // here stays pending.
            ptzHandler.removeCallbacksAndMessages(null);

            // nextMsg keeps what 0 unless a case sets it, and only a positive what is sent at the
            // end.
            Message nextMsg = ptzHandler.obtainMessage();
            switch (msg.what) {
                case TASK_STARTPTZ:
                    // Polls every 1000 ms until securityChecking is false; message 1 is
                    // TASK_STARTPTZ itself.
                    if(securityChecking){
                        Log.d("pingjie ProcessPTZ","TASK_STARTPTZ: isSecurity"+securityChecking);
                        ptzHandler.sendEmptyMessageDelayed(1,1000);
                        return true;
                    }
                    LogPrinter.info("pingjie ProcessPTZ", "--TASK_STARTPTZ isSecurity" + securityChecking);
                    unionRunning = true;
                    // The default password is derived from the signed-in user and the device; a
                    // cached non-default password, if there is one, is then applied on top.
                    String smgAccount = DeviceNameUtil.getShortDeviceId(
                            xmSystem.xmGetCurAccount().getmUsername(),
                            xmSystem.xmFindDevice(cameraId));
                    applySecurity(smgAccount,true);
                    if (!TextUtils.isEmpty(SecurityPswCache.getPsw(cameraId))){
                        applySecurity(SecurityPswCache.getPsw(cameraId),false);
                    }
                    // Locks day/night switching for the run; stopPTZ unlocks it.
                    native_ipc_lock_switch_day_night(cameraId);
                    // syncLock serialises reading the panoramas with starting the union.
                    synchronized (syncLock) {
                        XmPanoEx[] pans;
                        if (panoProvider == null) {
                            pans = new XmPanoEx[0];
                        }else {
                            pans = panoProvider.getPanoramas();
                        }
                        LogPrinter.info("AAAAA", "");
                        boolean nativResult = native_startUnion(cameraId, savePath, pans, ptzMode.value, unionFlag);
                        if (nativResult){
                            LogPrinter.debug("ProcessPTZ", "--native_startUnion "+nativResult);
                            nextMsg.what = TASK_CALIBRATE;
                            nextMsg.arg1 = 0;
                            // arg2 records the step that led here, and arg1 restarts at 0 for the
                            // new step's attempts.
                            nextMsg.arg2 = TASK_STARTPTZ;
                            unionRunning = true;
                        } else {
                            unionRunning = false;
                            // Retry pattern used by each failing step: bump arg1, then re-post a
                            // copy. The fifth failure (arg1 reaching 5) stops instead, parks the
                            // step with arg1 0 and reports 500008, so a step gets five attempts
                            // with four re-posts.
                            msg.arg1++;
                            if (!cancelled && retryImmediately(msg)) {
                                taskTrace.append("==>TASK_STARTPTZCountMax");
                                logger.log(taskTrace.toString());
                            }
                        }
                    }
                    break;
                case TASK_CALIBRATE:
                    LogPrinter.info("pingjie ProcessPTZ_test", "--native_ipc_calibrate begin ");
                    boolean calibrateSuc = native_ipc_calibrate(cameraId, 1);
                    LogPrinter.debug("ProcessPTZ_test", "--native_ipc_calibrate "+calibrateSuc+" "+
                            xmSystem.xmGetErrInfo().errCode);
                    if ( calibrateSuc) {
                        nextMsg.what = TASK_GETPOINT;
                        nextMsg.arg1 = 0;
                        nextMsg.arg2 = TASK_CALIBRATE;
                    } else {
                        msg.arg1++;
                        // Calibration failures are retried after 3000 ms rather than at once.
                        if (!cancelled && retryAfterDelay(msg, 3000L)) {
                            taskTrace.append("==>TASK_CALIBRATECountMax");
                            logger.log(taskTrace.toString());
                        }
                    }
                    break;
                case TASK_GETPOINT:
                    LogPrinter.info("pingjie ProcessPTZ", "--TASK_GETPOINT");
                    // x steps by 320/14 per counted sub-picture, while y and z stay 0.
                    Xm3DPoint point = computeNextPoint();
                    if (point == null){
                        LogPrinter.debug("ProcessPTZ", "--point == null");
                        taskTrace.append("==>PointGetOver");
                        // arg2 TASK_GETPOINT tells TASK_WAITLASTPIC that no more points follow, so
                        // it waits for all needCapIndex pictures and then ends.
                        nextMsg.what = TASK_WAITLASTPIC;
                        nextMsg.arg1 = 0;
                        nextMsg.arg2 = TASK_GETPOINT;
                    }else {
                        LogPrinter.debug("ProcessPTZ", "--point suc");
                        taskTrace.append("==>NextPoint");
                        nextMsg.what = TASK_TOPOINT;
                        nextMsg.obj = point;
                        nextMsg.arg1 = 0;
                        nextMsg.arg2 = TASK_GETPOINT;
                    }
                    break;
                case TASK_TOPOINT:
                    taskTrace.append("==>gotopoint");
                    LogPrinter.info("pingjie ProcessPTZ", "--TASK_TOPOINT");
                    Xm3DPoint curPoint = (Xm3DPoint) msg.obj;
                    if (native_ipc_gotopoint(channel, curPoint)){
                        LogPrinter.debug("ProcessPTZ",
                                "--gotopoint suc x:"+curPoint.getX()+
                                        " y:" +curPoint.getY()+
                                        " pointz:" +curPoint.getZ());
                        // A point is recorded only after the move succeeds, so index i is the i-th
                        // reached point, which captureNextPoint and the saved file names read
                        // through subCount.
                        points.add(curPoint);
                        reachedCount++;
                        needCapIndex++;
                        nextMsg.what = TASK_CAPTURE;
                        nextMsg.arg1 = 0;
                        nextMsg.arg2 = TASK_TOPOINT;
                    } else {
                        LogPrinter.debug("ProcessPTZ", "--gotopoint err");
                        msg.arg1++;
                        if (!cancelled && retryImmediately(msg)) {
                            taskTrace.append("==>ToPointCountMax");
                            logger.log(taskTrace.toString());
                        }
                    }
                    break;
                case TASK_CAPTURE:
                    LogPrinter.debug("ProcessPTZ", "--TASK_CAPTURE");
                    taskTrace.append("==>capture");
                    fetchLock.lock();
                    LogPrinter.debug("ProcessPTZ", "-TASK_CAPTURE-TASK_WAITLASTPIC isImageFetching:" + imageFetching + " isImageFetchSuc " + imageFetchSuc);
                    // From the second point on, the previous picture must arrive first.
                    // TASK_WAITLASTPIC posts TASK_CAPTURE back with arg2 TASK_WAITLASTPIC, which
                    // skips this detour.
                    if ((reachedCount > 1) && (msg.arg2 != TASK_WAITLASTPIC)) {
                        Log.d("ProcessPTZ","pingjie TASK_CAPTURE:to TASK_WAITLASTPIC ");
                        nextMsg.what = TASK_WAITLASTPIC;
                        nextMsg.arg1 = 0;
                        nextMsg.arg2 = TASK_CAPTURE;
                        fetchLock.unlock();
                    }else {
                        fetchLock.unlock();
                        Log.d("ProcessPTZ","pingjie TASK_CAPTURE:mSubCount " + subCount);
                        // This branch queues no follow-up, and nextMsg stays empty.
                        native_ipc_setCaptureListener(this);
                        beginImageFetch();
                        // Caps the session at 15 sub-pictures: subCount 0 to 14 gives x from 20 up
                        // to 340.
                        if (subCount < 15){
                            Log.d("ProcessPTZ","pingjie TASK_CAPTURE:before realCapute ");
                            captureNextPoint();
                        }
                    }
                    break;
                case TASK_HANDLE_CAPTURE_SUC:
                    LogPrinter.info("TASK_HandleCaptureSuc", "pingjie ProcessPTZ TASK_HandleCaptureSuc begin mSubCount" + subCount);

                    // Decoding runs on its own thread, so the handler moves on to the next point
                    // at once.
                    new PtzDecodeThread(this).start();

                    nextMsg.what = TASK_GETPOINT;
                    break;
                case TASK_CAPTURE_RETRY:
                    msg.arg1++;
                    if (!cancelled && retryImmediately(msg)) {
                        taskTrace.append("==>captureCountMax");
                        logger.log(taskTrace.toString());
                    }
                    break;
                case TASK_WAITLASTPIC:
                    taskTrace.append("==>waitlastpic");
                    LogPrinter.debug("ProcessPTZ", "--TASK_WAITLASTPIC ");
                    fetchLock.lock();
                    try {
                        // Timed waits of 5000 ms let the loop re-check cancelled, so
                        // stopHandlerThread's join is not held forever; only a cleared
                        // imageFetching or cancellation ends the loop.
                        while (imageFetching && !cancelled) {
                            try {
                                LogPrinter.debug("ProcessPTZ", "--TASK_WAITLASTPIC await");
                                fetchDone.await(5000, TimeUnit.MILLISECONDS);
                                LogPrinter.debug("ProcessPTZ", "--TASK_WAITLASTPIC await over fetching:"+imageFetching+" suc:"+imageFetchSuc);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } finally {
                        fetchLock.unlock();
                    }
                    // After a security error the session is held here. With new credentials
                    // pending it retries the last secured picture; otherwise it re-posts this
                    // message every 500 ms until credentials arrive.
                    if (securityDone) {
                        if (securityPending) {
                            int res = native_trans_lastSecuritiedPic();
                            if (res>0){
                                imageFetching = false;
                                imageFetchSuc = false;
                                securityDone = true;
                                securityPending = false;
                                if (ptzListener != null) {
                                    // Positive results 100001 to 100004 are reported as event
                                    // types 1 to 4; other positive values pass on unchanged.
                                    if (res == 100004){
                                        res = 4;
                                    }else if (res == 100003){
                                        res = 3;
                                    }else if (res == 100002){
                                        res = 2;
                                    }else if (res == 100001){
                                        res = 1;
                                    }
                                    XmSecurityEvent err = new XmSecurityEvent();
                                    err.setmEventType(res);
                                    ptzListener.onSecurityEventCb(err);
                                }
                                LogPrinter.debug("PTZSecurtiy", "==TASK_WAITLASTPIC=native_trans_lastSecuritiedPic "+res +" "+cancelled);
                                if (!cancelled) {
                                    Message resendMsg = ptzHandler.obtainMessage();
                                    resendMsg.copyFrom(msg);
                                    ptzHandler.sendMessageDelayed(resendMsg, 500L);
                                }
                                return true;
                            }else {
                                // A zero or negative retry result clears both flags, and the step
                                // goes on to the count check below.
                                securityDone = false;
                                securityPending = false;
                            }
                        } else {
                            if (!cancelled) {
                                Message resendMsg = ptzHandler.obtainMessage();
                                resendMsg.copyFrom(msg);
                                ptzHandler.sendMessageDelayed(resendMsg, 500L);
                            }
                            return true;
                        }
                    }
                    // Expected picture count: one less than the points reached while the latest
                    // capture is still in flight, or all of them when arriving from TASK_GETPOINT.
                    // With three points reached and arg2 TASK_CAPTURE, waitIndex is 2, so subCount
                    // 1 triggers another fetch and subCount 2 moves on.
                    int waitIndex = needCapIndex - 1;
                    if (msg.arg2 == TASK_GETPOINT) {
                        waitIndex = needCapIndex;
                    }
                    LogPrinter.debug("ProcessPTZ", "--TASK_WAITLASTPIC waitIndex:"+waitIndex+"mNeedCapIndex:"+needCapIndex+"mSubCount:"+subCount);
                    if (subCount < waitIndex){
                        // arg1 also counts successful fetch requests here, so five fetches without
                        // subCount catching up park the step without re-posting it.
                        boolean maxCount = maxQueryCountDeal(msg);
                        LogPrinter.debug("ProcessPTZ", "--TASK_WAITLASTPIC bmax:"+maxCount);
                        if(maxCount){
                            return true;
                        }
                        beginImageFetch();
                        LogPrinter.debug("ProcessPTZ", "--TASK_WAITLASTPIC native_ipc_getLastPicture before");
                        boolean getLastPictureRes = native_ipc_getLastPicture(channel);
                        LogPrinter.debug("ProcessPTZ", "--TASK_WAITLASTPIC native_ipc_getLastPicture over "+ getLastPictureRes);
                        if (getLastPictureRes) {
                            LogPrinter.debug("ProcessPTZ", "--TASK_WAITLASTPIC msg resend " + msg.what +" "+msg.arg1);
                            // The re-posted copy blocks in the wait loop above until a download
                            // callback clears imageFetching.
                            startImageTimer();
                            msg.arg1++;
                            Message resendMsg = ptzHandler.obtainMessage();
                            resendMsg.copyFrom(msg);
                            ptzHandler.sendMessage(resendMsg);
                        } else {
                            // No callback follows a failed request, so the flag is cleared here
                            // before the retry.
                            endImageFetch();
                            imageFetchSuc = false;
                            msg.arg1++;
                            if (!cancelled && retryImmediately(msg)) {
                                taskTrace.append("==>getLastPictureCountMax");
                                logger.log(taskTrace.toString());
                            }
                        }
                    } else {
                        LogPrinter.debug("ProcessPTZ", "--TASK_WAITLASTPIC CaptureOver ");
                        // Arriving from TASK_GETPOINT, this is the end of the capture: nothing is
                        // posted and the handler goes idle.
                        if (msg.arg2 == TASK_GETPOINT) {
                            //capture over
                            LogPrinter.debug("ProcessPTZ", "--TASK_WAITLASTPIC CaptureOver ");
                            taskTrace.append("==>CaptureOver");
                            logger.log(taskTrace.toString());
                            return true;
                        } else if (msg.arg2 == TASK_CAPTURE){
                            LogPrinter.debug("ProcessPTZ", "--TASK_WAITLASTPIC suc");
                            nextMsg.what = TASK_CAPTURE;
                            nextMsg.arg1 = 0;
                            nextMsg.arg2 = TASK_WAITLASTPIC;
                        }
                    }
                    break;
                case TASK_STARTREALPLAY:
                    // The realplay controller is fetched once per session and gets the security
                    // listener; stopPTZ removes both.
                    if (realplayController == null) {
                        realplayController = XmSystem.getInstance().xmGetRealplayController();
                        realplayController.xmAddSecurityListener(securityListener);
                    }
                    Log.d("ptzContr","pingjie shujuliu TASK_STARTREALPLAY ");
                    Log.d("ptzContr","pingjie safeHandleMessage:mRealplayController inited ");

                    // Starts live play on the camera with a PtzStartResultListener for the result;
                    // this case queues no follow-up of its own.
                    realplayController.xmStart(null, cameraId, 0,
                            new PtzStartResultListener(this));

                    break;
            }
            // Nothing is posted once the session is cancelled, so a step that finishes afterwards
            // cannot restart the chain.
            if (nextMsg.what > 0 && !cancelled) {
                ptzHandler.sendMessage(nextMsg);
            }
            return true;
        }

        /**
         * The point depends only on subCount. subCount 0 gives x 20, 7 gives 180 (160 + 20) and 14
         * gives 340. The cast truncates, so subCount 1 gives 42 (22.857 cut to 22, plus 20).
         */
        private Xm3DPoint computeNextPoint() {
            Xm3DPoint point = new Xm3DPoint();
            point.setX((int) ((float) subCount * 320.0 / 14.0) + 20);
            point.setY(0);
            point.setZ(0);
            return point;
        }
    }

    // Returns true once the retry limit is reached; the message is kept for contineAtLastErrorStep
    private boolean maxQueryCountDeal(Message msg){
        Message maxCountMsg = ptzHandler.obtainMessage();
        maxCountMsg.copyFrom(msg);
        // arg1 counts the attempts already made. At 5, a copy with the count reset is stored, so a
        // resumed step gets a full five attempts again; only the most recently parked step is
        // kept.
        if (msg.arg1 >= 5) {
            LogPrinter.debug("ProcessPTZ", "--msg.arg1 >= MaxQueryIPCCount err "+ msg.what +" "+msg.arg1);
            maxCountMsg.arg1 = 0;
            pendingMessage = maxCountMsg;
            reportError(500008);
            return true;
        }
        return false;
    }

    // Like maxQueryCountDeal, but re-posts the message after the given delay while under the limit
    private boolean retryAfterDelay(Message msg, long delay){
        // A copy is re-posted because the looper recycles msg once handleTask returns.
        Message maxCountMsg = ptzHandler.obtainMessage();
        maxCountMsg.copyFrom(msg);
        if (msg.arg1 >= 5) {
            LogPrinter.debug("ProcessPTZ", "--msg.arg1 >= MaxQueryIPCCount err "+ msg.what +" "+msg.arg1);
            maxCountMsg.arg1 = 0;
            pendingMessage = maxCountMsg;
            reportError(500008);
            return true;
        } else {
            LogPrinter.debug("ProcessPTZ", "--maxQueryCountDeal err "  + msg.what + " "+msg.arg1);
            ptzHandler.sendMessageDelayed(maxCountMsg, delay);
            return false;
        }
    }

    // Like maxQueryCountDeal, but re-posts the message at once while under the limit
    private boolean retryImmediately(Message msg) {
        // Posted without delay, but it still runs only after handleTask returns, since the handler
        // runs one message at a time.
        Message maxCountMsg = ptzHandler.obtainMessage();
        maxCountMsg.copyFrom(msg);
        if (msg.arg1 >= 5) {
            LogPrinter.debug("ProcessPTZ", "--msg.arg1 >= MaxQueryIPCCount err "+ msg.what +" "+msg.arg1);
            maxCountMsg.arg1 = 0;
            pendingMessage = maxCountMsg;
            reportError(500008);
            return true;
        } else {
            LogPrinter.debug("ProcessPTZ", "--maxQueryCountDeal err "  + msg.what + " "+msg.arg1);
            ptzHandler.sendMessage(maxCountMsg);
            return false;
        }
    }

    /**
     * The error goes only to the listener; with no listener registered it is dropped, though the
     * parked step can still be resumed.
     */
    void reportError(int errCode){
        if (ptzListener!=null){
            XmErrInfo err = new XmErrInfo(156,errCode,"ptz occur error,please stop or continue!");
            ptzListener.onPTZError(err);
        }
    }

    @Override
    public boolean contineAtLastErrorStep() {

        if (pendingMessage != null && ptzHandler != null) {
            if (taskState == null || taskState.cancelled) {
                return false;
            }
            taskState.taskTrace.append("==>contineWork");
            Message resumeMsg = pendingMessage;
            pendingMessage = null;
            ptzHandler.sendMessage(resumeMsg);
            return true;
        }
        return false;
    }



    /**
     * Order matters: the queue is cleared and cancelled is set before the looper quits, so no step
     * re-posts itself. The join waits for any step in progress, including a wait in
     * TASK_WAITLASTPIC, which re-checks cancelled within 5000 ms. Assumes taskState is set
     * whenever ptzHandler is, since startPTZ creates them together.
     */
    final void stopHandlerThread() {
        if (ptzHandler != null) {
            ptzHandler.removeCallbacksAndMessages(null);
            taskState.imageTimer.cancel();
            taskState.cancelled = true;
            ptzHandler.getLooper().quit();
            try {
                ptzHandler.getLooper().getThread().join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            taskState = null;
            ptzHandler = null;
        }
    }

    @Override
    public void onPTZPicInputOver() {
        if (ptzListener != null) {
            LogPrinter.debug("Union", "onPictureFetchOver ");
            ptzListener.onPictureFetchOver();
        }
        logger.log("@ptz-----onPTZPicInputOver");
    }

    @Override
    public void onPTZPicUnionOver() {
        LogPrinter.info("AAAAA", "===onPTZPicUnionOver===");
        if (ptzListener != null) {
            if (!TextUtils.isEmpty(savePath)) {
                LogPrinter.debug("Union", "onPTZPicUnionOver "+ savePath);
                ptzListener.onUnionOver(savePath);
                if (saveSubPics) {
                    String saveAllPic = subPicSavePath + File.separator + "PTZ.jpg";
                    MediaUtils.copyFile(savePath, saveAllPic);
                }
            }
        }
        logger.log("@ptz-----onPTZPicUnionOver");
    }

    @Override
    public boolean isPTZPlaying() {
        return ptzPlaying;
    }

    private XmPTZPlayController() {
        super();
    }

    public void setPanoProvider(PanoProvider panoProvider) {
        this.panoProvider = panoProvider;
    }

    @Override
    public void setPtzSubPicSavePath(String subPicSavePath) {
        pathOverridden = true;
        saveSubPics = true;
        this.subPicSavePath = subPicSavePath;
    }

    @Override
    public boolean startPTZ(int cameraid, String savePath, XmPtzMode ptzMode, boolean unionFlag) {
        securityChecking = true;
        if (!xmSystem.xmCheckFeature(XmFeatureAction.Feature_360union, cameraid)) {
            if (ptzListener != null){
                ptzListener.onPTZError(new XmErrInfo(156,40003,"device not this feature"));
            }
            return false;
        }

        if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_360Union, cameraid)) {
            if (ptzListener != null){
                ptzListener.onPTZError(new XmErrInfo(156,40002,"permisson denied"));
            }
            return false;
        }

        if (!MediaUtils.hasFreeSpace(savePath, 10) || !MediaUtils.isPathValid(savePath, true)) {
            errCache.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            return false;
        }

        if(isPTZPlaying()){
            if (ptzListener != null) {
                ptzListener.onPTZError(new XmErrInfo(156, 500009, "ptz already running"));
            }
            return false;
        }




        if (cameraid <= 0) {
            return false;
        }

        // Only the parent folder is created here; savePath itself names the output file.
        File saveFile = new File(savePath);

        if (!saveFile.exists()){
            File parentFile = saveFile.getParentFile();
            if (!parentFile.exists()) {
                boolean mkdirs = parentFile.mkdirs();
                if (!mkdirs) {
                    logger.log("startPTZ mkdirs err:" + parentFile.getAbsolutePath());
                    if (ptzListener != null) {
                        ptzListener.onPTZError(new XmErrInfo(156, 500007, "please give a useful path!!"));
                    }
                    return false;
                }
            }
        }

        // Clearing ownerAccount makes derived security keys fall back to the signed-in user until
        // an owner account is set again.
        this.ownerAccount = "";
        this.cameraId = cameraid;
        this.savePath = savePath;
        this.ptzMode = ptzMode;
        this.unionFlag = unionFlag;
        this.unionRunning = false;
        // Registers this controller for union callbacks before any step runs.
        native_setPTZStatusListener(this);


        // A fresh processor and handler for each session, so counters, points and the trace start
        // empty.
        taskState = new XmPTZPlayController.PtzProcessor(this.cameraId);
        ptzHandler = SafeHandler.create(this, taskState);
        this.ptzPlaying = true;

        native_setLocalConn(false);
        realplayStarted = false;

        // Live play is the first step; TASK_STARTPTZ is not posted here.
        ptzHandler.sendEmptyMessage(TASK_STARTREALPLAY);
        logger.log("@startPTZ suc cameraid:"+this.cameraId + " path " + this.savePath);
        if (saveSubPics) {
            MediaUtils.prepareDir(subPicSavePath);
        }
        return true;
    }

    @Override
    public boolean stopPTZ(final OnXmSimpleListener result) {

        native_ipc_unlock_switch_day_night(cameraId);

        // A capture still unfinished at stop time is flagged with abortRequested.
        if (!captureCompleted) {
            abortRequested = true;
        }

        if (realplayController != null) {
            realplayController.xmRemoveSecurityListener(securityListener);
            realplayController.xmStop(realplayHandle);
            realplayController = null;
        }

        if (taskFuture != null && !taskFuture.isDone()) {
            result.onErr(new XmErrInfo(156, 500001, "task already running"));
            return false;
        }

        if (pathOverridden){
            pathOverridden = false;
            saveSubPics = false;
        }

        taskFuture = TaskScheduler.submit(new StopPTZTask(this,
                result));
        return true;
    }

    @Override
    public boolean isCaptureTaskCompleted() {
        Log.d("xmptzplaycontroller","pingjie zhongduantuichu isCaptureTaskCompleted: "+captureCompleted);
        return captureCompleted;
    }

    @Override
    public void registerOnPTZProcessListener(OnPTZProcessListener all) {
        ptzListener = all;
    }

    @Override
    public void unregisterOnPTZProcessListener(OnPTZProcessListener all) {
        // Only the listener currently registered is removed; passing a different object leaves it
        // in place.
        if (ptzListener == all) {
            ptzListener = null;
        }
    }

    @Override
    public boolean playUnionPicture(IXmGlView view, String absPicPath) {
        boolean res;
        if (!new File(absPicPath).exists()){
            return false;
        }
        res = native_playUnionPicture(absPicPath);

        if (res) {
            if (view instanceof DecoderViewAdapter) {
                DecoderViewAdapter xmGLSurfaceView = (DecoderViewAdapter) view;
                PictureRenderer panoViewAdapter = xmGLSurfaceView.getPictureRenderer();
                if (panoViewAdapter != null) {
                    res = panoViewAdapter.showPicture(absPicPath);
                }else {
                    res = false;
                }
            }else {
                res = false;
            }
        }
        if (res) {
            logger.log("playUnionPicture  ptzPath:"+absPicPath);
        }

        return res;
    }


    @Override
    public boolean setSecurityPsw(String pWord) {
        if (taskState != null) taskState.securityPending = true;
        return super.setSecurityPsw(pWord);
    }

    @Override
    public boolean setOwnerAccount(int cameraId, String pAccount) {
        // Sets the same flag as setSecurityPsw, here for an owner account change.
        if (taskState != null) taskState.securityPending = true;
        return super.setOwnerAccount(cameraId, pAccount);
    }

    @Override
    public boolean setRealPlayOwnerAccount(int cameraId, String pAccount) {
        if (realplayController != null) {
            return realplayController.setOwnerAccount(cameraId, pAccount);
        }
        return false;
    }

    @Override
    public boolean setRealPlaySecurityPsw(String pWord) {
        if (realplayController != null) {
            return realplayController.setSecurityPsw(pWord);
        }
        return false;
    }


    @Override
    protected boolean applySecurity(String smgAccount,boolean isDefault) {
        LogPrinter.debug("SetSecurity", "=ptzctrl===setSecurity "+isDefault);
        if (!isDefault) {
            SecurityPswCache.setPsw(cameraId,smgAccount);
        }
        logger.log("@setSecurity ptz isdefault:{}", isDefault);
        return native_set_security(smgAccount,isDefault);
    }

    @Override
    public void clearSecurityPsw() {
        native_set_security("",true);
        native_set_security("",false);
    }


    final void resetCaptureState() {
    }

    /**
     * Guards the panorama read and native_startUnion in TASK_STARTPTZ.
     */
    final Object syncLock = new Object();

    /**
     * Callers return early on 0, end the fetch as failed on negative values and report positive
     * ones as security events.
     */
    private native int native_trans_lastSecuritiedPic();
    final native boolean native_ipc_setCaptureListener(XmSysDataDef.OnXmPTZImageDownloadListener listener);
    private native boolean native_ipc_gotopoint(int deviceCH, Xm3DPoint needToPoint);
    final native boolean native_setPTZStatusListener(XmSysDataDef.OnXmPTZUnionStateListener listener);
    final native boolean native_stopUnion();
    private native boolean native_ipc_getLastPicture(int deviceCH);
    private native boolean native_ipc_lock_switch_day_night(int deviceCH);
    private native boolean native_ipc_unlock_switch_day_night(int deviceCH);
    private native boolean native_ipc_calibrate(int deviceCH,int calibrateType);

    private native boolean native_startUnion(int channel, String sdcardPath, XmPanoEx[] types, int mode, boolean unionFlag);
    final native boolean native_set_security(String pWord, boolean isDefaultPWord);
    private native void native_setLocalConn(boolean bLocal);
    private native boolean native_playUnionPicture(String savepath);

    /**
     * Callers treat a negative result as rejected, and 2 as accepted but not counted.
     */
    final native int native_inputSubPictureArgb(int[] picMemory, int width, int height, byte[] picMemory2);
}
