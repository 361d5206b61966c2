/*
 * Plays back one recorded file from a camera into a square GL view and tracks its progress on a
 * seek bar; the file comes from the XmRemoteFile parcelable in the launching intent. onCreate
 * registers the activity with the SDK playback controller and the system event distributor, then
 * builds the views. If playback permission is granted, it then starts playback from the start of
 * the file. Playback results, disconnects and security events are posted as messages to the UI
 * handler, which drives a once-per-second progress tick, the security-password dialog and toasts.
 * Seeking, reconnecting and password entry each cancel the pending tick before playback restarts,
 * so only one tick chain runs at a time.
 */
package com.calviza.play;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrevia.R;
import com.calviza.util.FileUtil;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.TitleView;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.log.OnLoggerListener;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.INordaRenCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.view.decoderView.OnGlModelEnableListener;
import com.nordaren.core.view.decoderView.XmGlView;

public class LocalPlaybackActivity extends BaseActivity implements OnStreamRateListener, OnSecurityListener, XmSysDataDef.XmPlaybackPosCallback, XmSysEvent.OnXmDevOnlineStateChangeListener, XmSysEvent.OnXmPlayDisconnectListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Camera id from the "CameraId" extra, defaulting to 0; used to start and continue playback
     * and to filter online-state changes.
     */
    private int cameraId;
    private IXmPlaybackCameraCtrl mPlaybackCtrl;
    private XmRemoteFile mXmRemoteFile;
    private String owner;
    /**
     * Id returned by the last successful start or continue; it stays -1 until then, and
     * stopPlayback uses that to skip stopping.
     */
    private int playBackId = -1;
    private Dialog pwdDialog;
    /**
     * True while the password dialog is up, so further security events are dropped instead of
     * stacking dialogs; only the confirm path clears it.
     */
    private boolean isShowing = false;
    /**
     * Registered with the SDK logger in registListener and removed in unRegistListener; it
     * forwards each SDK log line to the error log.
     */
    private OnLoggerListener printLogger = new OnLoggerListener() {
        @Override
        public void onLog(String s) {
            Log.e("OnLogSys", s);
        }
    };

    private ImageView iv_switch;//切换VR和普通视频
    private TextView tv_now;//当前播放时间
    private ImageView iv_pause_play;//暂停播放按钮
    private SeekBar seekbar;
    /**
     * In milliseconds: the file's end time minus its start time, also used as the seek bar
     * maximum.
     */
    private int duration;//视频总时长
    /**
     * Milliseconds counted by the TIME_TICK handler, not read back from the device.
     */
    private int timeSpend;//已播放多少时间
    private XmGlView glView;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case TIME_TICK:
                    seekbar.setProgress(timeSpend);
                    tv_now.setText(FileUtil.formatDuration(false, timeSpend));
                    // Reschedules itself every 1000 ms while the count is below duration, adding a
                    // second after each post; with duration 3500 the count passes 0, 1000, 2000,
                    // 3000 and then 4000, where the chain stops.
                    if (timeSpend < duration) {
                        handler.sendEmptyMessageDelayed(Handler_key.TIME_TICK.ordinal(), 1000);
                        timeSpend += 1000;//自增1000
                    }
                    break;
                case SECURITY_EVENT:
                    // Drops the event while a dialog is open; the early return skips the break but
                    // has the same effect.
                    if (isShowing)
                        return;
                    // arg1 carries the event type from doSecurityEvent: type 4 adds a
                    // wrong-password toast before the dialog, while type 3 shows only the dialog.
                    if (msg.arg1 == 4) {
                        ToastUtils.showShort(LocalPlaybackActivity.this, R.string.kr_login_failed_pwd_error);
                    }
                    INordaRenCtrl ctrl = (INordaRenCtrl) msg.obj;
                    pwdDialog = DialogUtils.getEditNumDialog(LocalPlaybackActivity.this, getString(R.string.kr_device_security), getString(R.string.pw_settings_encrypt_custom_tip3), -1, new DialogUtils.Did() {
                        @Override
                        public void didConfirm(String password) {
                            //设置安全密码
                            isShowing = false;
                            // The password goes to the controller that raised the event, then any
                            // pending tick is cleared and playback restarts from the file's start
                            // with the count reset to 0.
                            ctrl.setSecurityPsw(password);
                            handler.removeMessages(Handler_key.TIME_TICK.ordinal());
                            realPlayback(0, 0);
                        }

                        @Override
                        public void didCancel() {
                            // Cancelling closes the activity; onDestroy then stops playback and
                            // clears pending messages.
                            LocalPlaybackActivity.this.finish();
                        }
                    }, 18);
                    pwdDialog.show();
                    isShowing = true;
                    break;
                case TOAST:
                    ToastUtils.showShort(LocalPlaybackActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_localplay_pw);
        Intent intent = getIntent();
        if (intent != null) {
            cameraId = intent.getIntExtra("CameraId", 0);
            owner = intent.getStringExtra("owner");
            // This must be present, because initView reads its start and end times immediately.
            mXmRemoteFile = intent.getParcelableExtra("XmRemoteFile");
        }
        // Must run before initView and realPlayback, since this is the only place mPlaybackCtrl is
        // assigned.
        registListener();

        initView();

        //检查回放能力
        if (XmSystem.getInstance().xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
            // Starts at 0 percent with a zero count; without the permission nothing plays until a
            // seek or a password confirm starts it.
            realPlayback(0, 0);
        }
    }

    private void initView() {
        TitleView tvTitle=(TitleView)findViewById(R.id.title_top);
        tvTitle.setTitle(getResources().getString(R.string.camera));
        tvTitle.setButton(0);
        tvTitle.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                finish();
            }
        });
        iv_switch = (ImageView) findViewById(R.id.iv_switch);
        tv_now = (TextView) findViewById(R.id.tv_now);
        TextView tv_max = (TextView) findViewById(R.id.tv_max);
        iv_pause_play = (ImageView) findViewById(R.id.iv_pause_play);
        iv_pause_play.setVisibility(View.GONE);
        seekbar = (SeekBar) findViewById(R.id.seekbar);

        // Both times go through Time.toMillis(false), so the span is in ms; a file running from
        // 10:00:00 to 10:02:00 gives 120000, which also becomes the seek bar maximum.
        duration = (int) (mXmRemoteFile.getEndTime().toMillis(false) - mXmRemoteFile.getStartTime().toMillis(false));

        // A zero or negative span disables the seek bar, so no seek can be started against an
        // empty range.
        if (duration <= 0) {
            seekbar.setEnabled(false);
        }

        seekbar.setMax(duration);

        tv_max.setText(FileUtil.formatDuration(true, duration));

        glView = new XmGlView(this, null);
        FrameLayout gl = (FrameLayout) findViewById(R.id.glview);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Makes the GL container square, each side equal to the screen width in pixels.
        params.width = dm.widthPixels;
        params.height = dm.widthPixels;
        gl.setLayoutParams(params);
        gl.addView(glView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        glView.setOnGLModelEnableListener(new OnGlModelEnableListener() {
            @Override
            public void onGlModelEnable(boolean flag) {
                // The mode switch button shows only while the GL view reports the alternate mode
                // available; INVISIBLE keeps its layout space.
                if (flag)
                    iv_switch.setVisibility(View.VISIBLE);
                else
                    iv_switch.setVisibility(View.INVISIBLE);
            }
        });

        iv_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                glView.switchMode();
            }
        });

        seekbar.setOnSeekBarChangeListener(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.kr_loading_data));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegistListener();
        stopPlayback();
        // Clears every pending tick, toast and security message so none runs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        DialogUtils.dismissDialog(pwdDialog);
        DialogUtils.hideSoftKeyboard(iv_pause_play);
    }

    private void registListener() {
        // The same controller object is kept for every later start, stop and continue.
        mPlaybackCtrl = XmSystem.getInstance().xmGetPlaybackController();

        // 注册回放速率监听
        mPlaybackCtrl.registerOnStreamRateListener(this);

        // 注册回放过程中安全事件监听器:异常登录
        mPlaybackCtrl.xmAddSecurityListener(this);

        mPlaybackCtrl.xmSetPlaybackCachePosListener(this);

        // 注册设备的监听器
        XmSystem.getInstance().xmGetSysEventDistributor().registerOnDevOnlineStateListener(this);

        // 注册播放过程中，连接断开
        XmSystem.getInstance().xmGetSysEventDistributor().registerOnPlayDisconnectListener(this);

        // 注册日志回调
        XmSystem.getInstance().xmGetLoggerConfiger().registerOnLogListener(printLogger);
    }

    private void unRegistListener() {
        XmSystem.getInstance().xmGetSysEventDistributor().unregisterOnDevOnlineStateListener(this);
        XmSystem.getInstance().xmGetSysEventDistributor().unregisterOnPlayDisconnectListener(this);
        XmSystem.getInstance().xmGetLoggerConfiger().unregisterOnLogListener(printLogger);
        // 播放控制取消注册
        if (mPlaybackCtrl != null) {
            mPlaybackCtrl.unregisterOnStreamRateListener(this);
            mPlaybackCtrl.xmRemoveSecurityListener(this);
            if (mPlaybackCtrl.isPlaying()) {
                mPlaybackCtrl.xmStop(playBackId);
            }
            mPlaybackCtrl.xmSetPlaybackCachePosListener(null);
        }
    }

    private void realPlayback(int progress, final int timeSpend) {
        // Any running stream is stopped before a new one starts.
        if (mPlaybackCtrl.isPlaying())
            mPlaybackCtrl.xmStop(playBackId);

        // Playback starts from a copy whose start time is moved to the given percent;
        // mXmRemoteFile itself is not changed.
        XmRemoteFile xmRemoteFile = getFileByPos(mXmRemoteFile, progress);
        mPlaybackCtrl.xmStartPlayback(glView, cameraId, xmRemoteFile, 0, new OnXmListener<Integer>() {
            @Override
            public void onErr(XmErrInfo error) {
                LogUtils.w("PW_SDK", "PW_SDK LocalPlaybackActivity realPlayback Error:" + error);
                onFail();
            }

            @Override
            public void onSuc(Integer id) {
                LogUtils.i("PW_SDK", "PW_SDK LocalPlaybackActivity realPlayback OK");
                playBackId = id;
                // The activity's count takes the caller's starting time only on success, so a
                // failed seek leaves it unchanged; the tick then runs from that value.
                LocalPlaybackActivity.this.timeSpend = timeSpend;
                Message.obtain(handler, Handler_key.TIME_TICK.ordinal()).sendToTarget();
            }

        });
    }

    private XmRemoteFile getFileByPos(XmRemoteFile remoteFile, int posPercent) {
        XmRemoteFile f = null;
        // Adds an integer percent of the span to the start: with start T and a 120000 ms span, 25
        // percent gives T plus 30000 ms. Multiplying before dividing by 100 keeps millisecond
        // precision.
        long posTime = remoteFile.getStartTime().toMillis(false) + (remoteFile.getEndTime().toMillis(false) - remoteFile.getStartTime().toMillis(false)) * posPercent / 100;
        Time time = new Time();
        time.set(posTime);
        f = new XmRemoteFile();
        f.setFileName(remoteFile.getFileName());
        f.setFilePath(remoteFile.getFilePath());
        f.setStartTime(time);
        // End time, name, path and size are copied unchanged, so only the start moves.
        f.setEndTime(remoteFile.getEndTime());
        f.setFileSize(remoteFile.getFileSize());

        return f;
    }

    @Override
    public void onStreamRate(long bps, long mStreamSize) {

    }

    @Override
    public void onSecurityNotify(XmSecurityEvent securityEvent) {
        doSecurityEvent(mPlaybackCtrl, securityEvent);
    }

    @Override
    public void onPlaybackPos(int pos) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cancels the running tick first; otherwise the old chain and the one started on success
        // would both advance timeSpend.
        handler.removeMessages(Handler_key.TIME_TICK.ordinal());
        // The percent is truncated, while the raw progress becomes the new count: 30000 of max
        // 120000 gives 25 percent and a count of 30000, and 30500 also starts at 25 percent but
        // counts from 30500.
        realPlayback(100 * seekBar.getProgress() / seekBar.getMax(), seekBar.getProgress());
    }

    @Override
    public void onDevOnlineChange(int cam_id, boolean isOnline) {
        // 设备上下线监控
        if (cam_id == cameraId) {
            if (!isOnline) {
                // Only events for this camera matter; going offline posts a toast, cancels the
                // tick and stops the stream.
                Message.obtain(handler, Handler_key.TOAST.ordinal(), getString(R.string.kr_device_offline)).sendToTarget();
                // 停止播放
                handler.removeMessages(Handler_key.TIME_TICK.ordinal());
                stopPlayback();
            } else {
                //重连
                handler.removeMessages(Handler_key.TIME_TICK.ordinal());
                // When the device comes back, the stream resumes from the counted position through
                // continutePlay instead of starting over.
                continutePlay();
            }
        }
    }

    private void stopPlayback() {
        // A value of -1 means no stream was ever started, so there is nothing to stop.
        if (playBackId >= 0) {
            mPlaybackCtrl.xmStop(playBackId);
        }
    }

    private void continutePlay() {
        // The resume point is the count as a truncated percent of duration, so 45000 of 180000
        // gives 25. timeSpend is not reset, so the tick continues from where it paused. The
        // original file is passed, not a trimmed copy.
        mPlaybackCtrl.xmContinewPlayback(playBackId, mXmRemoteFile, timeSpend * 100 / duration, new OnXmListener<Integer>() {
            @Override
            public void onErr(XmErrInfo error) {
                LogUtils.w("PW_SDK", "PW_SDK LocalPlaybackActivity continutePlay Error:" + error);
                onFail();
            }

            @Override
            public void onSuc(Integer id) {
                LogUtils.i("PW_SDK", "PW_SDK LocalPlaybackActivity continutePlay OK");
                playBackId = id;
                Message.obtain(handler, Handler_key.TIME_TICK.ordinal()).sendToTarget();
            }

        });
    }

    @Override
    public void onDisconnect() {
        onFail();
    }

    private void onFail() {
        // Shared error path for start, continue and disconnect: it posts a disconnect toast and
        // stops the progress tick, but does not stop the stream itself.
        Message.obtain(handler, Handler_key.TOAST.ordinal(), getString(R.string.kr_device_disconnected)).sendToTarget();
        handler.removeMessages(Handler_key.TIME_TICK.ordinal());

    }

    private void doSecurityEvent(INordaRenCtrl ctrl, XmSecurityEvent evt) {
        switch (evt.getmEventType()) {
            // Type 2 sets the owner account from the intent on the controller, but only when one
            // was given.
            case 2:
                if (!TextUtils.isEmpty(owner))
                    ctrl.setOwnerAccount(cameraId, owner);
                break;
            // Types 3 and 4 open the password dialog on the UI thread, and arg1 keeps the type for
            // the wrong-password toast; other types are ignored.
            case 3:
            case 4:
                // The controller goes along as msg.obj; the handler casts it back to
                // INordaRenCtrl.
                Message.obtain(handler, Handler_key.SECURITY_EVENT.ordinal(), evt.getmEventType(), 0, ctrl).sendToTarget();
                break;
        }
    }

    /**
     * The ordinals of these constants are the msg.what codes the handler decodes.
     */
    private enum Handler_key {
        SECURITY_EVENT, TOAST, TIME_TICK
    }
}
