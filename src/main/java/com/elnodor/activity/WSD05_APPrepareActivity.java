/*
 * Guides the user through joining a device's own Wi-Fi access point and then sends that device the
 * home network credentials over TCP. The "DevType" extra picks the SSID prefix, and the user is
 * sent to the system Wi-Fi settings. A connectivity broadcast and onResume detect when the phone
 * is on a network whose SSID starts with that prefix, and a delayed START_CONFIG message then runs
 * doConfig. doConfig sends one AT+WIFI request and starts a 60-second countdown. Ticks, success
 * and failure all reach the main thread as handler messages whose what is a handler_key ordinal,
 * and they share isBoundOK, isTimerTick and secondleft.
 */
package com.elnodor.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.animator.AnimationControl;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.sdk.constant.SDKInit;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.elnodor.activity.tcplib.TCPClient;
import com.elnodor.activity.tcplib.TCPClientManager;
import com.elnodor.activity.tcplib.TcbCallback;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WSD05_APPrepareActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private Button btnNext;
    private RelativeLayout rl_next, rl_config;
    private ImageView iv_ap_config;
    private String deviceType;
    private ImageView iv_ring;
    private Button btn_retry;
    private TextView tv_errorTip;
    private NotificationManager mNotificationManager;
    private ConnecteChangeBroadcast broadcast;
    private CheckBox cb_config;
    private AnimationSet animationSet;
    private String wifiSSIDHead;//WiFi SSID 头按照设备类型拼接
    private String ssid;
    private String pwd;
    private Timer timer;
    private TextView tv_fail_hint;
    /**
     * Set once the device replies BOUND:OK; after that, failures are no longer reported and
     * didGetAllDecides_APP is allowed to finish the flow.
     */
    private boolean isBoundOK;
    /**
     * Keeps the connectivity receiver from closing the Wi-Fi settings screen more than once; retry
     * sets it back to false before reopening settings.
     */
    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_prepare_wsd05);

        Intent intent = getIntent();
        if (intent != null) {
            deviceType = intent.getStringExtra("DevType");
            ssid = intent.getStringExtra("SSID");
            pwd = intent.getStringExtra("PASSWORD");
        }
        // finish() does not stop onCreate, so deviceType is given a non-null value here because a
        // switch on a null String throws NullPointerException.
        if (StringUtils.isEmpty(deviceType)) {
            deviceType = "";
            finish();
        }

        ivBack = (ImageView) findViewById(R.id.ivBack_prepare);
        ivBack.setOnClickListener(this);
        rl_next = (RelativeLayout) findViewById(R.id.rl_next);
        rl_config = (RelativeLayout) findViewById(R.id.rl_config);
        iv_ap_config = (ImageView) findViewById(R.id.iv_ap_config);
        ImageView iv_ap_config_bg = (ImageView) findViewById(R.id.iv_ap_config_bg);
        TextView tv_ap_tips = (TextView) findViewById(R.id.tv_ap_tips);

        tv_fail_hint = (TextView) findViewById(R.id.tv_fail_hint);
        tv_fail_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_fail_hint.getPaint().setAntiAlias(true);
        tv_fail_hint.setOnClickListener(this);

        // The device type decides which SSID prefix counts as the device's access point and which
        // artwork and tip are shown; only "KR-WSD05" starts a frame animation.
        switch (deviceType) {
            case "KR-WSD05":
                wifiSSIDHead = "KERUI_WSD05_";
                iv_ap_config_bg.setImageResource(R.drawable.wsd05_config_background);
                String sb = getResources().getString(R.string.config_ap_connect_tip_wsd05);
                tv_ap_tips.setText(sb);
                startMainAnimationDrawable(R.drawable.wsd05_config_start);
                break;
            case "KR-WD3":
                wifiSSIDHead = "KERUI_WGD16_";
                iv_ap_config.setImageResource(R.drawable.wsd05_config_background);
                tv_ap_tips.setText(getResources().getString(R.string.config_ap_connect_tip_wsd05));
                break;
            default:
                wifiSSIDHead = "";
                break;
        }

        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        tv_errorTip = (TextView) findViewById(R.id.tv_errorTip);
        btn_retry = (Button) findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(this);
        cb_config = (CheckBox) findViewById(R.id.cb_config);
        iv_ring = (ImageView) findViewById(R.id.iv_ring);
        animationSet = AnimationControl.stratAnimation_configWifi();
        mNotificationManager = (NotificationManager) WSD05_APPrepareActivity.this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        broadcast = new ConnecteChangeBroadcast();
        // Watching connectivity changes lets the screen notice the phone joining the device's
        // access point while the Wi-Fi settings activity is still in front; the receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcast, filter);
    }

    /**
     * A resource id of 0 is ignored, and the drawable is only started when it is an
     * AnimationDrawable, so a static image can be passed as well.
     */
    private void startMainAnimationDrawable(int imageRes) {
        if (imageRes == 0) {
            return;
        }
        iv_ap_config.setImageResource(imageRes);
        Drawable drawable = iv_ap_config.getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    private void stopMainAnimationDrawable() {
        Drawable drawable = iv_ap_config.getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = ((AnimationDrawable) drawable);
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down everything that can still post work: the receiver, the animation, open TCP
        // clients, the timer and queued messages. Setting handler to null makes the TimerTask and
        // TCP callbacks, which check for null, stop posting to this activity.
        super.onDestroy();
        unregisterReceiver(broadcast);
        stopMainAnimationDrawable();
        mNotificationManager.cancel(R.drawable.ic_launcher);
        TCPClientManager.closeAll();
        if (isTimerTick && timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
        iv_ring.clearAnimation();
    }

    @Override
    public void onBackPressed() {
        // Routing back through the back icon's click keeps both exits on the same finish path.
        ivBack.performClick();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ivBack_prepare:
                WSD05_APPrepareActivity.this.finish();
                break;
            case R.id.btnNext:
                // Request code 1 lets ConnecteChangeBroadcast close this settings screen with
                // finishActivity(1) once the right network is joined.
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);
                break;
            case R.id.btn_retry:
                // Retry only restarts configuration if the phone is still on the device's access
                // point. Otherwise it clears isFirst and reopens Wi-Fi settings, so the receiver
                // can close them again.
                if (NetworkUtils.getCurentWifiSSID(this).startsWith(wifiSSIDHead)) {
                    tv_errorTip.setVisibility(View.GONE);
                    btn_retry.setVisibility(View.GONE);
                    cb_config.setVisibility(View.VISIBLE);
                    cb_config.setText(String.valueOf(60));
                    // The countdown is restored to 60 because TICK_TIME decrements secondleft on
                    // every tick.
                    secondleft = 60;
                    doConfig();
                } else {
                    isFirst = false;
                    Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(i, 1);
                }
                break;
            case R.id.tv_fail_hint:
                startHintAct();
                break;
            default:
                break;
        }
    }

    private void startHintAct() {
        switch (deviceType) {
            case "KR-WSD05":
                Intent intent = new Intent(this, WSD05_LightsNoFlickerActivity.class);
                intent.putExtra("title", tv_fail_hint.getText().toString());
                intent.putExtra("hint", getString(R.string.lights_no_flicker_hint));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * On every connectivity change, checks whether the current SSID starts with wifiSSIDHead. The
     * first match closes the settings activity, which brings this screen back and so runs
     * onResume.
     */
    public class ConnecteChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean isEspSSID = NetworkUtils.getCurentWifiSSID(WSD05_APPrepareActivity.this).startsWith(wifiSSIDHead);
            if (!isFirst && isEspSSID) {
                isFirst = true;
                finishActivity(1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkUtils.getCurentWifiSSID(this).startsWith(wifiSSIDHead)) {
            // The ring is only visible while a run is in progress, so this check stops a resume
            // during a run from starting a second one. START_CONFIG is sent after a 500 ms delay.
            if (!iv_ring.isShown()) {
                handler.sendEmptyMessageDelayed(handler_key.START_CONFIG.ordinal(), 500);
            }
        }
    }

    /**
     * Steps run in this order: show and animate the ring, create a new Timer, send the request,
     * then schedule ticks every 1000 ms after an initial 1000 ms delay.
     */
    private void doConfig() {
        cb_config.setClickable(false);
        iv_ring.setVisibility(View.VISIBLE);
        iv_ring.startAnimation(animationSet);
        timer = new Timer();

        startConfigESPByAP(ssid, pwd);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The handler is copied to a local so that onDestroy setting the field to null
                // between the check and the send cannot cause a NullPointerException on the timer
                // thread.
                Handler h = handler;
                if (h != null)
                    h.sendEmptyMessage(handler_key.TICK_TIME.ordinal());
            }
        }, 1000, 1000);
        isTimerTick = true;
    }

    /**
     * Builds AT+WIFI="ssid","pwd","serverIP","managerId", with each value in double quotes. For
     * example, ssid Home and pwd 1234 give AT+WIFI="Home","1234","…","…". The server address is
     * first converted to an IP by SDKInit.translateDomain2IP, and getBytes() encodes the string
     * with the platform default charset.
     */
    private void startConfigESPByAP(String ssid, String pwd) {
        StringBuilder sb = new StringBuilder();
        sb.append("AT+WIFI=");
        sb.append("\"");
        sb.append(ssid);
        sb.append("\",\"");
        sb.append(pwd);
        sb.append("\",\"");
        sb.append(SDKInit.translateDomain2IP(settingManager.getServerIP()));
        sb.append("\",\"");
        sb.append(settingManager.getManagerId());
        sb.append("\"");
        // Both timeouts are 600000 ms (ten minutes), far beyond the 60-second countdown, which
        // calls closeAll when it reaches zero.
        TCPClient.build().server(SDKInit.AP_HOST, SDKInit.AP_PORT)
                .connTimeout(600000)
                .requeTimeout(600000)
                .request(sb.toString().getBytes(), new TcbCallback() {
                    @Override
                    public void onFail(Throwable e) {
                        LogUtils.e("", "失败：" + e.getMessage());
                        // Failures that arrive after BOUND:OK are ignored, so closing the
                        // connection on success does not bring up the error screen.
                        if (!isBoundOK) {
                            if (handler != null)
                                handler.sendEmptyMessage(handler_key.CONFIG_FAILED.ordinal());
                        }
                    }

                    @Override
                    public void onSuccess(String msg) {
                        LogUtils.e("", "成功：" + msg);
                        // Only a reply containing "BOUND:OK" counts as success; any other reply is
                        // just logged while the countdown continues. Success is posted 10 s later,
                        // and didGetAllDecides_APP can move it sooner.
                        if (!StringUtils.isEmpty(msg) && msg.contains("BOUND:OK") && handler != null) {
                            isBoundOK = true;
                            handler.sendEmptyMessageDelayed(handler_key.CONFIG_SUCCESS.ordinal(), 10 * 1000);
                            TCPClientManager.closeAll();
                        }
                    }
                });
    }

    /**
     * Message.what carries these ordinals and handleMessage maps them back with values()[what], so
     * a what outside 0 to 3 would throw ArrayIndexOutOfBoundsException.
     */
    private enum handler_key {
        TICK_TIME, CONFIG_SUCCESS, CONFIG_FAILED, START_CONFIG
    }

    /**
     * Starts true before any timer exists, which is why every cancel also checks timer != null.
     */
    private boolean isTimerTick = true;
    private int secondleft = 60;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case TICK_TIME:
                    // Example: from 60 the first tick shows 59, and the sixtieth tick, about 60 s
                    // after doConfig, reaches 0 and takes the branch below.
                    secondleft--;
                    // At zero the timer stops itself, the TCP request is closed and, unless the
                    // device already bound, the run is reported as failed.
                    if (secondleft <= 0) {
                        timer.cancel();
                        isTimerTick = false;
                        TCPClientManager.closeAll();
                        if (!isBoundOK)
                            handler.sendEmptyMessage(handler_key.CONFIG_FAILED.ordinal());
                    } else {
                        cb_config.setText(String.valueOf(secondleft));
                    }
                    break;
                case CONFIG_SUCCESS:
                    // Pending ticks and failure messages are dropped first, so nothing acts on
                    // this screen after the app moves to the main screen.
                    handler.removeCallbacksAndMessages(null);
                    if (isTimerTick && timer != null) {
                        timer.cancel();
                        isTimerTick = false;
                    }
                    Intent intent = new Intent(WSD05_APPrepareActivity.this, MainActivity_GIZ.class);
                    startActivity(intent);
                    WSD05_APPrepareActivity.this.finish();
                    break;
                case CONFIG_FAILED:
                    // Stops the countdown and switches the view to the error tip and retry button,
                    // hiding the ring and counter.
                    if (isTimerTick && timer != null) {
                        timer.cancel();
                        isTimerTick = false;
                    }
                    tv_errorTip.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.VISIBLE);
                    cb_config.setVisibility(View.GONE);
                    iv_ring.setVisibility(View.GONE);
                    iv_ring.clearAnimation();
                    break;
                case START_CONFIG:
                    // Starts a fresh 60-second run. Any earlier timer is cancelled before doConfig
                    // replaces it, and the ring is reset so doConfig can show it and restart its
                    // animation.
                    rl_next.setVisibility(View.GONE);
                    rl_config.setVisibility(View.VISIBLE);
                    if (isTimerTick && timer != null) {
                        timer.cancel();
                        isTimerTick = false;
                    }
                    tv_errorTip.setVisibility(View.GONE);
                    btn_retry.setVisibility(View.GONE);
                    cb_config.setVisibility(View.VISIBLE);
                    cb_config.setText(String.valueOf(60));
                    secondleft = 60;
                    cb_config.setChecked(true);
                    cb_config.setClickable(false);
                    iv_ring.setVisibility(View.GONE);
                    iv_ring.clearAnimation();
                    doConfig();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ignored until the device has replied BOUND:OK. With errorID 0 it drops the delayed
     * CONFIG_SUCCESS and posts one right away, so navigation does not wait the full 10 s.
     */
    @Override
    public void didGetAllDecides_APP(int errorID, String error,
                                     int status, int header, int count, int idx,
                                     ArrayList<APPDeviceInfoEntity> infoList) {
        if (!isBoundOK)
            return;
        LogUtils.e("", "接收数据OK");
        if (errorID == 0) {
            handler.removeCallbacksAndMessages(null);
            LogUtils.e("TAG09 mainActivity 接收数据OK", "错误码=" + errorID + "错误信息：" + error);
            Message.obtain(handler, handler_key.CONFIG_SUCCESS.ordinal()).sendToTarget();
        }
    }
}
