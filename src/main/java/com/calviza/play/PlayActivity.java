/*
 * Shows one camera's live stream and, when the timeline fragment asks for it, recorded playback in
 * the same GL view. It also offers controls for audio, snapshots, recording, push-to-talk, stream
 * quality, PTZ tracking and full screen. onCreate reads the camera id, uid, owner and model type
 * from the intent, fetches the SDK's controllers, builds the views, registers listeners and starts
 * live play. SDK callbacks hand their results to mHander as Handler_key messages or Runnables, and
 * view updates after an asynchronous result happen there. Live and playback are kept apart: play()
 * returns if either is running, and the timeline listener calls stop() before switching modes.
 */
package com.calviza.play;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrevia.R;
import com.calviza.base.MgrConnectFocusActivity;
import com.calviza.util.FileUtil;
import com.calviza.util.ToastUtil;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.selbenix.widget.WaveformView;
import com.elnodor.base.HiTools;
import com.elnodor.base.TitleView;
import com.elnodor.bean.HiDataValue;
import com.elnodor.bean.MyCamera;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.log.OnLoggerListener;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.INordaRenCaptureCtrl;
import com.nordaren.core.sysInterface.INordaRenCtrl;
import com.nordaren.core.sysInterface.INordaRenRecordCtrl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmPlayerCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.core.view.decoderView.XmGlView;

public class PlayActivity extends MgrConnectFocusActivity implements View.OnClickListener, XmSysDataDef.XmPlaybackPosCallback, XmSysEvent.OnXmDevOnlineStateChangeListener, XmSysEvent.OnXmFrameDateLengthListener {

    Context context = this;

    /**
     * Camera id from the "CameraId" extra, 0 if the extra is absent. Every controller start,
     * feature check, permission check and info or talk manager in this activity is keyed by it.
     */
    int cameraid;

    IXmSystem xmSystem; // 系统SDK接口实件
    IXmInfoManager xmInfoManager; // 信息管理实体
    IXmRealplayCameraCtrl realplayCameraCtrl; // 实况播放接口实件
    IXmPlaybackCameraCtrl mPlaybackCtrl; // 回放播放接口实件

    // 标志只创建一次
    boolean isJustCreate = false;

    /**
     * Starts true in initDate. The first stream callback with max == 0 clears it, so getThumbPic
     * runs at most once per activity instance.
     */
    private boolean isFirst;
    /**
     * Device uid from the "uid" extra. It names the folder for thumbnails, captures and
     * recordings, and findCamera matches it against the global camera list.
     */
    private String mac;
    private String filePath;
    /**
     * Owner account from the intent. doSecurityEvent sends it to the controller on event type 2,
     * and only when it is non-empty.
     */
    private String owner;

    private TitleView title;
    private LinearLayout ll_speaker, ll_mode;
    private ImageView iv_voice, iv_capture, iv_switch, iv_record, iv_full_screen, iv_mode, iv_tracking;
    private TextView mStreamRateText, mAudioStreamRateText;

    /**
     * Quality popup, built again each time showModePopupWindow runs. The button handlers dismiss
     * it through this field.
     */
    private PopupWindow mPopupWindow;
    private WaveformView waveform_view;

    /**
     * Time of the last accepted talk press, used to ignore presses that come less than 1000 ms
     * after it.
     */
    private long oldClickTime;

    /**
     * Last stream mode applied through UPDATE_MODE. It stays null until the first successful
     * switch, and showModePopupWindow uses it to preselect a button.
     */
    private XmStreamMode currentMode;

    ProgressDialog dialog;

    /**
     * Message codes for mHander. Senders pass ordinal() and handleMessage decodes with
     * values()[msg.what], so any message reaching handleMessage must carry one of these 14
     * ordinals (0..13), or the lookup throws.
     */
    private enum Handler_key {
        TOAST,
        RATE_DETAIL,
        RATE_DETAIL_CLEAR,
        SECURITY_EVENT,
        UPDATE_MODE,
        RECORD_RESULT,
        SHOW_DIALOG,
        DISMISS_DIALOG,
        UPDATE_TIMELINE,
        ERROR,
        PLAY_SUCCESS,
        PLAYBACK_SUCCESS,
        TRACKING_OPEN,
        TRACKING_CLOSE,
    }

    /**
     * Follows onDevOnlineChange, but only for events whose camera id matches this activity's
     * camera.
     */
    boolean onlineState = true;
    /**
     * True while the security password dialog is up. SECURITY_EVENT messages that arrive meanwhile
     * are dropped, so dialogs do not stack. Confirming the dialog clears it.
     */
    private boolean isShowing = false;
    /**
     * Set only by the TRACKING_OPEN and TRACKING_CLOSE messages; the tracking button asks the
     * device for the opposite of this value.
     */
    private int trackingState = 0;//0:关闭  1：打开
    /**
     * Result of the PTZ-track feature check in initViews. PLAY_SUCCESS reads it to decide whether
     * to show the tracking icon again after live starts.
     */
    private boolean isTrackingAble = false;

    //Security password dialog
    private Dialog pwdDialog;

    /**
     * Percentage label inside the playback progress popup, assigned when showProgressPop first
     * builds the popup.
     */
    TextView tv;
    /**
     * Sends each SDK log line to Logcat at error level. It is registered in regitserListener and
     * unregistered in onDestroy with the same instance.
     */
    private OnLoggerListener printLogger = new OnLoggerListener() {
        @Override
        public void onLog(String s) {
            Log.e("OnLogSys", s);
        }
    };
    /**
     * Fragment manager used to find or add the timeline fragment under the tag "TimeLine".
     */
    FragmentManager mFm;
    /**
     * Latches the automatic HD switch so it happens only on the first qualifying stream callback
     * while live is playing.
     */
    private boolean haveGetFirstStream = false;

    /**
     * Talk manager for this camera; startTalk and stopTalk read its state before acting.
     */
    private IXmTalkManager mIXmTalkManager;

