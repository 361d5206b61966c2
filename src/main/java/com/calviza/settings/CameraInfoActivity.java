/*
 * Shows read-only details of one camera. The type comes from the "deviceType" extra, and the rest
 * comes from a single xmGetWifi request made in initView. The success callback posts the XmWifi to
 * handler, which fills the Wi-Fi name, version, IP, MAC and signal image on the main thread. A
 * failed request is only logged, so those views keep their layout content.
 */
package com.calviza.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.TitleView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * 摄像机基本信息
 */
public class CameraInfoActivity extends BaseActivity {
    private int cameraId;
    private String deviceType = "";
    private TextView tv_wifi, tv_system, tv_ip, tv_mac;
    private ImageView iv_siginal;
    private IXmInfoManager mXmInfoManager;

    /**
     * Ordinals travel as msg.what and are mapped back with values(), so the constant order must
     * stay fixed.
     */
    private enum Handler_key {SET_SUCC, SET_FAIL, GET_DATA}

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key){
                case SET_SUCC:
                    ToastUtils.showShort(CameraInfoActivity.this, getString(R.string.kr_device_set_success));
                    finish();
                    break;
                case SET_FAIL:
                    ToastUtils.showShort(CameraInfoActivity.this, getString(R.string.kr_device_set_failed) + "(" + msg.obj + ")");
                    break;
                case GET_DATA:
                    // obj is the XmWifi passed to onSuc in initView.
                    XmWifi xmWifi = (XmWifi)msg.obj;

                    tv_wifi.setText(xmWifi.getCurrentssid());
                    tv_system.setText(xmWifi.getVersion());
                    // The address arrives as an int and is turned into dotted form by intToIp.
                    tv_ip.setText(intToIp(xmWifi.getLocalIp()));
                    tv_mac.setText(xmWifi.getMac());

                    iv_siginal.setImageResource(R.drawable.wifi1_signal);
                    // The raw getWifiDb value becomes the drawable level, so the level ranges in
                    // wifi1_signal decide which image shows.
                    iv_siginal.setImageLevel(xmWifi.getWifiDb());
                    break;
                default:
                    break;
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_info_pw);

        Intent intent = getIntent();
        if (intent != null) {
            cameraId = intent.getIntExtra("uid", 0);
            deviceType = intent.getStringExtra("deviceType");
        }

        mXmInfoManager = XmSystem.getInstance().xmGetInfoManager(cameraId);
        initView();
    }

    private void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.title_top);
        titleView.setTitle(getString(R.string.pw_settings_camera_info));
        titleView.setButton(0);
        titleView.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                // Every navigation button closes the screen, whatever which is.
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_type)).setText(deviceType);
        tv_wifi = (TextView) findViewById(R.id.tv_wifi);
        tv_system = (TextView) findViewById(R.id.tv_system);
        tv_ip = (TextView) findViewById(R.id.tv_ip);
        tv_mac = (TextView) findViewById(R.id.tv_mac);
        iv_siginal = (ImageView) findViewById(R.id.iv_siginal);

        // Requested after all views are bound, because the GET_DATA case writes into them.
        mXmInfoManager.xmGetWifi(new OnXmListener<XmWifi>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK","SettingsActivity GetWifi Error = " + xmErrInfo);
            }

            @Override
            public void onSuc(XmWifi wifi) {
                LogUtils.i("PW_SDK","SettingsActivity GetWifi Success");
                Message.obtain(handler, Handler_key.GET_DATA.ordinal(), wifi).sendToTarget();
            }
        });
    }

    /**
     * Reads the lowest byte first: 0x0101A8C0 gives 192.168.1.1. The & 0xFF on the last byte
     * removes the sign bits that >> 24 copies in for negative values.
     */
    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }
}
