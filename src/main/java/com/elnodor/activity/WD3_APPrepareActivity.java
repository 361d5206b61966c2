/*
 * Runs access-point Wi-Fi provisioning for one device type. The user is sent to the system Wi-Fi
 * settings to join the device hotspot, whose SSID prefix comes from the device type. A
 * connectivity broadcast closes the settings screen once the current SSID matches, and onResume
 * then posts START_CONFIG. doConfig sends the home SSID and password through Esptouch and starts a
 * 60-second countdown driven by a Timer. A "+WIFILINK:OK" reply yields a MAC, and binding is then
 * retried every 10 seconds until success opens the main screen. A timeout or "+WIFILINK:FAIL"
 * shows the retry controls instead. All UI changes go through one main-thread handler, which is
 * set to null in onDestroy.
 */
package com.elnodor.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.selbenix.model.espressif.esptouch.Esptouch;
import com.selbenix.model.espressif.listener.ESPAPListener;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.elnodor.utils.WifiUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * WD3 AP配网
 */

public class WD3_APPrepareActivity extends BaseActivity implements OnClickListener {
    private ImageView ivBack;
    private Button btnNext;
    private ConnecteChangeBroadcast broadcast;
    /**
     * Ensures the settings screen is closed only once per hotspot join; retry resets it to false
     * before reopening settings.
     */
    private boolean isFirst;

    private Timer timer;//定时器，配网倒计时
    /**
     * Tracks whether the current Timer is still running, so each handler branch cancels it at most
     * once.
     */
    private boolean isTimerTick = true;//是否开启定时器
    private AnimationSet animationSet;//旋转框框动画
    private int secondleft = 60;//从60s向0s计时

    private TextView tv_errorTip;
    private Button btn_retry;
    private CheckBox cb_config;
    private ImageView iv_ring;

    private RelativeLayout rl_next;
    private RelativeLayout rl_config;

