package com.calviza.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.calviza.service.MgrServerConnectService;

import com.elnodor.base.HiToast;
import com.selbenix.BaseActivity;
import com.velrevia.R;

/**
 * A screen that needs the mgr server: while it is in front, a lasting loss of the mgr connection
 * (MGR_CONNECT_OUTTIME_ACTION) tells the user and closes it.
 */
public class MgrConnectFocusActivity extends BaseActivity {
    /** Sent by MgrServerConnectService and the camera SDK's mgr monitor. */
    public static final String MGR_CONNECT_OUTTIME_ACTION = "com.showmo.mgr.connect.outtime";

    private final BroadcastReceiver outtimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMgrConnectOuttime();
        }
    };

    /** The service keeps the mgr sign-in while the screen lives and reports a lasting loss. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, MgrServerConnectService.class));
    }

    @Override
    protected void onDestroy() {
        stopService(new Intent(this, MgrServerConnectService.class));
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(outtimeReceiver, new IntentFilter(MGR_CONNECT_OUTTIME_ACTION));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(outtimeReceiver);
        super.onPause();
    }

    protected void onMgrConnectOuttime() {
        HiToast.showToast(this, getString(R.string.elnodor_mgr_connect_outtime));
        finish();
    }
}
