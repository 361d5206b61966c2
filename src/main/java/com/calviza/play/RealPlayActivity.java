/*
 * Runs live viewing of one camera and playback of its recordings in a single GL view, with a
 * timeline fragment used to move between the two. onCreate reads the camera extras, then registers
 * this activity on the realplay and playback controllers, builds the views and timeline, and
 * starts live play. Callbacks from the camera controllers are turned into Handler messages keyed
 * by Handler_key ordinals, so all view updates happen inside handleMessage. Live play and playback
 * are never started side by side: startPlay stops any playback first, and realPlayback stops both
 * before it starts. The play ids, the three-sample rate ring buffer and currentMode are shared
 * between the callbacks and the handler, and onDestroy stops both streams, unregisters the
 * listeners and empties the handler queue.
 */
package com.calviza.play;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrevia.R;
import com.calviza.util.FileUtil;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.HiToast;
import com.elnodor.base.HiTools;
import com.elnodor.base.TitleView;
import com.elnodor.bean.HiDataValue;
import com.elnodor.bean.MyCamera;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.INordaRenCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnStreamModeChangeListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.core.view.decoderView.XmGlView;

import java.util.Date;

/**
 * Passes itself to registListener as the online-state, stream-rate and detail-stream listener, and
 * to the views as their click listener.
 */
