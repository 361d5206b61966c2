/*
 * Plays one camera's live video on a square GL view and switches to recorded playback through a
 * timeline fragment, with push-to-talk, audio toggle, snapshot, local recording and a choice of
 * stream quality. onCreate reads the camera id, uid, owner and model from the intent, fetches the
 * controllers and registers listeners, builds the views, then starts live play. SDK callbacks post
 * messages keyed by enum ordinal to one Handler, which updates text, icons, dialogs and a
 * per-minute timeline tick. Live play and playback share the GL view, so starting either stops the
 * other.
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

public class RealPlayActivityOld extends BaseActivity implements XmSysEvent.OnXmDevOnlineStateChangeListener, OnStreamRateListener, OnStreamModeChangeListener,OnGetDetailStreamListener,
        OnXmRecordEventListener, XmSysEvent.OnXmPlayDisconnectListener, View.OnClickListener, XmSysDataDef.XmPlaybackPosCallback {

    /**
     * Decoder surface shared by live play and playback; it is created in initViews and passed to
     * both controllers' start calls.
     */
    private XmGlView glView;

    /**
     * Id returned by the live start callback; xmStop needs it to end live play.
     */
    private int playId;

    /**
     * Id returned by a successful playback start; each xmStop on the playback controller uses it.
     */
    private int playBackId;

    /**
     * Talk session for this camera, obtained in registListener; startTalk and stopTalk both gate
     * on its current state.
     */
    private IXmTalkManager mIXmTalkManager;

    /**
     * Password prompt built when a SECURITY_EVENT message is handled; onDestroy dismisses it.
     */
    private Dialog pwdDialog;

    private IXmPlaybackCameraCtrl mPlaybackCtrl;

    private IXmRealplayCameraCtrl realplayCameraCtrl;

    /**
     * Directory for this camera's thumbnail files, derived from the uid in onCreate; getThumbPic
     * writes thumb.jpg and origin.jpg into it.
     */
    private String filePath;

    private int cameraId;

    private String mac;

    private String owner;

    private String type;

    private ImageView iv_voice;

    private ImageView iv_capture;

    private View iv_switch;

    private ImageView iv_record;

    private ImageView iv_mode;

    /**
     * Stream-quality popup, rebuilt on each tap of the mode button; onDestroy dismisses it if it
     * is still showing.
     */
    private PopupWindow mPopupWindow;

    private TextView mStreamRateText;
    private TextView mAudioStreamRateText;


    /**
     * Timeline fragment whose playback and realplay requests come back through
     * onTimelineCtrlListener; the UPDATE_TIMELINE tick recentres it on the current time.
     */
    private XmTimeLineFragment timelineFrag;

    /**
     * Set true after the first startPlay in onCreate and cleared by the first mediaType 0 stream
     * report, so the thumbnail is taken once per activity.
     */
    private boolean isFirst;

    /**
     * Time of the last accepted speaker press; a press within 1000 ms of it is ignored.
     */
    private long oldClickTime;

    protected IXmSystem xmSystem;

    /**
     * Last stream mode reported by the controller or by a successful switch; it is null until the
     * first UPDATE_MODE, and then the popup selects no option.
     */
    private XmStreamMode currentMode;

    /****************************************************************************
     * 码率计算相关变量
     ***************************************************************************/
    private long[] mVideoRateCache = new long[3];
    /**
     * Together with the video cache above, a three-slot ring of the latest rates, averaged in
     * RATE_DETAIL and zeroed by clearRateCache.
     */
    private long[] mAudioRateCache = new long[3];
    //检测得到码率结果次数--用于启动APP初始检测码率的时候
    private int mTotalRateCount = 0;
    //检测码率的下标
    private int mCurRateIndex = 0;

    /**
     * Message keys: each sender passes ordinal() as Message.what and the handler maps it back with
     * values(), so every message sent to this handler must carry an ordinal of this enum.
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
    }

    /**
     * True while the password dialog is open, so repeated security events do not stack dialogs;
     * only a confirm resets it.
     */
    private boolean isShowing = false;
    /**
     * Created with the no-argument constructor while the activity is being built, so its messages
     * run on the main thread; SDK callbacks hand results here instead of touching views or the
     * rate cache directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (Handler_key.values()[msg.what]) {
                case TOAST:
                    // Re-enables the snapshot button that capture disabled; the offline and
                    // disconnect toasts also take this path.
                    iv_capture.setEnabled(true);
                    ToastUtils.showShort(RealPlayActivityOld.this, (String) msg.obj);
                    break;
                case RATE_DETAIL_CLEAR:
                    // Posted by stopPlayAndInit so the rate labels read zero once play stops.
                    mStreamRateText.setText(0 + "KB/s");
                    mAudioStreamRateText.setText(0 + "KB/s");
                    break;
                case RATE_DETAIL:
                    Bundle bundle = (Bundle) msg.obj;
                    long vRate = bundle.getLong("videoRate");
                    long aRate = bundle.getLong("audioRate");
                    // The new sample overwrites the slot at mCurRateIndex, and the sum is divided
                    // by the number of filled slots, capped at 3. Example: samples 300, 600 and
                    // 900 show 300, 450 and 600; a fourth sample of 1200 overwrites slot 0, giving
                    // (1200+600+900)/3 = 900.
                    mVideoRateCache[mCurRateIndex] = vRate;
                    mAudioRateCache[mCurRateIndex] = aRate;
                    mCurRateIndex++;
                    mTotalRateCount++;
                    long totalv = 0;
                    long totala = 0;
                    for (int i = 0; i < mVideoRateCache.length; i++) {
                        totalv += mVideoRateCache[i];
                        totala += mAudioRateCache[i];
                    }
                    // mTotalRateCount was just incremented, so num is at least 1 and the division
                    // never sees zero.
                    long num = mTotalRateCount <= mVideoRateCache.length ? mTotalRateCount : mVideoRateCache.length;
                    totalv = totalv / num;
                    totala = totala / num;
                    // Wraps the write index back to slot 0 after the third slot has been filled.
                    if (mCurRateIndex >= mVideoRateCache.length) {
                        mCurRateIndex = 0;
                    }
                    mStreamRateText.setText(String.format("%dKB/s", totalv));
                    mAudioStreamRateText.setText(String.format("%dKB/s", totala));
                    break;
                case SECURITY_EVENT:
                    // While a prompt is open, later security events are dropped instead of opening
                    // a second dialog.
                    if (isShowing) {
                        return;
                    }
                    // arg1 carries the event type from doSecurityEvent: type 4 also shows a
                    // wrong-password toast before asking again, while type 3 only asks.
                    if (msg.arg1 == 4) {
                        ToastUtils.showShort(RealPlayActivityOld.this, R.string.kr_login_failed_pwd_error);
                    }
                    // obj is the controller that raised the event, live or playback, so the
                    // entered password goes back to that same controller.
                    final INordaRenCtrl ctrl = (INordaRenCtrl) msg.obj;
                    pwdDialog = DialogUtils.getEditNumDialog(RealPlayActivityOld.this, getString(R.string.kr_device_security),
                            getString(R.string.pw_settings_encrypt_custom_tip3), -1, new DialogUtils.Did() {
                        @Override
                        public void didConfirm(String string) {
                            isShowing = false;
                            ctrl.setSecurityPsw(string);
                        }

                        @Override
                        public void didCancel() {
                            // Cancelling the prompt closes the whole activity.
                            finish();
                        }
                    }, 18);
                    pwdDialog.show();
                    isShowing = true;
                    break;
                case UPDATE_MODE:
                    // Chooses the mode icon: HD and fluency have their own icons, and any other
                    // mode, adapter included, shows the auto icon.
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
                    // Restores the record button and its idle icon after either stopRecord
                    // callback, on success or on failure.
                    iv_record.setEnabled(true);
                    ToastUtils.showShort(RealPlayActivityOld.this, (String) msg.obj);
                    iv_record.setImageResource(R.drawable.icon_record_set);
                    break;
                case SHOW_DIALOG:
                    // pDialog is the loading dialog created at the end of initViews; start and
                    // playback calls show it, and their callbacks post DISMISS_DIALOG.
                    DialogUtils.showDialog(RealPlayActivityOld.this, pDialog);
                    break;
                case DISMISS_DIALOG:
                    DialogUtils.dismissDialog(pDialog);
                    break;
                case UPDATE_TIMELINE:
                    timelineFrag.setTimelineCenterTimeToCur();
                    // The tick re-posts itself every minute until something removes
                    // UPDATE_TIMELINE: stopPlayAndInit, onDestroy, the back key, or a granted or
                    // denied playback.
                    handler.sendEmptyMessageDelayed(Handler_key.UPDATE_TIMELINE.ordinal(), 60000L);
                    break;
            }
        }

        ;
    };

    /**
     * Receives security callbacks from the live controller; source 1 marks them as live in the
     * posted message.
     */
    private OnSecurityListener realOnSecurityLis = new OnSecurityListener() {

        @Override
        public void onSecurityNotify(XmSecurityEvent xmSecurityEvent) {
            doSecurityEvent(realplayCameraCtrl, xmSecurityEvent, 1);
        }
    };

    /**
     * Same for the playback controller, with source 2.
     */
    private OnSecurityListener backOnSecurityLis = new OnSecurityListener() {

        @Override
        public void onSecurityNotify(XmSecurityEvent xmSecurityEvent) {
            doSecurityEvent(mPlaybackCtrl, xmSecurityEvent, 2);
        }
    };

    /**
     * Set by the first mediaType 0 report while live play runs, so the automatic switch to HD
     * happens once per activity.
     */
    private boolean haveGetFirstStream = false;

    /**
     * Timeline requests: onPlayback asks for playback at a percent of a remote file, and
     * onRealplay asks to return to live play.
     */
    private OnTimelineCtrlListener onTimelineCtrlListener = new OnTimelineCtrlListener() {
        @Override
        public void onPlayback(XmRemoteFile file, int position) {
            // Builds a copy of the file that starts at the chosen percent (see getFileByPos)
            // before the permission is checked.
            XmRemoteFile tempFile = getFileByPos(file, position);
            if (!XmSystem.getInstance().xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
                HiToast.showToast(RealPlayActivityOld.this, getString(R.string.pw_tips_no_permission));
                // Drops the pending timeline tick. After 2 s the timeline snaps back to now and
                // returns to live mode. Live play was not stopped, so it keeps running.
                handler.removeMessages(Handler_key.UPDATE_TIMELINE.ordinal());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timelineFrag.setTimelineCenterTimeToCur();
                        timelineFrag.onEnterRealplay();
                    }
                }, 2000);
                return;
            }
            // stopPlay also ends any recording and clears the rate cache; the minute tick is
            // removed so it does not pull the timeline back to now during playback.
            stopPlay();
            handler.removeMessages(Handler_key.UPDATE_TIMELINE.ordinal());
            realPlayback(tempFile, 0);
        }

        @Override
        public void onRealplay() {
            // Clears the tick and the rates first; startPlay schedules a fresh tick when it
            // succeeds.
            stopPlayAndInit();
            startPlay();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_realplay_pw);
        xmSystem = XmSystem.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            // The camera id defaults to 0 when the extra is absent; mac, owner and type stay null
            // when the intent is null.
            cameraId = intent.getIntExtra("CameraId", 0);
            mac = intent.getStringExtra("uid");
            owner = intent.getStringExtra("Owner");
            type = intent.getStringExtra("type");
        }
        filePath = FileUtil.getSaveFilePath(mac);
        // The controllers come from registListener and glView from initViews; startPlay uses both,
        // so this order must hold.
        registListener();
        initViews();
        startPlay();
        // isFirst is set after startPlay, so a first mediaType 0 report arriving after this point
        // triggers the single thumbnail grab.
        isFirst = true;
    }


    /**
     * 初始化界面
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        TitleView titleView = (TitleView) findViewById(R.id.title_top);
        String camera = getResources().getString(R.string.camera);
        titleView.setTitle(camera);
        titleView.setButton(0);
        titleView.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
            public void OnNavigationButtonClick(int which) {
                // The title bar button only closes the activity.
                finish();
            }
        });

        mStreamRateText = (TextView) findViewById(R.id.tv_main_streamrate);
        mAudioStreamRateText = (TextView) findViewById(R.id.tv_audio_main_streamrate);


        iv_voice = (ImageView) findViewById(R.id.iv_voice);
        iv_capture = (ImageView) findViewById(R.id.iv_capture);
        ImageView iv_spearker = (ImageView) findViewById(R.id.iv_spearker);
        iv_switch = findViewById(R.id.iv_switch);
        //KR-N65 不显示切换按钮
        iv_switch.setVisibility(type.equals("KR-N65") ? View.GONE : View.VISIBLE);
        iv_record = (ImageView) findViewById(R.id.iv_record);
        iv_mode = (ImageView) findViewById(R.id.iv_mode);
        // The GL view is created in code and placed in the glview container, which is then sized
        // to a square as wide as the screen.
        glView = new XmGlView(this, null);
        FrameLayout layout = (FrameLayout) findViewById(R.id.glview);
        ViewGroup.LayoutParams lParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Both sides use widthPixels: a 1080-pixel-wide screen gives a 1080 by 1080 video area.
        lParams.width = metrics.widthPixels;
        lParams.height = metrics.widthPixels;
        layout.setLayoutParams(lParams);
        layout.addView(glView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);


        iv_voice.setOnClickListener(this);
        iv_capture.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
        iv_record.setOnClickListener(this);
        iv_mode.setOnClickListener(this);

        // Push-to-talk: pressing starts the talk session and releasing ends it.
        iv_spearker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Both microphone and storage permission are required; without either, a
                        // toast shows and the listener returns false.
                        if (!HiTools.checkPermission(RealPlayActivityOld.this, Manifest.permission.RECORD_AUDIO) || !HiTools.checkPermission(RealPlayActivityOld.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ToastUtils.showShort(RealPlayActivityOld.this, getString(R.string.tips_no_permission));
                            break;
                        }
                        // A second press within 1000 ms of the last accepted one is ignored.
                        if (System.currentTimeMillis() - oldClickTime < 1000) {
                            break;
                        }
                        oldClickTime = System.currentTimeMillis();
                        startTalk();
                        iv_spearker.setBackgroundResource(R.drawable.bg_speaker_pressed);
                        // Returning true claims the gesture, so the matching ACTION_UP comes here
                        // and ends the talk.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // stopTalk checks the talk state, so a release that follows a refused
                        // press ends nothing.
                        stopTalk();
                        iv_spearker.setBackgroundResource(R.drawable.bg_speaker);
                        return true;
                    default:

                        break;
                }
                return false;
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is added through a committed transaction, and its camera id and listener
        // are set on the instance right afterwards.
        timelineFrag = new XmTimeLineFragment();
        transaction.add(R.id.timeline_container, timelineFrag, "TimeLine");
        transaction.commit();
        timelineFrag.setCurCameraId(cameraId);
        timelineFrag.setOnPlaybackListener(onTimelineCtrlListener);

        // Loading dialog, shown by SHOW_DIALOG and hidden by DISMISS_DIALOG.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.kr_loading_data));
    }



    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending message and runnable before stopping play, including the timeline
        // tick and the 2 s and 3 s delayed runnables, so none of them runs against a finished
        // activity.
        handler.removeCallbacksAndMessages(null);
        stopPlay();
        unRegistListener();
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        DialogUtils.dismissDialog(pwdDialog);
        super.onDestroy();
    }

    /**
     * 注册监听回调接口
     */
    private void registListener() {
        // Controllers come from the XmSystem singleton; this activity registers on both the live
        // and the playback controller, so rate, record and security callbacks arrive from
        // whichever one is running.
        mPlaybackCtrl = XmSystem.getInstance().xmGetPlaybackController();
        mIXmTalkManager = XmSystem.getInstance().xmGetTalkManager(cameraId);
        realplayCameraCtrl = XmSystem.getInstance().xmGetRealplayController();
        XmSystem.getInstance().xmGetSysEventDistributor().registerOnDevOnlineStateListener(this);
        XmSystem.getInstance().xmGetSysEventDistributor().registerOnPlayDisconnectListener(this);
        realplayCameraCtrl.registerOnStreamModeChangeListener(this);
        realplayCameraCtrl.registerOnStreamRateListener(this);
        realplayCameraCtrl.reigsterOnXmRecordEventListener(this);
        realplayCameraCtrl.xmAddSecurityListener(realOnSecurityLis);
        realplayCameraCtrl.setOnGetDetailStreamListener(this);

        mPlaybackCtrl.registerOnStreamRateListener(this);
        mPlaybackCtrl.reigsterOnXmRecordEventListener(this);
        mPlaybackCtrl.xmAddSecurityListener(backOnSecurityLis);
        // Playback position callbacks land in onPlaybackPos, which does nothing.
        mPlaybackCtrl.xmSetPlaybackCachePosListener(this);
    }

    /**
     * 解注册监听回调接口
     */
    private void unRegistListener() {
        // Mirrors registListener; the controller parts are skipped when a controller is null.
        XmSystem.getInstance().xmGetSysEventDistributor().unregisterOnDevOnlineStateListener(this);
        XmSystem.getInstance().xmGetSysEventDistributor().unregisterOnPlayDisconnectListener(this);
        if (realplayCameraCtrl != null) {
            realplayCameraCtrl.unregisterOnStreamModeChangeListener(this);
            realplayCameraCtrl.unregisterOnStreamRateListener(this);
            realplayCameraCtrl.unregisterOnXmRecordEventListener(this);
            realplayCameraCtrl.xmRemoveSecurityListener(realOnSecurityLis);
            realplayCameraCtrl.setOnGetDetailStreamListener(null);
            realplayCameraCtrl.registerOnStreamRateListener(null);
        }
        if (mPlaybackCtrl != null) {
            mPlaybackCtrl.unregisterOnStreamRateListener(this);
            mPlaybackCtrl.unregisterOnXmRecordEventListener(this);
            mPlaybackCtrl.xmRemoveSecurityListener(backOnSecurityLis);
            mPlaybackCtrl.xmSetPlaybackCachePosListener(null);
            mPlaybackCtrl.registerOnStreamRateListener(null);
        }
        // Detaches the timeline from onTimelineCtrlListener.
        timelineFrag.setOnPlaybackListener(null);
    }


    /**
     * 开始直播
     */
    public void startPlay() {
        // Returns early if live play is already running, so a repeated online event or a timeline
        // return does not start a second session.
        if (realplayCameraCtrl.isPlaying()) {
            return;
        }
        // Playback and live play share glView, so playback is stopped first.
        if (mPlaybackCtrl.isPlaying()) {
            mPlaybackCtrl.xmStop(playBackId);
        }
        handler.sendEmptyMessage(Handler_key.SHOW_DIALOG.ordinal());
        realplayCameraCtrl.xmStart(glView, cameraId, 0, new OnXmStartResultListener() {
            @Override
            public void onStartSuc(boolean isLocalNet, int camId, int newPlayId) {
                playId = newPlayId;
                LogUtils.i("PW_SDK", "RealPlayActivity Start Play OK: isLocalNet = " + isLocalNet + "; cameraId = " + camId + "; playId = " + playId);
                Message.obtain(handler, Handler_key.DISMISS_DIALOG.ordinal()).sendToTarget();
                // Aligns the first timeline tick with the next whole minute. At 10:15:45,
                // getSeconds is 45, so the tick fires 15 s later at 10:16:00 and then every 60 s.
                long left = 60 - new Date().getSeconds();
                handler.sendEmptyMessageDelayed(Handler_key.UPDATE_TIMELINE.ordinal(), left * 1000L);
            }

            @Override
            public void onStartErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK", "RealPlayActivity Start Play Error: xmErrInfo = " + xmErrInfo);
                // On failure only the loading dialog closes, and no timeline tick is scheduled.
                Message.obtain(handler, Handler_key.DISMISS_DIALOG.ordinal()).sendToTarget();
            }
        });
    }

    private void stopPlayAndInit() {
        stopPlay();
        // Besides stopping play, this removes the minute tick and shows zero rates.
        handler.removeMessages(Handler_key.UPDATE_TIMELINE.ordinal());
        handler.sendEmptyMessage(Handler_key.RATE_DETAIL_CLEAR.ordinal());
    }

    /**
     * 停止直播回放
     */
    private void stopPlay() {

        // Ends live play, then any local recording, then playback, and finally zeroes the rate
        // averages so the next stream starts from a fresh count.
        if (realplayCameraCtrl.isPlaying()) {
            realplayCameraCtrl.xmStop(playId);
        }
        if (realplayCameraCtrl.isRecording()) {
            stopRecord();
        }

        if (mPlaybackCtrl.isPlaying()) {
            mPlaybackCtrl.xmStop(playBackId);
        }
        clearRateCache();
    }

    private void capture() {
        // The button stays disabled until a TOAST message from either callback re-enables it, so
        // captures cannot overlap.
        iv_capture.setEnabled(false);
        realplayCameraCtrl.xmCapture(FileUtil.getCaptureFileDir(mac), FileUtil.getCaptureFileName(), new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK", "RealPlayActivity Capture Error: xmErrInfo = " + xmErrInfo);
                Message.obtain(handler, Handler_key.TOAST.ordinal(), getString(R.string.kr_capture_failed)).sendToTarget();
            }

            @Override
            public void onSuc(String s) {
                LogUtils.i("PW_SDK", "RealPlayActivity Capture OK: Path = " + s);
                Message.obtain(handler, Handler_key.TOAST.ordinal(), getString(R.string.kr_capture_succ)).sendToTarget();
            }
        });
    }

    /**
     * The icon changes only on success and only when the mode differs from currentMode;
     * onStreamModeChange also posts UPDATE_MODE when the controller reports a change.
     */
    private void switchStreamMode(XmStreamMode xmStreamMode) {
        realplayCameraCtrl.xmSwitchStream(xmStreamMode, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK", "RealPlayActivity Switch Stream Error: xmErrInfo = " + xmErrInfo);
            }

            @Override
            public void onSuc() {
                LogUtils.i("PW_SDK", "RealPlayActivity Switch Stream OK");
                if (currentMode != xmStreamMode) {
                    Message.obtain(handler, Handler_key.UPDATE_MODE.ordinal(), xmStreamMode).sendToTarget();
                }
            }
        });
    }

    private void showModePopupWindow(ImageView anchor) {
        View view = getLayoutInflater().inflate(R.layout.popview_resolution_ratio, null, false);

        mPopupWindow = new PopupWindow(view);
        ColorDrawable cd = new ColorDrawable(0x000000);  //实例化一个透明的ColorDrawable
        mPopupWindow.setBackgroundDrawable(cd);

        mPopupWindow.setOutsideTouchable(true);
        // 设置弹出窗体可获得焦点
        mPopupWindow.setFocusable(true);

        // 设置弹出窗体的宽高
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the popup 8 dp left of and 70 dp above the mode button's position on screen.
        int offset = HiTools.dip2px(this, 8);
        int[] xy = {0, 0};
        anchor.getLocationOnScreen(xy);

        int heightOffset = HiTools.dip2px(this, 70);
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xy[0] - offset, xy[1] - heightOffset);
        final Button ratio_high = (Button) view.findViewById(R.id.ratio_high);
        final Button ratio_fluent = (Button) view.findViewById(R.id.ratio_fluent);
        final Button ratio_auto = (Button) view.findViewById(R.id.ratio_auto);

        // The auto option is always shown, and the button matching currentMode is marked selected.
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
                // Each option closes the popup and stops any running recording before asking for
                // the new stream mode.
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
     * Stops recording only when one is running; stopRecord repeats the same check itself.
     */
    private void stopRecording() {
        if (realplayCameraCtrl.isRecording()) {
            stopRecord();
        }
    }

    private void getThumbPic() {
        // Requests a thumbnail and an original image in filePath; the original is deleted on both
        // outcomes, so only thumb.jpg remains.
        realplayCameraCtrl.xmThumbnail(filePath, "thumb.jpg", "origin.jpg", new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK", "RealPlayActivity Get ThumbPic Error: xmErrInfo = " + xmErrInfo);
                FileUtil.deleteFile(filePath + "/origin.jpg");
            }

            @Override
            public void onSuc(String s) {
                LogUtils.i("PW_SDK", "RealPlayActivity Get ThumbPic OK; Path = " + s);
                FileUtil.deleteFile(filePath + "/origin.jpg");
                // On success the camera with this uid in the shared list gets the new snapshot
                // bitmap and a camera_init_end broadcast goes out; nothing happens if no camera
                // matches.
                MyCamera camera = findCamera(mac);
                if (camera != null) {
                    camera.snapshot = FileUtil.getThumbBitmap(mac);
                    sendBroadcast(new Intent("camera_init_end"));
                }

            }
        });
    }

    private void startRecord() {
        // xmRecord reports a successful start as a boolean; the button is then locked for 3 s so a
        // quick second tap cannot stop the recording that just began.
        if (realplayCameraCtrl.xmRecord(FileUtil.getRecordFileDir(mac), FileUtil.getRecordFileName())) {
            iv_record.setEnabled(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_record.setEnabled(true);
                }
            }, 3 * 1000);
            ToastUtils.showShort(this, getString(R.string.kr_record_start));
            iv_record.setImageResource(R.drawable.icon_recording_set);
        } else {
            ToastUtils.showShort(this, getString(R.string.kr_record_failed));
        }
    }

    private void stopRecord() {
        if (realplayCameraCtrl.isRecording()) {
            // The button stays disabled until RECORD_RESULT arrives from either callback.
            iv_record.setEnabled(false);
            realplayCameraCtrl.xmStopRecord(new OnXmListener<String>() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    LogUtils.w("PW_SDK", "RealPlayActivity Stop Record Error: xmErrInfo = " + xmErrInfo);
                    Message.obtain(handler, Handler_key.RECORD_RESULT.ordinal(), getString(R.string.kr_record_failed)).sendToTarget();
                }

                @Override
                public void onSuc(String s) {
                    LogUtils.i("PW_SDK", "RealPlayActivity Stop Record OK; Path = " + s);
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
        if (mIXmTalkManager.getCurState() == IXmTalkManager.TalkState.NoOpen) {//只有不能说话处于关闭时，在开启实时语音对讲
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
                // The talk volume callback is ignored.
                @Override
                public void onVolumeChange(int curDeciblValue) {

                }
            });
        }
    }

    private void stopTalk() {
        IXmTalkManager.TalkState state = mIXmTalkManager.getCurState();
        // Only a talk that is opening or already open gets ended; any other state does nothing.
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

    /**
     * The record-format callback stops any running recording.
     */
    @Override
    public void onRecordFormatChange() {
        stopRecord();
    }

    @Override
    public void onDevOnlineChange(int camId, boolean online) {
        // Events for other cameras are ignored. Going offline stops play and clears the rates;
        // coming back online calls startPlay, which returns early if live play is already running.
        if (camId == cameraId) {
            if (!online) {
                Message.obtain(handler, Handler_key.TOAST.ordinal(), getString(R.string.kr_device_offline)).sendToTarget();
                stopPlayAndInit();
            } else {
                startPlay();
            }
        }
    }

    @Override
    public void onStreamRate(long l, long a) {
        // The rates travel in a Bundle under the keys read by RATE_DETAIL; both the live and the
        // playback controller call this method.
        Bundle bundle = new Bundle();
        bundle.putLong("videoRate", l);
        bundle.putLong("audioRate", a);
        Message.obtain(handler, Handler_key.RATE_DETAIL.ordinal(), bundle).sendToTarget();
    }

    /**
     * Called from stopPlay; resets both rings, the count and the index, so the next average
     * divides only by new samples.
     */
    public void clearRateCache() {
        for (int i = 0; i < mVideoRateCache.length; i++) {
            mVideoRateCache[i] = 0;
            mAudioRateCache[i] = 0;
        }
        mTotalRateCount = 0;
        mCurRateIndex = 0;
    }

    private void doSecurityEvent(INordaRenCtrl ctrl, XmSecurityEvent xmSecurityEvent, int source) {
        // Type 2 passes the owner account to the controller when the intent supplied one. Types 3
        // and 4 go to the handler with the type in arg1, the source in arg2 and the controller in
        // obj. Other types are ignored.
        switch (xmSecurityEvent.getmEventType()) {
            case 2:
                if (!TextUtils.isEmpty(owner)) {
                    ctrl.setOwnerAccount(cameraId, owner);
                }
                break;
            case 3:
            case 4:
                Message.obtain(handler, Handler_key.SECURITY_EVENT.ordinal(), xmSecurityEvent.getmEventType(), source, ctrl).sendToTarget();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStreamModeChange(XmStreamMode xmStreamMode) {
        // Posts only when the reported mode differs from currentMode.
        if (currentMode != xmStreamMode) {
            Message.obtain(handler, Handler_key.UPDATE_MODE.ordinal(), xmStreamMode).sendToTarget();
        }
    }

    @Override
    public void onGetDetailStream(int mediaType,int error) {
        // A mediaType of 0 closes the loading dialog and, on the first such report, grabs a
        // thumbnail.
        if (mediaType == 0){
            Message.obtain(handler, Handler_key.DISMISS_DIALOG.ordinal()).sendToTarget();
            if (isFirst){
                isFirst = false;
                getThumbPic();
            }
        }
        // The first mediaType 0 report during live play also switches to HD, once; later reports
        // leave the mode alone.
        if (mediaType == 0 && !haveGetFirstStream && realplayCameraCtrl.isPlaying()){
            haveGetFirstStream = true;
            switchStreamMode(XmStreamMode.ModeHd);
        }
    }

    @Override
    public void onDisconnect() {
        // Only a toast is shown here; play is not stopped.
        Message.obtain(handler, Handler_key.TOAST.ordinal(), getString(R.string.kr_device_disconnected)).sendToTarget();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key's down event clears all pending messages and stops play before the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handler.removeCallbacksAndMessages(null);
            stopPlay();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_voice:
                // Every button needs live play running; the record button checks storage
                // permissions before that.
                if (!realplayCameraCtrl.isPlaying()) {
                    return;
                }
                if (realplayCameraCtrl.isPlayAudioOpen()) {
                    closeAudio();
                    iv_voice.setImageResource(R.drawable.soundclose);
                } else {
                    openAudio();
                    iv_voice.setImageResource(R.drawable.soundopen);
                }
                break;
            case R.id.iv_capture:
                if (!realplayCameraCtrl.isPlaying()) {
                    return;
                }
                capture();
                break;
            case R.id.iv_switch:
                if (!realplayCameraCtrl.isPlaying()) {
                    return;
                }
                // glView.switchMode runs only during live play.
                glView.switchMode();
                break;
            case R.id.iv_record:
                if (!HiTools.checkPermission(RealPlayActivityOld.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || !HiTools.checkPermission(RealPlayActivityOld.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ToastUtils.showShort(this, getString(R.string.tips_no_permission));
                    break;
                }
                if (!realplayCameraCtrl.isPlaying()) {
                    return;
                }
                // The record button toggles between starting and stopping a recording.
                if (!realplayCameraCtrl.isRecording()) {
                    startRecord();
                } else {
                    stopRecord();
                }
                break;
            case R.id.iv_mode:
                if (!realplayCameraCtrl.isPlaying()) {
                    return;
                }
                showModePopupWindow(iv_mode);
                break;
        }
    }

    private void realPlayback(XmRemoteFile file, int time) {
        // Shows the loading dialog, stops any playback and live play on the shared view, then
        // starts playback of the file at offset time; playBackId is set only on success.
        handler.sendEmptyMessage(Handler_key.SHOW_DIALOG.ordinal());
        if (mPlaybackCtrl.isPlaying()) {
            mPlaybackCtrl.xmStop(playBackId);
        }
        if (realplayCameraCtrl.isPlaying()) {
            realplayCameraCtrl.xmStop(playId);
        }
        mPlaybackCtrl.xmStartPlayback(glView, cameraId, file, time, new OnXmListener<Integer>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK", "PW_SDK RealPlayActivity realPlayback Error:" + xmErrInfo);
                Message.obtain(handler, Handler_key.DISMISS_DIALOG.ordinal()).sendToTarget();
            }

            @Override
            public void onSuc(Integer i) {
                LogUtils.i("PW_SDK", "PW_SDK RealPlayActivity realPlayback OK");
                playBackId = i;
                Message.obtain(handler, Handler_key.DISMISS_DIALOG.ordinal()).sendToTarget();
            }
        });
    }

    private MyCamera findCamera(String mac) {
        // Case-insensitive uid match over the shared camera list; returns the first match, or null
        // if none matches.
        for (MyCamera camera : HiDataValue.CameraList) {
            if (camera.getUid().equalsIgnoreCase(mac)) {
                return camera;
            }
        }
        return null;
    }

    @Override
    public void onGetStream() {

    }

    @Override
    public void onPlaybackPos(int i) {

    }

    private XmRemoteFile getFileByPos(XmRemoteFile xmRemoteFile, int pos) {
        // pos is a percent of the file's length. Example: a file from 10:00:00 to 10:10:00 lasts
        // 600000 ms, so pos 25 gives 150000 ms and a start of 10:02:30; the integer division
        // rounds down.
        long stLong = xmRemoteFile.getStartTime().toMillis(false);
        long duration = xmRemoteFile.getEndTime().toMillis(false) - stLong;
        long targetTime = stLong + duration * pos / 100;
        Time target = new Time();
        target.set(targetTime);
        // The copy keeps the name, path, end time and size, and only moves the start time.
        XmRemoteFile tempFile = new XmRemoteFile();
        tempFile.setFileName(xmRemoteFile.getFileName());
        tempFile.setFilePath(xmRemoteFile.getFilePath());
        tempFile.setStartTime(target);
        tempFile.setEndTime(xmRemoteFile.getEndTime());
        tempFile.setFileSize(xmRemoteFile.getFileSize());
        return tempFile;
    }
}