    private WifiUtils wifiUtils;
    private String deviceType;
    private String wifiSSIDHead; // 配置设备AP热点的前缀
    private String ssid;
    private String pwd;
    private ImageView iv_ap_config;
    private String mac;
    private Esptouch mEsptouch;
    /**
     * Volatile because Esptouch callbacks may arrive on another thread; doConfig resets it, and
     * doLinkOk sets it so only the first link result is acted on.
     */
    private volatile boolean isFinished;
    private TextView tv_fail_hint;
    private NotificationManager mNotificationManager;
    private boolean isBoundOK;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what must be an ordinal of handler_key posted by this class; any other value
            // would throw ArrayIndexOutOfBoundsException here.
            handler_key what = handler_key.values()[msg.what];
            switch (what) {
                case TICK_TIME:
                    // Example: the first tick arrives 1 s after doConfig and takes 60 to 59; the
                    // 60th tick reaches 0, which stops the timer and reports failure instead of
                    // showing 0.
                    secondleft--;
                    if (secondleft <= 0) {
                        timer.cancel();
                        isTimerTick = false;
                        handler.sendEmptyMessage(handler_key.CONFIG_FAILED.ordinal());
                        return;
                    }
                    cb_config.setText(String.valueOf(secondleft));
                    break;
                case CONFIG_SUCCESS:
                    // Drops queued BIND_DEVICE retries and ticks before leaving, so nothing fires
                    // against a finishing screen.
                    handler.removeCallbacksAndMessages(null);
                    if (isTimerTick && timer != null) {
                        timer.cancel();
                        isTimerTick = false;
                    }
                    startActivity(new Intent(WD3_APPrepareActivity.this, MainActivity_GIZ.class));
                    finish();
                    break;

                case CONFIG_FAILED:
                    if (isTimerTick && timer != null) {
                        timer.cancel();
                        isTimerTick = false;
                    }
                    //按钮显示
                    tv_errorTip.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.VISIBLE);
                    cb_config.setVisibility(View.GONE);
                    iv_ring.setVisibility(View.GONE);
                    iv_ring.clearAnimation();
                    // Also clears the pending BIND_DEVICE retry loop, so a failed run stops trying
                    // to bind.
                    removeCallbacksAndMessages(null);
                    break;
                case START_CONFIG:
                    rl_next.setVisibility(View.GONE);
                    rl_config.setVisibility(View.VISIBLE);
                    // A previous run's timer is cancelled here because doConfig replaces the timer
                    // field with a new one.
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
                case BIND_DEVICE:
                    if (!StringUtils.isEmpty(mac) && NetworkUtils.isNetworkConnected(WD3_APPrepareActivity.this)) {
                        bindSuperDevice(mac.toUpperCase(), "");
                        LogUtils.e("jdoe_ESP_APLINK",
                                "绑定mac = " + mac + "; 次数 ");
                    }
                    // Reschedules itself on every pass, even when no MAC or network is available,
                    // so binding keeps retrying until CONFIG_SUCCESS or CONFIG_FAILED clears the
                    // queue or the activity is destroyed.
                    handler.sendEmptyMessageDelayed(handler_key.BIND_DEVICE.ordinal(), 10 * 1000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_prepare_wd3);
        wifiUtils = WifiUtils.getInstance(getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            deviceType = intent.getStringExtra("DevType");
            ssid = intent.getStringExtra("SSID");
            pwd = intent.getStringExtra("PASSWORD");
        }
        // Without a device type no hotspot prefix can be chosen. Finishing before the receiver is
        // registered leaves broadcast null, which is what onDestroy checks.
        if (StringUtils.isEmpty(deviceType)) {
            finish();
            return;
        }
        ivBack = findViewById(R.id.ivBack_prepare);
        ivBack.setOnClickListener(this);
        rl_next = findViewById(R.id.rl_next);
        rl_config = findViewById(R.id.rl_config);
        iv_ap_config = findViewById(R.id.iv_ap_config);
        ImageView iv_ap_config_bg = findViewById(R.id.iv_ap_config_bg);
        TextView tv_ap_tips = findViewById(R.id.tv_ap_tips);
        tv_fail_hint = (TextView) findViewById(R.id.tv_fail_hint);
        //提示文字加下划线
        tv_fail_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_fail_hint.getPaint().setAntiAlias(true);
        tv_fail_hint.setOnClickListener(this);
        setWifiSSIDHead(tv_ap_tips);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        tv_errorTip = findViewById(R.id.tv_errorTip);
        btn_retry = findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(this);
        cb_config = findViewById(R.id.cb_config);
        iv_ring = findViewById(R.id.iv_ring);
        animationSet = AnimationControl.stratAnimation_configWifi();//加载动画
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //注册网络监听广播
        broadcast = new ConnecteChangeBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcast, filter);
    }

    /**
     * 设置搜索wifi SSID前缀
     */
    private void setWifiSSIDHead(TextView tv_ap_tips) {
        // Only "KR-WD3" sets a prefix. Any other type gets an empty prefix, and because every SSID
        // starts with "", any network is then treated as the hotspot.
        switch (deviceType) {
            case "KR-WD3":
                wifiSSIDHead = "KERUI_WD3_";
                iv_ap_config.setImageResource(R.drawable.icon_config_ap_wd3);
                tv_ap_tips.setText(getResources().getString(R.string.config_ap_connect_tip_wd3));
                break;
            default:
                wifiSSIDHead = "";
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the early finish in onCreate, where neither the receiver nor the views were set
        // up.
        if (broadcast == null) {
            return;
        }
        unregisterReceiver(broadcast);
        // Cancels a notification whose id is this drawable resource id.
        mNotificationManager.cancel(R.drawable.ic_launcher);
        if (mEsptouch != null) {
            mEsptouch.stop();
        }
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        // Setting the handler to null makes the timer task and doLinkOk drop any result that
        // arrives after destruction.
        handler = null;
        iv_ring.clearAnimation();
    }


    @Override
    public void onBackPressed() {
        // Sends back presses through the back icon's click, which finishes the activity.
        ivBack.performClick();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btnNext:
                //进入wifi设置界面
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);
                break;
            case R.id.ivBack_prepare:
                finish();
                break;
            case R.id.btn_retry:
                // If the phone is still on the hotspot, configuration restarts directly; otherwise
                // the user is sent back to settings, and onResume restarts it after the hotspot is
                // joined.
                if (NetworkUtils.getCurentWifiSSID(this).startsWith(wifiSSIDHead)) {
                    tv_errorTip.setVisibility(View.GONE);
                    btn_retry.setVisibility(View.GONE);
                    cb_config.setVisibility(View.VISIBLE);
                    cb_config.setText(String.valueOf(60));
                    secondleft = 60;
                    doConfig();
                } else {
                    isFirst = false;
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);
                }
                break;
            case R.id.tv_fail_hint:
                startHintAct();
                break;
        }
    }

    /**
     * 启动提示Activity
     */
    private void startHintAct() {
        // Only "KR-WSD05" opens a hint screen; for every other device type, tapping the hint does
        // nothing.
        switch (deviceType) {
            case "KR-WSD05":
                Intent intent = new Intent(this, WSD05_LightsNoFlickerActivity.class);
                intent.putExtra("title", tv_fail_hint.getText().toString());
                intent.putExtra("hint", getString(R.string.lights_no_flicker_hint));
                startActivity(intent);
                break;
        }
    }


    /**
     * 连接到wifi广播接收类
     */
    public class ConnecteChangeBroadcast extends BroadcastReceiver {

        public ConnecteChangeBroadcast() {
            super();
        }

        /**
         * wifi更变的动作
         */

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every connectivity change; isFirst stops later changes from calling
            // finishActivity again while still on the hotspot.
            boolean startsWith = NetworkUtils.getCurentWifiSSID(WD3_APPrepareActivity.this).startsWith(wifiSSIDHead);
            if (!isFirst && startsWith) {
                isFirst = true;
                finishActivity(1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a run is active the ring is visible, so it is not restarted. After a failure the
        // ring is hidden, so returning to the screen while on the hotspot restarts configuration
        // 500 ms later.
        if (NetworkUtils.getCurentWifiSSID(WD3_APPrepareActivity.this).startsWith(wifiSSIDHead)) {
            if (!iv_ring.isShown()) {
                handler.sendEmptyMessageDelayed(handler_key.START_CONFIG.ordinal(), 500);
            }
        }
    }

    /**
     * 开启config
     */
    private void doConfig() {
        cb_config.setClickable(false);
        iv_ring.setVisibility(View.VISIBLE);
        iv_ring.startAnimation(animationSet);
        // A new Timer is needed on each run because a cancelled Timer cannot be rescheduled.
        timer = new Timer();
        isFinished = false;
        startConfigESPByAP(ssid, pwd);
        // Runs on the Timer thread, so it only posts a message. Copying the field first avoids a
        // race with onDestroy setting it to null between the check and the send.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Handler h = handler;
                if (h != null)
                    h.sendEmptyMessage(handler_key.TICK_TIME.ordinal());
            }
        }, 1000, 1000);
        isTimerTick = true;
    }

    private void startConfigESPByAP(String ssid, String password) {
        mEsptouch = Esptouch.getInstance();
        // The 60 passed here matches the 60-second countdown; the server address is derived from
        // the server IP held in settingManager.
        mEsptouch.startAp(ssid, password, NetworkUtils.getCurrentConnectedServer(settingManager.getServerIP()), 60, new ESPAPListener() {

            @Override
            public void sendWifiTimeOut() {
            }

            @Override
            public void sendWifiOk(String result) {

            }

            @Override
            public void linkWifiOk(String result) {
                // Only linkWifiOk acts on the outcome; the send callbacks are empty, so a send
                // timeout leaves failure to the countdown.
                doLinkOk(result);
            }
        });
    }

    private enum handler_key {TICK_TIME, CONFIG_SUCCESS, CONFIG_FAILED, START_CONFIG, BIND_DEVICE, BIND_DEVICE_FAIL}

    /**
     * Synchronized together with isFinished, so concurrent or repeated link callbacks result in
     * only one stop and one message.
     */
    private synchronized void doLinkOk(String result) {
        // A result that comes after onDestroy has no handler to post to.
        Handler h = handler;
        if (isFinished || h == null) {
            return;
        }
        mEsptouch.stop();
        if (result.startsWith("+WIFILINK:OK")) {
            // Expects at least 25 characters, with one character after the 12-character prefix and
            // then a 12-character MAC. For example, "+WIFILINK:OK,A1B2C3D4E5F6" gives
            // "A1B2C3D4E5F6"; a shorter reply throws StringIndexOutOfBoundsException.
            mac = result.substring(13, 25);
            LogUtils.e("jdoe_ESP_APLINK", "AP成功， mac = " + mac);
            // Waits 2 s before the first bind attempt, after which BIND_DEVICE reschedules itself
            // every 10 s.
            h.sendEmptyMessageDelayed(handler_key.BIND_DEVICE.ordinal(), 2000);
        } else if (result.startsWith("+WIFILINK:FAIL")) {
            h.sendEmptyMessage(handler_key.CONFIG_FAILED.ordinal());
        }
        // Set for any reply, including an unrecognized prefix. In that case Esptouch is already
        // stopped and the countdown alone ends the run as a failure.
        isFinished = true;
    }

    @Override
    public void didBindDevice(int code, String err, APPDeviceInfoEntity deviceInfoEntity) {
        // Codes 0 and 1 both count as success; any other code leaves the 10-second bind retry
        // running.
        if (code == 0 || code == 1) {
            handler.sendEmptyMessage(handler_key.CONFIG_SUCCESS.ordinal());
        }
    }

    @Override
    public void didGetAllDecides_APP(int code, String err, int serialLenth, int lenth, int length, int allLength, ArrayList<APPDeviceInfoEntity> deviceList) {
        if (!isBoundOK) {
            return;
        }
        // Clears the bind retries and ticks before success is posted, so no BIND_DEVICE fires
        // after the switch to the main screen.
        handler.removeCallbacksAndMessages(null);
        LogUtils.e("", "接收数据OK");
        if (code == 0) {
            LogUtils.e("TAG09 mainActivity 接收数据OK", "错误码=" + code + "错误信息：" + err);
            Message.obtain(handler, handler_key.CONFIG_SUCCESS.ordinal()).sendToTarget();
        }
    }
}