public class RealPlayActivity extends BaseActivity implements XmSysEvent.OnXmDevOnlineStateChangeListener,
        OnStreamRateListener, OnStreamModeChangeListener, OnGetDetailStreamListener, OnXmRecordEventListener, XmSysEvent.OnXmPlayDisconnectListener, View.OnClickListener, XmSysDataDef.XmPlaybackPosCallback {

    /**
     * Ring buffers holding the three latest video and audio rates from onStreamRate; RATE_DETAIL
     * averages them, so the labels are smoothed over up to three samples.
     */
    private long[] mVideoRateCache = new long[3];
    private long[] mAudioRateCache = new long[3];
    /**
     * Number of samples since the last clearRateCache. It only matters while the buffer is
     * filling, letting the average divide by fewer than three; after that the divisor stays at
     * three.
     */
    private int mTotalRateCount = 0;
    /**
     * The slot RATE_DETAIL writes next. It wraps from 2 back to 0 and is reset together with the
     * buffers.
     */
    private int mCurRateIndex = 0;

    private TextView mStreamRateText;
    private TextView mAudioStreamRateText;
    private View iv_switch;
    private ImageView iv_mode;
    private ImageView iv_voice;
    private ImageView iv_capture;
    private ImageView iv_record;
    /**
     * cameraId, mac, owner and type are read from the launching Intent in onCreate; cameraId falls
     * back to 0 when its extra is absent.
     */
    private int cameraId;
    private String mac;
    protected IXmSystem xmSystem;
    private IXmRealplayCameraCtrl realplayCameraCtrl;
    private IXmPlaybackCameraCtrl mPlaybackCtrl;
    /**
     * Id handed over by the realplay start callback; stopPlay and realPlayback give it to xmStop,
     * so it must belong to the session that is running.
     */
    private int playId;
    private PopupWindow mPopupWindow;
    private IXmTalkManager mIXmTalkManager;
    private String filePath;
    private XmGlView glView;
    private Dialog pwdDialog;
    /**
     * Armed after the first startPlay and cleared by the first status-0 detail-stream callback, so
     * getThumbPic runs at most once per activity.
     */
    private boolean isFirst;
    private String owner;
    private String type;
    /**
     * Time of the last accepted talk press, used for a one-second debounce.
     */
    private long oldClickTime;
    private XmTimeLineFragment timelineFrag;
    /**
     * Id from the playback start callback; startPlay, stopPlay and realPlayback pass it to the
     * playback controller's xmStop.
     */
    private int playBackId;
    /**
     * Last stream mode confirmed through UPDATE_MODE. It is null until the first update; while
     * null, the mode popup selects no button.
     */
    private XmStreamMode currentMode;
    /**
     * True while the password dialog is showing, so further SECURITY_EVENT messages are dropped
     * instead of stacking dialogs. Only didConfirm clears it, and didCancel finishes the activity.
     */
    private boolean isShowing = false;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        public void handleMessage(Message msg) {
            // msg.what is decoded by enum ordinal, so every sender must use
            // Handler_key.X.ordinal(). Runnables given to post or postDelayed run through their
            // own callback and never reach this switch.
            Handler_key what = Handler_key.values()[msg.what];
            switch (what) {
                case TOAST:
                    // Re-enables the capture button that capture() disabled. Every TOAST does
                    // this, the offline and disconnect notices included.
                    iv_capture.setEnabled(true);
                    ToastUtils.showShort(RealPlayActivity.this, (String) msg.obj);
                    break;
                case RATE_DETAIL_CLEAR:
                    mStreamRateText.setText("0KB/s");
                    mAudioStreamRateText.setText("0KB/s");
                    break;
                case RATE_DETAIL:
                    Bundle bundle = (Bundle) msg.obj;
                    // Writes the new sample into the current slot before averaging. Slots not yet
                    // filled since clearRateCache hold zero and add nothing to the sum.
                    mVideoRateCache[mCurRateIndex] = bundle.getLong("videoRate");
                    mAudioRateCache[mCurRateIndex] = bundle.getLong("audioRate");
                    mCurRateIndex++;
                    mTotalRateCount++;
                    long num = 0;
                    long numAudio = 0;
                    for (int i = 0; i < mVideoRateCache.length; i++) {
                        num += mVideoRateCache[i];
                        numAudio += mAudioRateCache[i];
                    }
                    // Example: rates of 30 then 60 give 90/2 = 45. A third sample of 90 gives
                    // 180/3 = 60 and wraps the index. A fourth sample of 120 overwrites slot 0,
                    // giving (120+60+90)/3 = 90. The count was just incremented, so the divisor is
                    // at least 1.
                    long totalCount = mTotalRateCount > mVideoRateCache.length ? mVideoRateCache.length : mTotalRateCount;
                    long avg = num / totalCount;
                    long avgAudio = numAudio / totalCount;
                    // 重新从0开始
                    if (mCurRateIndex >= mVideoRateCache.length) {
                        mCurRateIndex = 0;
                    }
                    // Integer division truncates, so an average of 100/3 shows as 33KB/s.
                    mStreamRateText.setText(String.format("%dKB/s", avg));
                    mAudioStreamRateText.setText(String.format("%dKB/s", avgAudio));
                    break;
                case SECURITY_EVENT:
                    if (isShowing) {
                        return;
                    }
                    // arg1 carries the event type from doSecurityEvent. Type 4 also shows the
                    // login-failed toast before the dialog asks again.
                    if (msg.arg1 == 4) {
                        ToastUtils.showShort(RealPlayActivity.this, R.string.kr_login_failed_pwd_error);
                    }
                    // obj is the controller that raised the event, realplay or playback, so the
                    // password goes back to that same controller.
                    final INordaRenCtrl ctrl = (INordaRenCtrl) msg.obj;
                    pwdDialog = DialogUtils.getEditNumDialog(RealPlayActivity.this, getString(R.string.kr_device_security),
                            getString(R.string.pw_settings_encrypt_custom_tip3), -1, new DialogUtils.Did() {
                                @Override
                                public void didConfirm(String psw) {
                                    isShowing = false;
                                    // isShowing is cleared before the password is passed on, so if
                                    // it is rejected a later event can open the dialog again.
                                    ctrl.setSecurityPsw(psw);
                                }

                                @Override
                                public void didCancel() {
                                    // Cancelling leaves the screen; onDestroy then stops any
                                    // stream and unregisters the listeners.
                                    finish();
                                }
                            }, 18);
                    pwdDialog.show();
                    isShowing = true;
                    break;
                case UPDATE_MODE:
                    // currentMode is written only here. switchStreamMode and onStreamModeChange
                    // compare against it before posting, and any mode other than HD or fluency
                    // gets the third icon.
                    currentMode = (XmStreamMode) msg.obj;
                    if (currentMode == XmStreamMode.ModeHd) {
                        iv_mode.setImageResource(R.drawable.fluency_hd);
                    } else if (currentMode == XmStreamMode.ModeFluency) {
                        iv_mode.setImageResource(R.drawable.fluency_sd);
                    } else {
                        iv_mode.setImageResource(R.drawable.fluency_a);
                    }
                    break;
                case RECORD_RESULT:
                    // Runs after either stopRecord outcome. It undoes the disable from stopRecord
                    // and puts back the idle record icon.
                    iv_record.setEnabled(true);
                    ToastUtils.showShort(RealPlayActivity.this, (String) msg.obj);
                    iv_record.setImageResource(R.drawable.icon_record_set);
                    break;
                case SHOW_DIALOG:
                    // pDialog is created at the end of initViews. SHOW_DIALOG and DISMISS_DIALOG
                    // bracket each live or playback start.
                    DialogUtils.showDialog(RealPlayActivity.this, pDialog);
                    break;
                case DISMISS_DIALOG:
                    DialogUtils.dismissDialog(pDialog);
                    break;
                case UPDATE_TIMELINE:
                    // Moves the timeline to the present so the live position keeps advancing while
                    // live play runs.
                    timelineFrag.setTimelineCenterTimeToCur();
                    // The timeline tick reschedules itself every minute until stopPlayAndInit, a
                    // granted or denied playback, or onDestroy removes it.
                    handler.sendEmptyMessageDelayed(Handler_key.UPDATE_TIMELINE.ordinal(), 60 * 1000);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Forwards realplay security events tagged 1; backOnSecurityLis does the same for playback
     * with tag 2. The tag travels in arg2 of SECURITY_EVENT.
     */
    private OnSecurityListener realOnSecurityLis = new OnSecurityListener() {
        @Override
        public void onSecurityNotify(XmSecurityEvent event) {
            doSecurityEvent(realplayCameraCtrl, event, 1);
        }
    };
    private OnSecurityListener backOnSecurityLis = new OnSecurityListener() {
        @Override
        public void onSecurityNotify(XmSecurityEvent event) {
            doSecurityEvent(mPlaybackCtrl, event, 2);
        }
    };
    /**
     * Set on the first status-0 detail stream received during live play and never reset, so the
     * automatic switch to HD happens once per activity.
     */
    private boolean haveGetFirstStream = false;
    /**
     * Receives the timeline's choices: picking live restarts realplay from scratch, and picking a
     * point in a recording checks permission and starts playback there.
     */
    private OnTimelineCtrlListener onTimelineCtrlListener = new OnTimelineCtrlListener() {

        @Override
        public void onRealplay() {
            // stopPlayAndInit also drops the timeline tick and zeroes the rate labels; startPlay
            // posts a new minute-aligned tick once it succeeds.
            stopPlayAndInit();
            startPlay();
        }

        @Override
        public void onPlayback(XmRemoteFile file, int pos) {
            // Turns the percentage position into a file whose start time is the chosen moment, so
            // realPlayback can start it at offset 0.
            XmRemoteFile xmRemoteFile = getFileByPos(file, pos);
            if (!XmSystem.getInstance().xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {//没有回放权限
                HiToast.showToast(RealPlayActivity.this, getString(R.string.pw_tips_no_permission));
                // Drops the pending timeline tick.
                handler.removeMessages(Handler_key.UPDATE_TIMELINE.ordinal());
                // Without permission the live stream is not stopped. After two seconds the
                // timeline is moved back to now and the fragment returns to live mode.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timelineFrag.setTimelineCenterTimeToCur();
                        timelineFrag.onEnterRealplay();
                    }
                }, 2000);
                return;
            }
            // Live play and any recording are stopped and the tick is cancelled before playback
            // starts, so the timeline is not pulled back to now during playback.
            stopPlay();
            handler.removeMessages(Handler_key.UPDATE_TIMELINE.ordinal());
            realPlayback(xmRemoteFile, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_realplay_pw);
        xmSystem = XmSystem.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            cameraId = intent.getIntExtra("CameraId", 0);
            mac = intent.getStringExtra("uid");
            owner = intent.getStringExtra("Owner");
            type = intent.getStringExtra("type");
        }
        // filePath depends on mac, and the talk manager fetched in registListener depends on
        // cameraId, so both must come after the Intent is read.
        filePath = FileUtil.getSaveFilePath(mac);
        // Listeners are registered before the first start so its callbacks have somewhere to
        // arrive. initViews must create glView and pDialog before startPlay uses them.
        registListener();
        initViews();
        startPlay();
        // Arms the one-time thumbnail capture in onGetDetailStream.
        isFirst = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        TitleView tvTop = (TitleView) findViewById(R.id.title_top);
        tvTop.setTitle(getResources().getString(R.string.camera));
        tvTop.setButton(0);
        tvTop.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {

            @Override
            public void OnNavigationButtonClick(int which) {
                finish();
            }
        });
        mStreamRateText = (TextView) findViewById(R.id.tv_main_streamrate);
        mAudioStreamRateText = (TextView) findViewById(R.id.tv_audio_main_streamrate);
        iv_voice = (ImageView) findViewById(R.id.iv_voice);
        iv_capture = (ImageView) findViewById(R.id.iv_capture);
        ImageView iv_spearker = (ImageView) findViewById(R.id.iv_spearker);
        iv_switch = findViewById(R.id.iv_switch);
        // The switch button is hidden when the type extra equals that literal model string, so
        // type must be non-null at this point.
        iv_switch.setVisibility(type.equals("KR-N65") ? View.GONE : View.VISIBLE);
        iv_record = (ImageView) findViewById(R.id.iv_record);
        iv_mode = (ImageView) findViewById(R.id.iv_mode);
        iv_voice.setOnClickListener(this);
        iv_capture.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
        iv_record.setOnClickListener(this);
        iv_mode.setOnClickListener(this);
        // Push-to-talk: talking starts on press and stops on release.
        iv_spearker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Talking needs both audio-record and storage permission; without them a
                        // toast is shown and the press is not consumed.
                        if (HiTools.checkPermission(RealPlayActivity.this, Manifest.permission.RECORD_AUDIO)
                                && HiTools.checkPermission(RealPlayActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // A press within one second of the last accepted one is ignored.
                            // ACTION_DOWN then goes unconsumed, so the rest of that gesture, its
                            // ACTION_UP included, is not delivered to this listener.
                            if (System.currentTimeMillis() - oldClickTime < 1000) {
                                break;
                            }
                            oldClickTime = System.currentTimeMillis();
                            startTalk();
                            iv_spearker.setBackgroundResource(R.drawable.bg_speaker_pressed);
                            // Consuming ACTION_DOWN is what lets this listener receive the
                            // matching ACTION_UP.
                            return true;
                        }
                        ToastUtils.showShort(RealPlayActivity.this, getString(R.string.tips_no_permission));
                        break;
                    case MotionEvent.ACTION_UP:
                        // stopTalk acts only while the talk is opening or open, so a release after
                        // a failed or refused start does nothing.
                        stopTalk();
                        iv_spearker.setBackgroundResource(R.drawable.bg_speaker);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        initXmGlView();
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.kr_loading_data));
    }

    private void initXmGlView() {
        // The GL view is created in code and added to the layout container below, so decoding has
        // a surface before startPlay.
        glView = new XmGlView(this, null);
        FrameLayout glViewParent = (FrameLayout) this.findViewById(R.id.glview);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The container is made a square as wide as the screen, for example 1080×1080 on a
        // 1080-pixel-wide display, and the GL view fills it.
        lp.width = dm.widthPixels;
        lp.height = dm.widthPixels;
        glViewParent.setLayoutParams(lp);

        glViewParent.addView(glView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();
        // The camera id and listener are set on the fragment before the transaction is committed,
        // so they are in place when it attaches.
        timelineFrag = new XmTimeLineFragment();
        tran.add(R.id.timeline_container, timelineFrag, "TimeLine");
        timelineFrag.setCurCameraId(cameraId);
        timelineFrag.setOnPlaybackListener(onTimelineCtrlListener);
        tran.commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Streams are stopped while the listeners are still attached. The queue is then emptied,
        // so the minute tick, the record re-enable and the permission runnable cannot reach views
        // after destruction.
        stopPlay();
        unRegistListener();
        handler.removeCallbacksAndMessages(null);
        if (null != mPopupWindow && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        DialogUtils.dismissDialog(pwdDialog);
        super.onDestroy();
    }

    private void registListener() {
        // Fetches the shared controllers from the XmSystem singleton. The talk manager is per
        // camera, so cameraId must already be read.
        mPlaybackCtrl = XmSystem.getInstance().xmGetPlaybackController();
        mIXmTalkManager = XmSystem.getInstance().xmGetTalkManager(cameraId);
        realplayCameraCtrl = XmSystem.getInstance().xmGetRealplayController();
        xmSystem = XmSystem.getInstance();
        xmSystem.xmGetSysEventDistributor().registerOnDevOnlineStateListener(this);
        realplayCameraCtrl = xmSystem.xmGetRealplayController();
        mPlaybackCtrl = xmSystem.xmGetPlaybackController();
        // Both controllers report rates here, so the labels follow whichever stream is running.
        realplayCameraCtrl.registerOnStreamRateListener(this);
        mPlaybackCtrl.registerOnStreamRateListener(this);
        realplayCameraCtrl.setOnGetDetailStreamListener(this);
        realplayCameraCtrl.xmAddSecurityListener(realOnSecurityLis);
        mPlaybackCtrl.xmAddSecurityListener(backOnSecurityLis);
    }

    private void unRegistListener() {
        // Mirrors registListener, detaching this activity by passing null or removing the same
        // listener instances that were added.
        xmSystem.xmGetSysEventDistributor().unregisterOnDevOnlineStateListener(this);
        if (null != realplayCameraCtrl) {
            realplayCameraCtrl.xmRemoveSecurityListener(realOnSecurityLis);
            realplayCameraCtrl.setOnGetDetailStreamListener(null);
            realplayCameraCtrl.registerOnStreamRateListener(null);
        }
        if (null != mPlaybackCtrl) {
            mPlaybackCtrl.xmSetPlaybackCachePosListener(null);
            mPlaybackCtrl.xmRemoveSecurityListener(backOnSecurityLis);
            mPlaybackCtrl.registerOnStreamRateListener(null);
        }
    }

    public void startPlay() {
        // Returns early if live play is already running, so repeated calls from reconnect or
        // online events do not open a second session. Playback is stopped first because both use
        // glView.
        if (realplayCameraCtrl.isPlaying()) {
            return;
        }
        if (mPlaybackCtrl.isPlaying()) {
            mPlaybackCtrl.xmStop(playBackId);
        }
        handler.sendEmptyMessage(Handler_key.SHOW_DIALOG.ordinal());
        realplayCameraCtrl.xmStart(glView, cameraId, 0, new OnXmStartResultListener() {

            @Override
            public void onStartSuc(final boolean DevNet, final int devId, final int realplayId) {
                // playId is kept for later xmStop calls.
                playId = realplayId;
                LogUtils.i("PW_SDK", "RealPlayActivity Start Play OK: isLocalNet = " + DevNet + "; cameraId = " + devId + "; playId = " + playId);
                Message.obtain(handler, Handler_key.DISMISS_DIALOG.ordinal()).sendToTarget();
                // Aligns the first timeline tick to the next whole minute: at 10:15:42 the delay
                // is 60 − 42 = 18 s, so it fires at 10:16:00 and then every 60 s.
                long delayMillis = 60 - (new Date().getSeconds());
                handler.sendEmptyMessageDelayed(Handler_key.UPDATE_TIMELINE.ordinal(), delayMillis * 1000);
            }

            @Override
            public void onStartErr(XmErrInfo xmErrInfo) {
                // A failed start only closes the loading dialog; a new attempt comes from the
                // timeline, an online event or a disconnect.
                LogUtils.w("PW_SDK", "RealPlayActivity Start Play Error: xmErrInfo = " + xmErrInfo);
                Message.obtain(handler, Handler_key.DISMISS_DIALOG.ordinal()).sendToTarget();
            }
        });
    }

    /**
     * Full reset used before a restart or when the device goes offline: stops the streams, cancels
     * the tick and posts a clear of the rate labels.
     */
    private void stopPlayAndInit() {
        stopPlay();
        handler.removeMessages(Handler_key.UPDATE_TIMELINE.ordinal());
        handler.sendEmptyMessage(Handler_key.RATE_DETAIL_CLEAR.ordinal());
    }

    private void stopPlay() {
        if (realplayCameraCtrl.isPlaying()) {
            realplayCameraCtrl.xmStop(playId);
        }
        // An active recording is finalized through stopRecord, whose result toast arrives later
        // via RECORD_RESULT.
        if (realplayCameraCtrl.isRecording()) {
            stopRecord();
        }
        if (mPlaybackCtrl.isPlaying()) {
            mPlaybackCtrl.xmStop(playBackId);
        }
        // Starts the next session with empty buffers, so its first average is not mixed with old
        // samples.
        clearRateCache();
    }

    private void capture() {
        // The button stays disabled until either callback posts TOAST, so captures cannot overlap.
        iv_capture.setEnabled(false);
        realplayCameraCtrl.xmCapture(FileUtil.getCaptureFileDir(mac), FileUtil.getCaptureFileName(), new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK", "RealPlayActivity Capture Error: xmErrInfo = " + xmErrInfo);
                Message.obtain(handler, Handler_key.TOAST.ordinal(), getString(R.string.kr_capture_failed)).sendToTarget();
            }

            @Override
            public void onSuc(String res) {
                LogUtils.i("PW_SDK", "RealPlayActivity Capture OK: Path = " + res);
                Message.obtain(handler, Handler_key.TOAST.ordinal(), getString(R.string.kr_capture_succ)).sendToTarget();
            }
        });
    }

    /**
     * The parameter type shadows the type field, so inside this method type is the requested mode.
     */
    private void switchStreamMode(final XmStreamMode type) {
        realplayCameraCtrl.xmSwitchStream(type, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK", "RealPlayActivity Switch Stream Error: xmErrInfo = " + xmErrInfo);
            }

            @Override
            public void onSuc() {
                LogUtils.i("PW_SDK", "RealPlayActivity Switch Stream OK");
                // UPDATE_MODE is posted only when the confirmed mode differs from the one last
                // shown.
                if (currentMode != type) {
                    Message.obtain(handler, Handler_key.UPDATE_MODE.ordinal(), type).sendToTarget();
                }
            }
        });
    }

    private void showModePopupWindow(ImageView iv_resolution) {
        View view = getLayoutInflater().inflate(R.layout.popview_resolution_ratio, null, false);
        mPopupWindow = new PopupWindow(view);
        // A transparent background together with outside-touchable and focusable lets a tap
        // outside the popup dismiss it.
        ColorDrawable dw = new ColorDrawable(0);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        final Button ratio_high = (Button) view.findViewById(R.id.ratio_high);
        final Button ratio_fluent = (Button) view.findViewById(R.id.ratio_fluent);
        final Button ratio_auto = (Button) view.findViewById(R.id.ratio_auto);
        ratio_auto.setVisibility(View.VISIBLE);
        // Places the popup 8 dp left of and 70 dp above the icon's on-screen position. NO_GRAVITY
        // makes these absolute screen coordinates.
        int x1 = HiTools.dip2px(this, 8);
        int[] arr = new int[2];
        iv_resolution.getLocationOnScreen(arr);
        int y1 = HiTools.dip2px(this, 70);
        mPopupWindow.showAtLocation(iv_resolution, Gravity.NO_GRAVITY,
                arr[0] - x1, arr[1] - y1);

        // Preselects the button for the last confirmed mode; a null currentMode leaves all three
        // unselected.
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
                // Any running recording is stopped before the switch. The buttons' selected state
                // changes at once, while the mode icon waits for confirmation through UPDATE_MODE.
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
     * Calls stopRecord only when recording; stopRecord repeats the same check itself.
     */
    private void stopRecording() {
        if (realplayCameraCtrl.isRecording()) {
            stopRecord();
        }
    }

    private void getThumbPic() {
        // Writes thumb.jpg and origin.jpg into the per-camera folder. origin.jpg is deleted on
        // both outcomes, so only the thumbnail is kept.
        realplayCameraCtrl.xmThumbnail(filePath, "thumb.jpg", "origin.jpg", new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK", "RealPlayActivity Get ThumbPic Error: xmErrInfo = " + xmErrInfo);
                FileUtil.deleteFile(filePath + "/origin.jpg");
            }

            @Override
            public void onSuc(String path) {
                LogUtils.i("PW_SDK", "RealPlayActivity Get ThumbPic OK; Path = " + path);
                FileUtil.deleteFile(filePath + "/origin.jpg");
                // On success the snapshot of the camera in HiDataValue.CameraList whose uid
                // matches mac is refreshed and camera_init_end is broadcast; nothing is broadcast
                // when no camera matches.
                MyCamera m = findCamera(mac);
                if (m != null) {
                    m.snapshot = FileUtil.getThumbBitmap(mac);
                    sendBroadcast(new Intent("camera_init_end"));
                }
            }
        });
    }

    private void startRecord() {
        // xmRecord reports its outcome synchronously. After a successful start the button is
        // locked for three seconds, so a second tap cannot reach stopRecord within that window.
        boolean recordSuccess = realplayCameraCtrl.xmRecord(FileUtil.getRecordFileDir(mac), FileUtil.getRecordFileName());
        if (recordSuccess) {
            iv_record.setEnabled(false);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    iv_record.setEnabled(true);
                }
            }, 3000);
            ToastUtils.showShort(RealPlayActivity.this, getString(R.string.kr_record_start));
            iv_record.setImageResource(R.drawable.icon_recording_set);
        } else {
            ToastUtils.showShort(RealPlayActivity.this, getString(R.string.kr_record_failed));
        }
    }

    private void stopRecord() {
        // The button stays disabled until RECORD_RESULT arrives from either callback, so a second
        // stop cannot be issued while one is pending.
        if (realplayCameraCtrl.isRecording()) {
            iv_record.setEnabled(false);
            realplayCameraCtrl.xmStopRecord(new OnXmListener<String>() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    LogUtils.w("PW_SDK", "RealPlayActivity Stop Record Error: xmErrInfo = " + xmErrInfo);
                    Message.obtain(handler, Handler_key.RECORD_RESULT.ordinal(), getString(R.string.kr_record_failed)).sendToTarget();
                }

                @Override
                public void onSuc(String res) {
                    LogUtils.i("PW_SDK", "RealPlayActivity Stop Record OK; Path = " + res);
                    Message.obtain(handler, Handler_key.RECORD_RESULT.ordinal(), getString(R.string.kr_record_succ)).sendToTarget();
                }
            });
        }
    }

    private void closeAudio() {
        realplayCameraCtrl.closePlayAudio();
    }

    private void openAudio() {
        realplayCameraCtrl.openPlayAudio();
    }

    private void startTalk() {
        // A talk is begun only from the NoOpen state, and presses in any other state are ignored.
        // Results are only logged, and volume changes are not acted on.
        IXmTalkManager.TalkState state = mIXmTalkManager.getCurState();
        if (state == IXmTalkManager.TalkState.NoOpen) {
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

            }, new OnXmTalkVolumListener() {
                @Override
                public void onVolumeChange(int volume) {

                }
            });
        }
    }

    private void stopTalk() {
        // Ending is requested only while the talk is opening or open; in any other state a release
        // changes nothing.
        IXmTalkManager.TalkState state = mIXmTalkManager.getCurState();
        if (state == IXmTalkManager.TalkState.Opening || state == IXmTalkManager.TalkState.Opened) {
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
                    LogUtils.w("PW_SDK", "RealPlayActivity Close Talk Error: xmErrInfo = " + xmErrInfo);
                }
            });
        }
    }

    @Override
    public void onRecordFormatChange() {
        stopRecord();
    }

    @Override
    public void onDevOnlineChange(int devId, boolean isOnline) {
        // Events for other devices are ignored. Going offline does a full reset with a toast, and
        // coming back online calls startPlay, which does nothing if live play is already running.
        if (devId == cameraId) {
            if (!isOnline) {
                Message.obtain(handler, Handler_key.TOAST.ordinal(), getString(R.string.kr_device_offline)).sendToTarget();
                stopPlayAndInit();
            } else {
                startPlay();
            }
        }
    }

    @Override
    public void onStreamRate(long vKbpsRate, long aKbpsRate) {
        // Packs both rates under the keys RATE_DETAIL reads; the averaging happens later on the
        // handler thread.
        Bundle bundle = new Bundle();
        bundle.putLong("videoRate", vKbpsRate);
        bundle.putLong("audioRate", aKbpsRate);
        Message.obtain(handler, Handler_key.RATE_DETAIL.ordinal(), bundle).sendToTarget();
    }

    /**
     * 清除速率缓存
     */
    public void clearRateCache() {
        // Zeroed slots contribute nothing, and the index and count restart, so the next sample is
        // averaged over one.
        for (int i = 0; i < mVideoRateCache.length; i++) {
            mVideoRateCache[i] = 0;
            mAudioRateCache[i] = 0;
        }
        mTotalRateCount = 0;
        mCurRateIndex = 0;
    }

    private void doSecurityEvent(INordaRenCtrl ctrl, XmSecurityEvent event, int type) {
        // Event type 2 passes the owner account to the reporting controller when the owner extra
        // is non-empty. Types 3 and 4 open the password dialog through the handler, and all other
        // types are ignored.
        switch (event.getmEventType()) {
            case 2:
                if (!TextUtils.isEmpty(owner)) {
                    ctrl.setOwnerAccount(cameraId, owner);
                }
                break;
            case 3:
            case 4:
                // arg1 carries the event type, arg2 the source tag (1 realplay, 2 playback) and
                // obj the controller, so the password reaches the right one.
                Message.obtain(handler, Handler_key.SECURITY_EVENT.ordinal(), event.getmEventType(), type, ctrl).sendToTarget();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStreamModeChange(XmStreamMode mode) {
        // Posts only when the reported mode differs from currentMode, so an unchanged mode does
        // not redraw the icon.
        if (currentMode != mode) {
            Message.obtain(handler, Handler_key.UPDATE_MODE.ordinal(), mode).sendToTarget();
        }
    }

    @Override
    public void onGetStream() {

    }

    @Override
    public void onGetDetailStream(int status, int msg) {
        // Status 0 closes the loading dialog; the first such callback also captures the camera
        // thumbnail.
        if (status == 0) {
            Message.obtain(handler, Handler_key.DISMISS_DIALOG.ordinal()).sendToTarget();
            if (isFirst) {
                isFirst = false;
                getThumbPic();
            }
        }
        // The first status-0 callback during live play requests HD once; the icon changes only
        // after that switch is confirmed.
        if (status == 0 && !haveGetFirstStream && realplayCameraCtrl.isPlaying()) {
            haveGetFirstStream = true;
            switchStreamMode(XmStreamMode.ModeHd);
        }
    }

    @Override
    public void onDisconnect() {
        // Recovers by resetting everything and starting live play again; stopPlayAndInit stops a
        // running session first, so startPlay does not return early because of it.
        Message.obtain(handler, Handler_key.TOAST.ordinal(), getString(R.string.kr_device_disconnected)).sendToTarget();
        stopPlayAndInit();
        startPlay();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stops the streams on back-key down before the default handling runs, which reaches
        // onBackPressed and finishes the activity. onDestroy's later stopPlay checks isPlaying
        // before each stop.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            stopPlay();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Every control except the permission check for recording is ignored unless live play is
        // running, so none of them act during playback.
        switch (v.getId()) {
            case R.id.iv_record:// 录像
                // Recording needs both read and write storage permission.
                if (!HiTools.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || !HiTools.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ToastUtils.showShort(this, getString(R.string.tips_no_permission));
                    return;
                }
                if (!realplayCameraCtrl.isPlaying()) {
                    return;
                }
                if (!realplayCameraCtrl.isRecording()) {
                    startRecord();
                } else {
                    stopRecord();
                }
                break;
            case R.id.iv_voice:// 开关声音
                if (!realplayCameraCtrl.isPlaying()) {
                    return;
                }
                // Toggles according to the controller's own audio state rather than a local flag,
                // so the icon always follows the real state after each tap.
                if (realplayCameraCtrl.isPlayAudioOpen()) {
                    closeAudio();
                    iv_voice.setImageResource(R.drawable.soundclose);
                } else {
                    openAudio();
                    iv_voice.setImageResource(R.drawable.soundopen);
                }
                break;
            case R.id.iv_capture:// 拍照
                if (!realplayCameraCtrl.isPlaying()) {
                    return;
                }
                capture();
                break;
            case R.id.iv_mode: //模式设置
                if (!realplayCameraCtrl.isPlaying()) {
                    return;
                }
                showModePopupWindow(iv_mode);
                break;
            case R.id.iv_switch:// 切换
                if (!realplayCameraCtrl.isPlaying()) {
                    return;
                }
                glView.switchMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlaybackPos(int i) {

    }

    private void realPlayback(XmRemoteFile file, int pos) {
        // Shows the loading dialog and stops whichever stream is running, then starts the file at
        // pos in the same glView.
        handler.sendEmptyMessage(Handler_key.SHOW_DIALOG.ordinal());
        if (mPlaybackCtrl.isPlaying()) {
            mPlaybackCtrl.xmStop(playBackId);
        }
        if (realplayCameraCtrl.isPlaying()) {
            realplayCameraCtrl.xmStop(playId);
        }
        mPlaybackCtrl.xmStartPlayback(glView, cameraId, file, pos, new OnXmListener<Integer>() {

            @Override
            public void onSuc(Integer res) {
                LogUtils.i("PW_SDK", "PW_SDK RealPlayActivity " + "realPlayback OK");
                // playBackId is kept so later stops target this playback session.
                playBackId = res;
                Message.obtain(handler, Handler_key.DISMISS_DIALOG.ordinal()).sendToTarget();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK", "PW_SDK RealPlayActivity " + "realPlayback Error:" + xmErrInfo);
                Message.obtain(handler, Handler_key.DISMISS_DIALOG.ordinal()).sendToTarget();
            }
        });
    }

    private MyCamera findCamera(String uid) {
        // Matches uid case-insensitively against the global camera list and returns null when
        // nothing matches.
        for (MyCamera camera : HiDataValue.CameraList) {
            if (camera.getUid().equalsIgnoreCase(uid)) {
                return camera;
            }
        }
        return null;
    }

    private XmRemoteFile getFileByPos(XmRemoteFile xmRemoteFile, int pos) {
        // Example: start 10:00:00, end 10:10:00, pos 25 gives a duration of 600000 ms, an offset
        // of 600000 × 25 / 100 = 150000 ms and a new start of 10:02:30. Multiplying before
        // dividing keeps the offset exact to the millisecond, truncated downward.
        long duration = xmRemoteFile.getEndTime().toMillis(false) - xmRemoteFile.getStartTime().toMillis(false);
        long targetMills = xmRemoteFile.getStartTime().toMillis(false) + duration * pos / 100L;
        Time targetTime = new Time();
        targetTime.set(targetMills);
        XmRemoteFile ret = new XmRemoteFile();
        ret.setFileName(xmRemoteFile.getFileName());
        ret.setFilePath(xmRemoteFile.getFilePath());
        ret.setStartTime(targetTime);
        ret.setEndTime(xmRemoteFile.getEndTime());
        ret.setFileSize(xmRemoteFile.getFileSize());
        return ret;
    }

    /**
     * Codes for handler messages, decoded by ordinal in handleMessage, so every sender and the
     * switch must use these constants.
     */
    private enum Handler_key {
        TOAST, RATE_DETAIL, RATE_DETAIL_CLEAR, SECURITY_EVENT, UPDATE_MODE, RECORD_RESULT, SHOW_DIALOG, DISMISS_DIALOG, UPDATE_TIMELINE
    }
}
