/*
 * Activity that walks the user through smart-config pairing of a camera and then registers the
 * camera in the local camera list. The start checkbox is enabled only while Wi-Fi is connected and
 * the SDK is logged in. Pressing it starts a countdown and calls startSmartConfigBind with the
 * SSID and password from the intent. The SDK answers through didSmartConfigBind, which queues the
 * device and requests a bind through bindSuperDevice. didBindDevice then pairs that bind result
 * with the queued device and saves the camera, and every outcome reaches the UI as a handler
 * message that resets the page.
 */
package com.calviza.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.animator.AnimationControl;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.ui.LogUtils;
import com.elnodor.base.CrashApplication;
import com.elnodor.base.TitleView;
import com.elnodor.bean.HiDataValue;
import com.elnodor.bean.MyCamera;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 配网页面
 */
public class WifiConfigActivity extends BaseActivity {
   
    //标识IPC的接口,用于适配不同UI的IPC
    private static final String DEV_TYPE="DevType";

    private TextView tv_ap_tips;
    private CheckBox cb_config;
    private ImageView iv_ring;

    private AnimationSet animationSet;
    private String ssid;
    private String pwd;
    /**
     * Seconds shown on the button; startConfig resets it to 60 and each tick decrements it, so the
     * button reads 59, 58 and so on.
     */
    private int cur = 60;
    /**
     * Devices whose smart-config bind succeeded and are waiting for a bind result; didBindDevice
     * takes them out in arrival order, one per accepted result.
     */
    private ConcurrentLinkedQueue<XmDevice> mXmDevices = new ConcurrentLinkedQueue<>();
    /**
     * Runs for 60 000 ms in 1 000 ms ticks; if no result cancels it first, onFinish stops the SDK
     * bind and posts CONFIG_ERROR with no text, so the button shows config_error and no toast
     * appears.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            cur--;
            cb_config.setText(String.valueOf(cur));
        }

        @Override
        public void onFinish() {
            CrashApplication.sPuweiSDK.stopSmartConfigBind();
            Message.obtain(handler, Handler_key.CONFIG_ERROR.ordinal()).sendToTarget();

        }
    };
    private String devType;

    /**
     * Messages carry ordinal() as what and are decoded with values()[what], so reordering these
     * constants changes which case runs.
     */
    private enum Handler_key {
        CONFIG_SUCC,  //通知用户配网成功
        CONFIG_ERROR;  //通知用户配网失败
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler_key type = Handler_key.values()[msg.what];
            switch (type) {
                case CONFIG_SUCC:
                    finishConfig();
                    Toast.makeText(WifiConfigActivity.this, getString(R.string.w10c_bind_device_success), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(WifiConfigActivity.this, MainActivity_GIZ.class));
                    break;
                case CONFIG_ERROR:
                    finishConfig();
                    cb_config.setText(getString(R.string.config_error));
                    // Null on the timeout path; both SDK failure paths put a failure text followed
                    // by an id here.
                    String tips = (String) msg.obj;
                    if (!TextUtils.isEmpty(tips)) {
                        Toast.makeText(WifiConfigActivity.this, tips, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // 锁屏时显示页面并解除锁屏
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // 点亮屏幕并保持屏幕唤醒
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_smartlink_pw);
        Intent intent = getIntent();
        if (intent != null) {
            ssid = intent.getStringExtra("SSID");
            pwd = intent.getStringExtra("PASSWORD");
            devType = intent.getStringExtra(DEV_TYPE);
            // Stored so that didSmartConfigBind can read the device type back from settings when
            // the SDK reports success.
            settingManager.setCustomStringKeyValue(DEV_TYPE, devType);
        }
        initView();
    }

    private void initView() {
        TitleView tv = (TitleView) findViewById(R.id.title_top);
        tv.setTitle(getString(R.string.config_air));
        tv.setButton(0);
        tv.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                WifiConfigActivity.this.finish();
            }
        });
        cb_config = (CheckBox) findViewById(R.id.cb_config);
        iv_ring = (ImageView) findViewById(R.id.iv_ring);
        animationSet = AnimationControl.stratAnimation_configWifi();
        cb_config.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isPressed limits the start to a user's tap; the setChecked(false) in
                // finishConfig neither presses nor checks, so it never restarts pairing.
                if (compoundButton.isPressed() && b) {
                    startConfig();
                }
            }
        });
        ImageView iv_hint = (ImageView) findViewById(R.id.iv_config);
        tv_ap_tips = (TextView) findViewById(R.id.tv_ap_tips);
        // Three groups of device types get the n662 tip text with their own image; any other type
        // keeps the layout's tip text and shows the n68 image.
        if (devType.equals("KR-N662") || devType.equals("KR-N663")){
            tv_ap_tips.setText(getString(R.string.pw_config_tips_n662));
            iv_hint.setImageResource(R.drawable.icon_reset);
        } else if (devType.equals("KR-N65")) {
            tv_ap_tips.setText(getString(R.string.pw_config_tips_n662));
            iv_hint.setImageResource(R.drawable.n65_ic_config);
        } else if (devType.equals("KR-N692")) {
            tv_ap_tips.setText(getString(R.string.pw_config_tips_n662));
            iv_hint.setImageResource(R.drawable.n692_config);
        } else {
            iv_hint.setImageResource(R.drawable.n68_config);
        }


        if(!CrashApplication.sPuweiSDK.isLogin){
            //若没有登录直接不允许用户点击开始
            cb_config.setClickable(false);
            tv_ap_tips.setText(R.string.n65_pw_config_error);
            tv_ap_tips.setTextColor(Color.RED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on each resume so that a Wi-Fi change or a login made while away enables or
        // disables the start button.
        if (isWifiConnected() && CrashApplication.sPuweiSDK.isLogin) {
            cb_config.setClickable(true);
        }else {
            tv_ap_tips.setText(R.string.n65_pw_config_error);
            tv_ap_tips.setTextColor(Color.RED);
            cb_config.setClickable(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the SDK bind and cancels the countdown, so onFinish cannot post to this activity
        // after it is gone.
        CrashApplication.sPuweiSDK.stopSmartConfigBind();
        finishConfig();
    }

    /**
     * 判断Wifi是否已连接
     *
     * @return true:已连接<br/>
     * false:未连接
     */
    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        if (cm != null) {
            networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } else {
            networkInfo = null;
        }
        // A missing ConnectivityManager and missing Wi-Fi info both count as not connected.
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * 开始配网
     */
    private void startConfig() {
        cur = 60;
        // Made unclickable while pairing runs so a second tap cannot start another round;
        // finishConfig makes it clickable again.
        cb_config.setClickable(false);
        cb_config.setText(getString(R.string.airlink_btn_starting));
        iv_ring.setVisibility(View.VISIBLE);
        iv_ring.startAnimation(animationSet);
        timer.start();
        CrashApplication.sPuweiSDK.startSmartConfigBind(ssid, pwd);
    }

    /**
     * 配网结束，让页面恢复原状
     */
    private void finishConfig() {
        if (timer != null) {
            timer.cancel();
        }
        iv_ring.setVisibility(View.GONE);
        iv_ring.clearAnimation();
        cb_config.setClickable(true);
        cb_config.setChecked(false);
    }

    //PuweiSdk 配网回调
    @Override
    public void didSmartConfigBind(boolean success, XmDevice xmDevice, int errorType, String uuid, String cause, XmErrInfo xmErrInfo) {
        if (success) {
            mXmDevices.add(xmDevice);
            LogUtils.e("dev_WifiConfigActivity_didSmartConfigBind","mXmDevices.size = "+mXmDevices.size() + "; MAC = "+xmDevice.getmUuid());
            String configDevType = settingManager.getCustomStringKeyValue(DEV_TYPE);
            // Passes the stored device type as both the first and third argument, the uuid as
            // text, and a fixed address string; the result comes back through didBindDevice.
            bindSuperDevice(configDevType, xmDevice.getmUuid() + "", configDevType, getString(R.string.kr_device_hint_address1));
        } else {
            // A failed smart-config bind goes straight to CONFIG_ERROR with the uuid appended, and
            // the device queue is left unchanged.
            Message.obtain(handler, Handler_key.CONFIG_ERROR.ordinal(), getString(R.string.w10c_bind_device_failed) + ":" + uuid).sendToTarget();
        }
    }

    //设备绑定回调
    @Override
    public void didBindDevice(int errorCode, String bindDeviceUid, APPDeviceInfoEntity appDeviceInfoEntity) {
        //errorCode 0为添加设备成功，1为设备已存在，列表中无则添加，在成功的基础上添加到摄像头列表中，其他值为错误
        if (errorCode == 0 || errorCode == 1) {
            // A stored camera whose uid matches the bound id, ignoring case, is removed first so
            // that saving does not leave two entries for one camera; the break ends the scan after
            // the first match.
            for (MyCamera lc : HiDataValue.CameraList) {//UID已经存在，先删除，后更新设备，避免重复
                if (appDeviceInfoEntity.getUniqueDeviceId().equalsIgnoreCase(lc.getUid())) {
                    HiDataValue.CameraList.remove(lc);
                    break;
                }
            }
            //构造设备，iotcamera
            MyCamera mMyCamera = new MyCamera(getApplicationContext(), appDeviceInfoEntity.getName(), appDeviceInfoEntity.getUniqueDeviceId(), "admin", "admin");
            //解码器存APPDeviceInfoEntity
            mMyCamera.setKrdevice(appDeviceInfoEntity);  //保存设备信息

            LogUtils.e("dev_WifiConfigActivity_didSmartConfigBind","mXmDevices.size = "+mXmDevices.size());
            // poll returns the oldest queued device, or null when the queue is empty, so each
            // accepted bind consumes exactly one queued device.
            mMyCamera.setXmDevice(mXmDevices.poll()); //保存设备对象
            mMyCamera.saveInCameraList(); //加入列表并保存
            // Success resets the page, shows a toast and opens the main screen on top of this
            // activity.
            Message.obtain(handler, Handler_key.CONFIG_SUCC.ordinal()).sendToTarget();
        } else {//设备添加失败
            // The failure text travels in msg.obj. The handler shows config_error on the button
            // and the text as a toast.
            Message.obtain(handler, Handler_key.CONFIG_ERROR.ordinal(), getString(R.string.w10c_bind_device_failed) + ":" + bindDeviceUid).sendToTarget();
        }
    }
}