    /**
     * Order matters. initDate must run first because initViews reads type, cameraid and
     * xmInfoManager. initViews creates glView and the timeline fragment, which play() needs. The
     * listeners are registered before play() so that security events from the first start are
     * caught.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the video is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_realplay_pw);
        initDate();
        initViews();

        regitserListener();

        effectSwitch();

        // The permission request is asynchronous, so play() starts without waiting for the user's
        // answer.
        verifyStoragePermissions(this);
        play();
    }

    /**
     * Reads the intent extras and takes the SDK singletons. It also registers the system event
     * listeners and the stream detail listener that onDestroy later removes.
     */
    private void initDate() {
        isFirst = true;
        Intent intent = getIntent();
        if (intent != null) {
            cameraid = intent.getIntExtra("CameraId", 0);
            mac = intent.getStringExtra("uid");
            owner = intent.getStringExtra("Owner");
            type = intent.getStringExtra("type");
        }
        // The folder is derived from mac. When the "uid" extra is missing, mac is null and that
        // null is what reaches FileUtil.
        filePath = FileUtil.getSaveFilePath(mac);

        xmSystem = XmSystem.getInstance();
        xmInfoManager = xmSystem.xmGetInfoManager(cameraid);
        mIXmTalkManager = xmSystem.xmGetTalkManager(cameraid);
        // The result of this query is only logged. The state itself is tracked through
        // onDevOnlineChange, registered just below.
        xmSystem.xmGetOnlineState(cameraid, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                showTV("获取设备在线状态失败!");
            }

            @Override
            public void onSuc() {
                showTV("获取设备在线状态成功!");
            }
        });

        // Both registrations use this activity as the listener, and onDestroy unregisters the same
        // object.
        xmSystem.xmGetSysEventDistributor().registerOnDevOnlineStateListener(this);
        xmSystem.xmGetSysEventDistributor().registerOnFrameDateLengthListener(this);

        // The realplay and playback controllers come from the SDK instance, not per camera. The
        // camera is chosen later by passing cameraid to xmStart or xmStartPlayback.
        realplayCameraCtrl = XmSystem.getInstance().xmGetRealplayController();
        mPlaybackCtrl = xmSystem.xmGetPlaybackController();

        isJustCreate = true;

        realplayCameraCtrl.setOnGetDetailStreamListener(new OnGetDetailStreamListener() {
            @Override
            public void onGetStream() {

            }

            // Any callback with max == 0 closes the loading dialog, and the first such callback
            // also saves a thumbnail. The HD switch below also requires that live is actually
            // playing.
            @Override
            public void onGetDetailStream(int max, int now) {
                if (max == 0) {
                    closeLoadingDialog();
                    if (isFirst) {
                        isFirst = false;
                        getThumbPic();
                    }
                }
                // 首次收到码流后切换到高清
                if (max == 0 && !haveGetFirstStream && realplayCameraCtrl.isPlaying()) {
                    haveGetFirstStream = true;
                    // This path goes through switchStreamMode, which posts UPDATE_MODE on success,
                    // so currentMode and the mode icon follow the switch.
                    switchStreamMode(XmStreamMode.ModeHd);
                }
            }
        });
    }

    /**
     * Asks the SDK whether this camera supports the PTZ-track feature. initViews calls it once.
     */
    private boolean checkFeaturePTZTrack() {
        return XmSystem.getInstance().xmCheckFeature(XmFeatureAction.Feature_PTZTrack_new, cameraid);
    }

    /**
     * Asks the live controller to write thumb.jpg and origin.jpg into filePath. On success, the
     * matching camera's snapshot is reloaded from the thumbnail and a "camera_init_end" broadcast
     * is sent. origin.jpg is deleted in both the success and the error path.
     */
    private void getThumbPic() {
        realplayCameraCtrl.xmThumbnail(filePath, "thumb.jpg",
                "origin.jpg", new OnXmListener<String>() {
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        LogUtils.w("PW_SDK",
                                "RealPlayActivity Get ThumbPic Error: xmErrInfo = "
                                        + xmErrInfo);
                        FileUtil.deleteFile(filePath + "/origin.jpg");
                    }

                    @Override
                    public void onSuc(String s) {
                        LogUtils.i("PW_SDK",
                                "RealPlayActivity Get ThumbPic OK; Path = " + s);
                        // 删除原图
                        FileUtil.deleteFile(filePath + "/origin.jpg");
                        // When no camera in HiDataValue.CameraList matches mac, the snapshot
                        // update and the broadcast are skipped.
                        MyCamera myCamera = findCamera(mac);
                        if (null != myCamera) {
                            myCamera.snapshot = FileUtil.getThumbBitmap(mac);
                            sendBroadcast(new Intent("camera_init_end"));
                        }
                    }
                });
    }

    /**
     * Linear scan that returns the first camera whose uid equals mcuid, ignoring case. A null
     * mcuid never matches because equalsIgnoreCase(null) is false, so the result is null.
     */
    private MyCamera findCamera(String mcuid) {
        for (MyCamera fcam : HiDataValue.CameraList) {
            if (fcam.getUid().equalsIgnoreCase(mcuid)) {
                return fcam;
            }
        }
        return null;
    }

    /**
     * Binds the title bar, control icons, push-to-talk button and waveform, then builds the video
     * area and timeline. Last, it queries the initial tracking state when the feature exists.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        title = (TitleView)findViewById(R.id.title_top);
        title.setTitle(this.getResources().getString(R.string.camera));
        title.setButton(0);
        title.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                finish();
            }
        });

        mStreamRateText = (TextView) findViewById(R.id.tv_main_streamrate);
        mAudioStreamRateText = (TextView) findViewById(R.id.tv_audio_main_streamrate);
        iv_voice = (ImageView)findViewById(R.id.iv_voice);
        iv_capture = (ImageView)findViewById(R.id.iv_capture);
        final ImageView iv_spearker = (ImageView) findViewById(R.id.iv_spearker);
        iv_switch = (ImageView)findViewById(R.id.iv_switch);
        // Precondition: the "type" extra must be present, since type is dereferenced here. The
        // view-mode switch icon is hidden for the "KR-N65" type.
        if (type.equals("KR-N65")){
            iv_switch.setVisibility(View.GONE);
        }else {
            iv_switch.setVisibility(View.VISIBLE);
        }
        iv_tracking = (ImageView) findViewById(R.id.iv_tracking);
        iv_record = (ImageView)findViewById(R.id.iv_record);
        iv_mode = (ImageView) findViewById(R.id.iv_mode);
        waveform_view = (WaveformView) findViewById(R.id.waveform_view);

        iv_voice.setOnClickListener(this);
        iv_capture.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
        iv_tracking.setOnClickListener(this);
        iv_record.setOnClickListener(this);
        iv_mode.setOnClickListener(this);

        // Push-to-talk: pressing starts talk and shows the waveform, releasing stops it. Returning
        // true from ACTION_DOWN keeps later events of the same gesture coming to this listener.
        iv_spearker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Talk needs both the audio-record and storage permissions. Without them a
                        // toast is shown and the event is not consumed.
                        if (HiTools.checkPermission(PlayActivity.this, Manifest.permission.RECORD_AUDIO) &&
                                HiTools.checkPermission(PlayActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // A press within 1000 ms of the last accepted one breaks out and
                            // returns false. Android then sends the rest of that gesture,
                            // including ACTION_UP, elsewhere, so stopTalk is not called for it.
                            if ((System.currentTimeMillis() - oldClickTime) < 1000) break;
                            oldClickTime = System.currentTimeMillis();
                            startTalk();
                            iv_spearker.setBackgroundResource(R.drawable.bg_speaker_pressed);
                            waveform_view.setVisibility(View.VISIBLE);
                            return true;
                        } else {
                            ToastUtils.showShort(PlayActivity.this, getString(R.string.tips_no_permission));
                        }
                        break;
                    // stopTalk checks the talk state itself, so releasing after a press that never
                    // opened talk has no effect on the device.
                    case MotionEvent.ACTION_UP:
                        waveform_view.setVisibility(View.GONE);
                        stopTalk();
                        iv_spearker.setBackgroundResource(R.drawable.bg_speaker);
                        return true;
                }
                return false;
            }
        });

        iv_full_screen = (ImageView) findViewById(R.id.iv_full_screen);
        iv_full_screen.setOnClickListener(this);

        ll_speaker = (LinearLayout) findViewById(R.id.ll_speaker);
        ll_mode = (LinearLayout) findViewById(R.id.ll_mode);

        initXmGlView();

        isTrackingAble = checkFeaturePTZTrack();
        if (isTrackingAble) {
            iv_tracking.setVisibility(View.VISIBLE);
            // The initial state is fetched asynchronously. The messages carry false so the handler
            // updates the icon without showing the toast meant for user clicks.
            xmInfoManager.xmGetTrackState(new OnXmListener<XmTrackState>() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {

                }

                @Override
                public void onSuc(XmTrackState xmTrackState) {
                    if (1 == xmTrackState.getState()) {
                        Message.obtain(mHander, Handler_key.TRACKING_OPEN.ordinal(), false).sendToTarget();
                    } else {
                        Message.obtain(mHander, Handler_key.TRACKING_CLOSE.ordinal(), false).sendToTarget();
                    }
                }
            });
        } else {
            iv_tracking.setVisibility(View.GONE);
        }

    }

    XmGlView glView;
    int playId;
    int playBackId;

    FrameLayout playContent;
    PopupWindow pop_progress = null;

    /**
     * The GL view is created in code and placed in the glview container. An existing "TimeLine"
     * fragment, for example one restored by the fragment manager, is shown again instead of being
     * added twice.
     */
    private void initXmGlView() {
        // 添加可视化控件
        glView = new XmGlView(this, null);
        playContent = (FrameLayout) findViewById(R.id.glview);
        // Sizing the container before the GL view is added lets the view's MATCH_PARENT size take
        // the square size set here.
        initPlayContentView();
        playContent.addView(glView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // 创建  动态添加时间轴fragment
        mFm = getSupportFragmentManager();
        findViewById(R.id.timeline_container).setVisibility(View.VISIBLE);
        FragmentTransaction transaction = mFm.beginTransaction();
        mTimelineFrag = (XmTimeLineFragment) mFm.findFragmentByTag("TimeLine");
        if (mTimelineFrag == null) {
            mTimelineFrag = new XmTimeLineFragment();
            transaction.add(R.id.timeline_container, mTimelineFrag, "TimeLine");
        } else {
            transaction.show(mTimelineFrag);
        }
        // commit() runs asynchronously, but the camera id and playback listener are set directly
        // on the fragment object, so they do not wait for the transaction.
        transaction.commit();
        mTimelineFrag.setCurCameraId(cameraid);
        mTimelineFrag.setOnPlaybackListener(onTimelineCtrlListener);
    }

    /**
     * Makes the video container a square as wide as the screen; for example, a 1080-pixel-wide
     * display gives 1080 x 1080. onConfigurationChanged calls it again when returning to portrait.
     */
    private void initPlayContentView() {
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        lparams.width = dm.widthPixels;
        lparams.height = dm.widthPixels;
        playContent.setLayoutParams(lparams);
    }

    /**
     * Opens talk only from the NoOpen state; in any other state the call does nothing. Volume
     * callbacks scale the waveform by volume / 100, so 50 becomes 0.5.
     */
    private void startTalk() {
        if (mIXmTalkManager.getCurState() == IXmTalkManager.TalkState.NoOpen) {
            mIXmTalkManager.xmBeginTalk(new OnXmBeginTalkListener() {
                                            @Override
                                            public void onIPCIsTalking() {
                                                LogUtils.i("PW_SDK", "RealPlayActivity Opening IPC Talk");
                                            }

                                            @Override
                                            public void onOpenTalkErr(XmErrInfo xmErrInfo) {
                                                LogUtils.w("PW_SDK", "RealPlayActivity Begin Talk Error: xmErrInfo = " + xmErrInfo);
                                            }

                                            @Override
                                            public void onAlreadyTalking() {
                                                LogUtils.w("PW_SDK", "RealPlayActivity Talk Already Talking");
                                            }

                                            @Override
                                            public void onNoRecordPermission() {
                                                LogUtils.w("PW_SDK", "RealPlayActivity Talk No AudioRecord Permission");
                                            }

                                            @Override
                                            public void onSuc() {
                                                LogUtils.i("PW_SDK", "RealPlayActivity Begin Talk OK");
                                            }
                                        },
                    new OnXmTalkVolumListener() {
                        @Override
                        public void onVolumeChange(int volume) {
                            waveform_view.updateAmplitude(volume * 1.0f / 100);
                        }
                    });
        }
    }

    /**
     * Ends talk only when it is opening or already open. In any other state no request is sent to
     * the device.
     */
    private void stopTalk() {
        IXmTalkManager.TalkState state = mIXmTalkManager.getCurState();
        if (state == IXmTalkManager.TalkState.Opening ||
                state == IXmTalkManager.TalkState.Opened) {
            mIXmTalkManager.xmEndTalk(new OnXmEndTalkListener() {
                @Override
                public void onAlreadyClosed() {
                    LogUtils.w("PW_SDK", "RealPlayActivity Talk Already Closed");
                }

                @Override
                public void onTalkClosing() {
                    LogUtils.i("PW_SDK", "RealPlayActivity Closing IPC Talk");
                }

                @Override
                public void onSuc() {
                    LogUtils.i("PW_SDK", "RealPlayActivity Close Talk OK");
                }

                @Override
                public void onCloseTalkErr(XmErrInfo xmErrInfo) {
                    LogUtils
                            .w("PW_SDK",
                                    "RealPlayActivity Close Talk Error: xmErrInfo = "
                                            + xmErrInfo);
                }
            });
        }
    }

    /**
     * Builds a copy of f whose start time is moved pos percent of the way through the recording;
     * name, path, end time and size are copied. Example: a start of 0 ms, an end of 600000 ms and
     * pos 25 give 0 + 600000 * 25 / 100 = 150000 ms. The multiplication comes before the long
     * division, so the result is truncated only once. pos 0 keeps the original start, and pos 100
     * gives the end time.
     */
    private XmRemoteFile getFileByPos(XmRemoteFile f, int pos) {
        long time = f.getStartTime().toMillis(false) + (f.getEndTime().toMillis(false) - f.getStartTime().toMillis(false)) * pos / 100;
        Time timePos = new Time();
        timePos.set(time);
        XmRemoteFile file = new XmRemoteFile();
        file.setFileName(f.getFileName());
        file.setFilePath(f.getFilePath());
        file.setStartTime(timePos);
        file.setEndTime(f.getEndTime());
        file.setFileSize(f.getFileSize());
        return file;
    }

    /**
     * Timeline callbacks. A chosen file position switches to playback if the camera grants the
     * playback permission, and a return to live restarts live play.
     */
    private OnTimelineCtrlListener onTimelineCtrlListener = new OnTimelineCtrlListener() {
        @Override
        public void onPlayback(XmRemoteFile f, int pos) {
            XmRemoteFile file = getFileByPos(f, pos);
            if (xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraid)) {
                // stop() comes first because play() and live callbacks assume only one of the two
                // controllers is running.
                stop();
                // The offset is 0 because the requested position is already folded into the file's
                // start time by getFileByPos.
                realPlayback(file, 0);
            } else {
                ToastUtil.toastShort(PlayActivity.this, "不支持回放功能！");
                // This clears the self-repeating UPDATE_TIMELINE loop on mHander.
                mHander.removeMessages(Handler_key.UPDATE_TIMELINE.ordinal());
                // After 2000 ms the timeline is recentred on the current time and put back in
                // realplay state. The live stream is not stopped in this branch.
                mHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTimelineFrag.setTimelineCenterTimeToCur();
                        mTimelineFrag.onEnterRealplay();
                    }
                }, 2000);
            }
        }

        // stop() must come first, since play() returns at once while either controller is still
        // playing.
        @Override
        public void onRealplay() {
            stop();
            play();
        }
    };

    /**
     * Three-slot ring buffers filled by onStreamRate. mCurRateIndex is the next slot to write and
     * mTotalRateCount the number of samples since the last clear.
     */
    private long[] mVideoRateCache = new long[3];
    private long[] mAudioRateCache = new long[3];
    private int mTotalRateCount = 0;
    private int mCurRateIndex = 0;
    private XmTimeLineFragment mTimelineFrag;

    @SuppressLint("HandlerLeak")
    Handler mHander = new Handler() {
        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case DISMISS_DIALOG:
                    DialogUtils.dismissDialog(pDialog);
                    break;
                case SHOW_DIALOG:
                    DialogUtils.showDialog(PlayActivity.this, pDialog);
                    break;
                case RATE_DETAIL_CLEAR:
                    mStreamRateText.setText("0KB/s");
                    mAudioStreamRateText.setText("0KB/s");
                    break;
                case RATE_DETAIL:
                    // obj is the Integer from onCallBackLength, already divided by 8 there.
                    mStreamRateText.setText(String.format(msg.obj + "KB/s"));
                    break;
                case TOAST:
                    // Re-enables the capture button that capture() disabled before its request.
                    iv_capture.setEnabled(true);
                    ToastUtils.showShort(PlayActivity.this, (String) msg.obj);
                    break;
                case RECORD_RESULT:
                    // Runs after both successful and failed stops, so the record button is always
                    // re-enabled and its icon reset. Only the toast text differs.
                    iv_record.setEnabled(true);
                    ToastUtils.showShort(PlayActivity.this, (String) msg.obj);
                    iv_record.setImageResource(R.drawable.icon_record_set);
                    break;
                case UPDATE_MODE:
                    // Any mode other than HD or fluency, including ModeAdapter, shows the auto
                    // icon.
                    currentMode = (XmStreamMode) msg.obj;
                    if (currentMode == XmStreamMode.ModeHd) {
                        iv_mode.setImageResource(R.drawable.fluency_hd);
                    } else if (currentMode == XmStreamMode.ModeFluency) {
                        iv_mode.setImageResource(R.drawable.fluency_sd);
                    } else {
                        iv_mode.setImageResource(R.drawable.fluency_a);
                    }
                    break;
                case SECURITY_EVENT:
                    // arg1 is the event type, arg2 the source (1 for live, 2 for playback), and
                    // obj the controller that raised the event. Events that arrive while a dialog
                    // is showing are ignored.
                    if (isShowing) return;
                    // Event type 4 also shows a wrong-password toast before asking again. Type 3
                    // asks without the toast.
                    if (msg.arg1 == 4) {
                        ToastUtils.showShort(PlayActivity.this, R.string.kr_login_failed_pwd_error);
                    }
                    final INordaRenCtrl ctrl = (INordaRenCtrl) msg.obj;
                    pwdDialog = DialogUtils.getEditNumDialog(PlayActivity.this, getString(R.string.kr_device_security), getString(R.string.pw_settings_encrypt_custom_tip3), -1,
                            new DialogUtils.Did() {
                                @Override
                                public void didConfirm(String password) {
                                    isShowing = false;
                                    // The password goes back to the controller that raised the
                                    // event. Cancelling closes the whole activity instead.
                                    ctrl.setSecurityPsw(password);
                                }

                                @Override
                                public void didCancel() {
                                    finish();
                                }
                            }, 18
                    );
                    pwdDialog.show();
                    isShowing = true;
                    break;
                case UPDATE_TIMELINE:
                    mTimelineFrag.setTimelineCenterTimeToCur();
                    // Once started, this message reposts itself every 60000 ms until it is removed
                    // (a refused playback) or the handler queue is cleared.
                    mHander.sendEmptyMessageDelayed(Handler_key.UPDATE_TIMELINE.ordinal(), 60000);
                    break;
                case PLAY_SUCCESS:
                    // Every live start begins with audio off and shows the auto quality icon. The
                    // talk and quality rows become visible, and the tracking icon too when the
                    // feature exists.
                    closeAudio(realplayCameraCtrl);
                    ll_speaker.setVisibility(View.VISIBLE);
                    ll_mode.setVisibility(View.VISIBLE);
                    iv_mode.setImageResource(R.drawable.fluency_a);
                    if (isTrackingAble){
                        iv_tracking.setVisibility(View.VISIBLE);
                    }
                    break;
                case PLAYBACK_SUCCESS:
                    // Playback reports success here, so its loading dialog is closed here; live
                    // closes it from the stream detail callback. Talk, quality and tracking
                    // controls are hidden because they are used only in live.
                    closeLoadingDialog();
                    iv_voice.setImageResource(R.drawable.soundopen);
                    ll_speaker.setVisibility(View.GONE);
                    ll_mode.setVisibility(View.GONE);
                    if (iv_tracking.isShown()) {
                        iv_tracking.setVisibility(View.GONE);
                    }
                    break;
                case TRACKING_OPEN:
                    // A Boolean true in obj marks a user-initiated change and shows a toast. The
                    // false sent by the initial query updates the icon silently.
                    trackingState = 1;
                    iv_tracking.setImageResource(R.drawable.trackingopen);
                    if (null != msg.obj && msg.obj instanceof Boolean) {
                        if ((boolean) msg.obj) {
                            ToastUtils.showShort(getApplicationContext(), R.string.n65_tracking_enabled);
                        }
                    }
                    break;
                case TRACKING_CLOSE:
                    trackingState = 0;
                    iv_tracking.setImageResource(R.drawable.trackingclose);
                    if (null != msg.obj && msg.obj instanceof Boolean) {
                        if ((boolean) msg.obj) {
                            ToastUtils.showShort(getApplicationContext(), R.string.n65_tracking_disabled);
                        }
                    }
                    break;
                case ERROR:
                    // Start errors for both live and playback only dismiss the loading dialog; the
                    // details were already logged by the sender.
                    closeLoadingDialog();
                    break;
            }
        }
    };

    /**
     * Adds security listeners to both controllers, the playback cache-position listener and the
     * SDK logger. onDestroy removes each one.
     */
    private void regitserListener() {
        if (realplayCameraCtrl != null)
            realplayCameraCtrl.xmAddSecurityListener(realOnSecurityLis);
        if (mPlaybackCtrl != null) {
            mPlaybackCtrl.xmAddSecurityListener(backOnSecurityLis);
            mPlaybackCtrl.xmSetPlaybackCachePosListener(this);
        }

        xmSystem.xmGetLoggerConfiger().registerOnLogListener(printLogger);
    }

    /**
     * Starts live video into glView and shows the loading dialog. The nKPS value from the start
     * callback is kept as playId and passed to xmStop later.
     */
    private void play() {
        // 实况播放时确认当前非实况播放和录像回放播放
        if (realplayCameraCtrl.isPlaying()) return;
        // Returning here keeps playback running; the timeline callbacks stop it first when
        // switching to live.
        if (mPlaybackCtrl.isPlaying()) return;

        showLoadingDialog();
        realplayCameraCtrl.xmStart(glView, cameraid, 0, new OnXmStartResultListener() {
            @Override
            public void onStartSuc(boolean bRecvStreamData, int recvBitRate, int nKPS) {
                playId = nKPS;
                showTV("播放成功!");
                Message.obtain(mHander, Handler_key.PLAY_SUCCESS.ordinal()).sendToTarget();
            }

            @Override
            public void onStartErr(XmErrInfo xmErrInfo) {
                Log.e("onStartErr", "" + (xmErrInfo.errCode + xmErrInfo.errId));
                showTV("errId:" + xmErrInfo.errId + ",errCode:" + xmErrInfo.errCode + ",errdiscribe:" + xmErrInfo.discribe);
                Message.obtain(mHander, Handler_key.ERROR.ordinal()).sendToTarget();
            }
        });
    }

    /**
     * Stops whichever controller is playing, using the ids saved at start, then resets the rate
     * averages and the video rate label. It is safe to call when neither is playing.
     */
    private void stop() {
        if (realplayCameraCtrl.isPlaying()) {
            realplayCameraCtrl.xmStop(playId);
            showTV("停止播放！");
        }
        if (mPlaybackCtrl.isPlaying()) {
            mPlaybackCtrl.xmStop(playBackId);
            showTV("停止回放！");
        }
        clearRateCache();
        mStreamRateText.setText("0KB/s");
    }

    @Override
    public void onDevOnlineChange(int cameraId, boolean devState) {
        Log.e("onDevOnlineChange", "cameraid:" + cameraId + "online:" + devState);
        if (cameraId == this.cameraid) {
            onlineState = devState;
        }
        if (devState) {
            showTV("设备在线!");
        } else {
            showTV("设备离线!");
        }

    }

    /**
     * Both caches share the same length, 3, so one loop clears both arrays.
     */
    public void clearRateCache() {
        for (int i = 0; i < mVideoRateCache.length; ++i) {
            mVideoRateCache[i] = 0L;
            mAudioRateCache[i] = 0L;
        }

        this.mTotalRateCount = 0;
        this.mCurRateIndex = 0;
    }

    /**
     * Stores one video and one audio sample in the ring buffers on the UI thread, so the indices
     * are never touched from two threads. The video average divides by the sample count until the
     * buffer fills, then by 3. Example: samples 30 and 60 give slots [30, 60, 0], a sum of 90 and
     * a divisor of 2, so 45.
     */
    public void onStreamRate(final long videoRate, final long audioRate) {
        this.mHander.post(new Runnable() {
            public void run() {
                mVideoRateCache[mCurRateIndex] = videoRate;
                mAudioRateCache[mCurRateIndex] = audioRate;
                ++mCurRateIndex;
                ++mTotalRateCount;
                long vRate2 = 0L;
                long aRate = 0L;
                int indexCount = mVideoRateCache.length;
                long[] rates = mVideoRateCache;
                int videoRate2 = rates.length;

                for (int j = 0; j < videoRate2; ++j) {
                    long v = rates[j];
                    vRate2 += v;
                }

                rates = mAudioRateCache;
                videoRate2 = rates.length;

                for (int k = 0; k < videoRate2; ++k) {
                    long a = rates[k];
                    aRate = a;
                }

                long rateDivisor = 0L;
                if (mTotalRateCount <= mVideoRateCache.length) {
                    rateDivisor = (long) mTotalRateCount;
                } else {
                    rateDivisor = (long) indexCount;
                }

                vRate2 /= rateDivisor;
                aRate /= rateDivisor;
                // Wraps the write index after slot 2, so the fourth sample overwrites the oldest
                // one.
                if (mCurRateIndex >= mVideoRateCache.length) {
                    mCurRateIndex = 0;
                }

            }
        });
    }

    /**
     * Writes only to the log at error level with tag "N65"; no view shows the message.
     */
    private void showTV(String msg) {
        LogUtils.e("N65", msg);
    }

    /**
     * Stops any current playback, then starts the given file at startPos. The id returned on
     * success becomes playBackId for later stops, and both outcomes are reported through mHander.
     */
    private void realPlayback(XmRemoteFile fileInfo, int startPos) {
        if (mPlaybackCtrl.isPlaying()) {
            mPlaybackCtrl.xmStop(playBackId);
        }
        mPlaybackCtrl.xmStartPlayback(glView, cameraid, fileInfo,
                startPos, new OnXmListener<Integer>() {

                    @Override
                    public void onSuc(Integer msgvalue) {
                        showTV("回放成功！");
                        playBackId = msgvalue;
                        Message.obtain(mHander, Handler_key.PLAYBACK_SUCCESS.ordinal()).sendToTarget();
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        showTV("回放失败！");
                        Message.obtain(mHander, Handler_key.ERROR.ordinal()).sendToTarget();
                    }
                });
    }

    /**
     * 显示加载进度条
     */
    private void showLoadingDialog() {
        // Any dialog already showing is dismissed first, so repeated calls leave only the newest
        // one on screen.
        closeLoadingDialog();
        dialog=new ProgressDialog(PlayActivity.this);
        dialog.setMessage(getString(R.string.kr_loading_data));
        dialog.show();
    }

    /**
     * The reference is kept after dismissal, and dismissing an already closed dialog is harmless,
     * so this may run several times.
     */
    private void closeLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Audio, capture and record act on live when it is playing, otherwise on playback; when
        // neither plays, nothing happens.
        switch (v.getId()) {
            case R.id.iv_voice:
                if (realplayCameraCtrl.isPlaying()) {
                    if (realplayCameraCtrl.isPlayAudioOpen()) {
                        closeAudio(realplayCameraCtrl);
                    } else {
                        openAudio(realplayCameraCtrl);
                    }
                } else if (mPlaybackCtrl.isPlaying()) {
                    if (mPlaybackCtrl.isPlayAudioOpen()) {
                        closeAudio(mPlaybackCtrl);
                    } else {
                        openAudio(mPlaybackCtrl);
                    }
                }
                break;
            case R.id.iv_capture:
                if (realplayCameraCtrl.isPlaying()) {
                    capture(realplayCameraCtrl);
                } else if (mPlaybackCtrl.isPlaying()) {
                    capture(mPlaybackCtrl);
                }
                break;
            case R.id.iv_switch:
                if (realplayCameraCtrl.isPlaying() || mPlaybackCtrl.isPlaying()) {
                    glView.switchMode();
                }
                break;
            case R.id.iv_tracking:
                // Asks the device for the opposite of trackingState. The icon changes only after
                // the device confirms, and a failure leaves it unchanged.
                final XmTrackState state = new XmTrackState();
                if (trackingState == 1) {
                    state.setState(0);
                } else {
                    state.setState(1);
                }
                final int state2 = state.getState();
                xmInfoManager.xmSetTrackState(new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {

                    }

                    @Override
                    public void onSuc() {
                        if (state2 == 1) {
                            Message.obtain(mHander, Handler_key.TRACKING_OPEN.ordinal(), true).sendToTarget();
                        } else {
                            Message.obtain(mHander, Handler_key.TRACKING_CLOSE.ordinal(), true).sendToTarget();
                        }
                    }
                }, state);
                break;
            case R.id.iv_record:
                // Recording needs both storage permissions; otherwise only a toast is shown.
                if (HiTools.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && HiTools.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (realplayCameraCtrl.isPlaying()) {
                        if (!realplayCameraCtrl.isRecording()) {
                            startRecord(realplayCameraCtrl);
                        } else {
                            stopRecord(realplayCameraCtrl);
                        }
                    } else if (mPlaybackCtrl.isPlaying()) {
                        if (!mPlaybackCtrl.isRecording()) {
                            startRecord(mPlaybackCtrl);
                        } else {
                            stopRecord(mPlaybackCtrl);
                        }
                    }
                } else {
                    ToastUtils.showShort(this, getString(R.string.tips_no_permission));
                }
                break;
            case R.id.iv_mode:
                // Stream quality applies to live only, so the popup opens only while live is
                // playing.
                if (!realplayCameraCtrl.isPlaying()) return;
                showModePopupWindow(iv_mode);
                break;
            case R.id.iv_full_screen:
                // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT and Configuration.ORIENTATION_PORTRAIT
                // are both 1, so this test matches a portrait configuration and the tap flips to
                // the other orientation.
                if (getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mutes the given player and shows the closed-sound icon. openAudio below does the reverse.
     */
    private void closeAudio(IXmPlayerCtrl ctrl) {
        ctrl.closePlayAudio();
        iv_voice.setImageResource(R.drawable.soundclose);
    }

    private void openAudio(IXmPlayerCtrl ctrl) {
        ctrl.openPlayAudio();
        iv_voice.setImageResource(R.drawable.soundopen);
    }

    /**
     * Disables the capture button until the TOAST message for either outcome re-enables it, which
     * blocks overlapping captures.
     */
    private void capture(INordaRenCaptureCtrl ctrl) {
        iv_capture.setEnabled(false);
        ctrl.xmCapture(FileUtil
                        .getCaptureFileDir(mac),
                FileUtil.getCaptureFileName(),
                new OnXmListener<String>() {

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        LogUtils.w("PW_SDK",
                                "RealPlayActivity Capture Error: xmErrInfo = "
                                        + xmErrInfo);
                        Message.obtain(
                                mHander,
                                Handler_key.TOAST.ordinal(),
                                getString(R.string.kr_capture_failed))
                                .sendToTarget();
                    }

                    @Override
                    public void onSuc(String s) {
                        LogUtils.i("PW_SDK",
                                "RealPlayActivity Capture OK: Path = " + s);
                        Message.obtain(
                                mHander,
                                Handler_key.TOAST.ordinal(),
                                getString(R.string.kr_capture_succ))
                                .sendToTarget();
                    }
                });
    }

    /**
     * xmRecord reports synchronously whether recording started. On success the button is locked
     * for 3000 ms so a quick second tap cannot stop the recording at once.
     */
    private void startRecord(INordaRenRecordCtrl ctrl) {
        if (ctrl.xmRecord(FileUtil.getRecordFileDir(mac),
                FileUtil.getRecordFileName())) {
            iv_record.setEnabled(false);
            mHander.postDelayed(new Runnable() {

                @Override
                public void run() {
                    iv_record.setEnabled(true);

                }
            }, 3000);
            ToastUtils.showShort(this,getString(R.string.kr_record_start));
            iv_record.setImageResource(R.drawable.icon_recording_set);
        } else {
            ToastUtils.showShort(this,getString(R.string.kr_record_failed));
        }
    }

    /**
     * Disables the record button until the RECORD_RESULT message re-enables it. When the
     * controller is not recording, nothing changes.
     */
    private void stopRecord(INordaRenRecordCtrl ctrl) {
        if (ctrl.isRecording()) {
            iv_record.setEnabled(false);
            ctrl.xmStopRecord(new OnXmListener<String>() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    LogUtils.w("PW_SDK",
                            "RealPlayActivity stop Record Error: xmErrInfo = " + xmErrInfo);
                    Message.obtain(mHander, Handler_key.RECORD_RESULT.ordinal(), getString(R.string.kr_record_failed)).sendToTarget();
                }

                @Override
                public void onSuc(String s) {
                    LogUtils.i("PW_SDK",
                            "RealPlayActivity stop Record OK; Path = " + s);
                    Message.obtain(mHander, Handler_key.RECORD_RESULT.ordinal(), getString(R.string.kr_record_succ)).sendToTarget();
                }
            });
        }
    }

    /**
     * Opens the quality popup 8 dp left of and 70 dp above the icon's top-left corner on screen.
     * The button matching currentMode is preselected, and none is when currentMode is still null.
     * Each button dismisses the popup, ends any live recording and requests its mode.
     */
    private void showModePopupWindow(final ImageView view) {
        View popupView = getLayoutInflater().inflate(R.layout.popview_resolution_ratio, null, false);
        mPopupWindow = new PopupWindow(popupView);
        ColorDrawable dw = new ColorDrawable(0);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        int poff = HiTools.dip2px(this, 8);
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        int voff = HiTools.dip2px(this, 70);
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, pos[0] - poff, pos[1] - voff);

        final Button ratio_high = (Button) popupView.findViewById(R.id.ratio_high);
        final Button ratio_fluent = (Button) popupView.findViewById(R.id.ratio_fluent);
        final Button ratio_auto = (Button) popupView.findViewById(R.id.ratio_auto);
        ratio_auto.setVisibility(View.VISIBLE);
        if (currentMode == XmStreamMode.ModeFluency) {
            ratio_fluent.setSelected(true);
            ratio_high.setSelected(false);
            ratio_auto.setSelected(false);
        } else if (currentMode == XmStreamMode.ModeHd) {
            ratio_fluent.setSelected(false);
            ratio_high.setSelected(true);
            ratio_auto.setSelected(false);
        } else if (currentMode == XmStreamMode.ModeAdapter) {
            ratio_fluent.setSelected(false);
            ratio_high.setSelected(false);
            ratio_auto.setSelected(true);
        }

        ratio_high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                stopRecording();
                ratio_high.setSelected(true);
                ratio_fluent.setSelected(false);
                ratio_auto.setSelected(false);
                switchStreamMode(XmStreamMode.ModeHd);
            }
        });
        ratio_fluent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                stopRecording();
                ratio_fluent.setSelected(true);
                ratio_high.setSelected(false);
                ratio_auto.setSelected(false);
                switchStreamMode(XmStreamMode.ModeFluency);
            }
        });
        ratio_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                stopRecording();
                ratio_fluent.setSelected(false);
                ratio_high.setSelected(false);
                ratio_auto.setSelected(true);
                switchStreamMode(XmStreamMode.ModeAdapter);
            }
        });
    }

    /**
     * Only the live controller is checked, since quality switching is offered only during live.
     */
    private void stopRecording() {
        if (realplayCameraCtrl.isRecording()) {
            stopRecord(realplayCameraCtrl);
        }
    }

    /**
     * Requests a stream mode from the live controller. UPDATE_MODE is sent only when the confirmed
     * mode differs from currentMode when the callback runs, and failures are only logged.
     */
    private void switchStreamMode(final XmStreamMode type) {
        realplayCameraCtrl.xmSwitchStream(type, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                LogUtils.i("PW_SDK", "RealPlayActivity Switch Stream OK");
                if (currentMode != type) {
                    Message.obtain(mHander, Handler_key.UPDATE_MODE.ordinal(), type).sendToTarget();
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK",
                        "RealPlayActivity Switch Stream Error: xmErrInfo = "
                                + xmErrInfo);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT != getResources().getConfiguration().orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onPlaybackPos(final int pos) {

        mHander.post(new Runnable() {

            @Override
            public void run() {

                if (pos < 0) {
                    dismissProgressPop();
                } else {
                    showProgressPop(pos);
                }
            }
        });
    }

    /**
     * Clearing the field makes the next showProgressPop build and show a new popup.
     */
    private void dismissProgressPop() {
        if (null != pop_progress) {
            pop_progress.dismiss();
        }
        pop_progress = null;
    }

    /**
     * The popup is built and shown only when none exists. Later calls just update the label, for
     * example 42 becomes "42%".
     */
    private void showProgressPop(int progress) {
        if (null == pop_progress) {
            View ll = LayoutInflater.from(this).inflate(R.layout.pop_progress, null);
            tv = (TextView) ll.findViewById(R.id.tv_pos);
            pop_progress = new PopupWindow(ll, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            pop_progress.setFocusable(false);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            pop_progress.setBackgroundDrawable(dw);
            pop_progress.setOutsideTouchable(true);
            pop_progress.setAnimationStyle(R.style.mypopwindow_anim_style);
            // Placed at the centre of the video area, offset 150 pixels upward.
            pop_progress.showAtLocation(playContent, Gravity.CENTER, 0, -150);
            pop_progress.setOutsideTouchable(false);

        }
        tv.setText(progress + "%");

    }

    /**
     * Live security events are tagged with source 1. backOnSecurityLis below tags playback events
     * with source 2.
     */
    private OnSecurityListener realOnSecurityLis = new OnSecurityListener() {
        @Override
        public void onSecurityNotify(XmSecurityEvent xmSecurityEvent) {
            doSecurityEvent(realplayCameraCtrl, xmSecurityEvent, 1);
        }
    };

    private OnSecurityListener backOnSecurityLis = new OnSecurityListener() {
        @Override
        public void onSecurityNotify(XmSecurityEvent xmSecurityEvent) {
            doSecurityEvent(mPlaybackCtrl, xmSecurityEvent, 2);
        }
    };

    /**
     * Event type 2 gives the controller the owner account when one was passed in. Types 3 and 4
     * are sent to mHander so the password dialog is built on the UI thread. Any other type is
     * ignored.
     */
    private void doSecurityEvent(INordaRenCtrl ctrl, XmSecurityEvent e, int source) {
        switch (e.getmEventType()) {
            case 2: {
                if (!TextUtils.isEmpty(owner)) {
                    ctrl.setOwnerAccount(cameraid, owner);
                }
                break;
            }
            case 3:
            case 4: {
                Message.obtain(mHander, Handler_key.SECURITY_EVENT.ordinal(), e.getmEventType(), source, ctrl).sendToTarget();
                break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    @Override
    protected void onDestroy() {
        stop();
        xmSystem.xmGetSysEventDistributor().unregisterOnDevOnlineStateListener(this);
        xmSystem.xmGetSysEventDistributor().unregisterOnFrameDateLengthListener(this);
        xmSystem.xmGetLoggerConfiger().unregisterOnLogListener(printLogger);
        if (realplayCameraCtrl != null) {
            realplayCameraCtrl.xmRemoveSecurityListener(realOnSecurityLis);
            realplayCameraCtrl.setOnGetDetailStreamListener(null);
        }
        if (mPlaybackCtrl != null) {
            mPlaybackCtrl.xmSetPlaybackCachePosListener(null);
            mPlaybackCtrl.xmRemoveSecurityListener(backOnSecurityLis);
        }
        closeLoadingDialog();
        mHander.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together under request code 1 when write access is
     * missing.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Checks only write access and requests both storage permissions when it is not granted. Any
     * exception is printed and swallowed, so the caller carries on.
     */
    public static void verifyStoragePermissions(Activity activity) {
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            title.setVisibility(View.GONE);
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            playContent.setLayoutParams(lparams);
            iv_full_screen.setImageResource(R.drawable.icon_half);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            title.setVisibility(View.VISIBLE);
            initPlayContentView();
            iv_full_screen.setImageResource(R.drawable.icon_full);
        }
    }

    /**
     * Time of the last forwarded frame-length sample, used to throttle rate updates.
     */
    private long oldTime;

    @Override
    public void onCallBackLength(int length) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - oldTime > 500) {
            oldTime = nowTime;
            Message.obtain(mHander, Handler_key.RATE_DETAIL.ordinal(), new Integer(length / 8)).sendToTarget();
        }
    }

    /**
     * Model string from the "type" extra, compared in initViews to decide whether the view-mode
     * switch is shown.
     */
    private String type;

    // 效果处理
    private void effectSwitch() {
    }

}
