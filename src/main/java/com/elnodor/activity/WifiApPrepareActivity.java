/*
 * Guides the user to join a camera's own access point, a network whose SSID starts with "IPCAM-",
 * and then opens SearchCameraActivity. The switch can come from onResume after a 1-second delay,
 * from the connectivity receiver, or from Next once the camera network is found. The handler and
 * openSearch are shared by all three paths. Every post is preceded by removeCallbacks, and pause
 * or back cancels it, so at most one delayed switch is pending. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.elnodor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.velrevia.R;
import com.selbenix.sdk.util.io.SystemResource;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.elnodor.main.HiActivity;

/**
 * AP设置前准备
 */
public class WifiApPrepareActivity extends HiActivity {
    private ViewFlipper iv_ap_config;
    private Button btnNext;
    /**
     * Set once the receiver opens the search screen directly, so later broadcasts do nothing.
     */
    private boolean isFirst;
    /**
     * Written by onActivityResult and read by Next to decide between searching and opening Wi-Fi
     * settings.
     */
    private boolean isReady;
    private ConnecteChangeBroadcast broadcast;
    private final Handler handler = new Handler();
    private final Runnable openSearch = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(WifiApPrepareActivity.this, SearchCameraActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_prepare);
        initView();

        broadcast = new ConnecteChangeBroadcast();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcast, intentFilter);
    }

    private void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        btnNext = (Button) findViewById(R.id.btnNext);
        iv_ap_config = (ViewFlipper) findViewById(R.id.iv_ap_config);

        // The flipper holds a single image.
        iv_ap_config.addView(getImageView(R.drawable.icon_reset));

        //点击返回图标，退出当前界面
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(openSearch);
                finish();
            }
        });
        //点击下一步，找到指定摄像头
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels any scheduled switch so the search screen is not started twice.
                handler.removeCallbacks(openSearch);
                //判断摄像头是否准备就绪
                if (isReady) {
                    Intent intent = new Intent(WifiApPrepareActivity.this, SearchCameraActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Opens Wi-Fi settings; on return, onActivityResult sets isReady from the SSID
                    // joined there.
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 100);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        String SSID = NetworkUtils.getCurentWifiSSID(this);
        // When already on a camera network, the switch runs one second after the screen resumes.
        if (SSID.startsWith("IPCAM-")) {
            btnNext.setText(getString(R.string.btn_next));
            handler.removeCallbacks(openSearch);
            handler.postDelayed(openSearch, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here means an "IPCAM-" SSID found while paused is handled only by the
        // receiver.
        handler.removeCallbacks(openSearch);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iv_ap_config.isFlipping())
            iv_ap_config.stopFlipping();
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        this.unregisterReceiver(broadcast);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rechecks the current SSID whenever this screen returns from Wi-Fi settings (code 100),
        // or on any result with RESULT_OK.
        if (requestCode == 100 || resultCode == RESULT_OK) {
            String SSID = NetworkUtils.getCurentWifiSSID(this);
            if (SSID.startsWith("IPCAM-")) {
                btnNext.setText(getString(R.string.btn_next));
                isReady = true;
            } else {
                isReady = false;
            }
        }

    }

    private ImageView getImageView(int image_id) {
        ImageView item = new ImageView(this);
        item.setImageResource(image_id);
        return item;
    }

    /**
     * Catches joining an "IPCAM-" network: opens the search screen at once while this screen is not
     * on top (for example in Wi-Fi settings), else schedules it as onResume does.
     */
    public class ConnecteChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every connectivity change, but acts only while Wi-Fi is connected.
            if (NetworkUtils.isWifiConnected(context)) {
                if (!isFirst) {
                    if (NetworkUtils.getCurentWifiSSID(WifiApPrepareActivity.this).startsWith("IPCAM-")) {

                        // When this screen is on top, the switch is scheduled as in onResume instead.
                        if (!SystemResource.isTopActivity(WifiApPrepareActivity.this)) {
                            isFirst = true;
                            Intent i = new Intent(WifiApPrepareActivity.this, SearchCameraActivity.class);
                            startActivity(i);

                            finish();
                        } else {
                            handler.removeCallbacks(openSearch);
                            handler.postDelayed(openSearch, 1000);
                        }
                    }

                }

            }
        }
    }
}
