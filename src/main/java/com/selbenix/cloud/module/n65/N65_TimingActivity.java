/*
 * Hosts two tabs of timer lists, arming timers and socket timers, for the device passed in the
 * launching intent, and routes server replies back to them. A local broadcast or a direct showHint
 * call shows a blocking progress dialog that closes itself after five seconds. When a reply
 * arrives through didSuperCustom, the dialog is closed and the packed attr field is split into
 * N65_Timing fields. The entry is then passed to the matching tab's updateList.
 */
package com.selbenix.cloud.module.n65;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.cloud.net.ResponseEntity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class N65_TimingActivity extends BaseActivity implements
        View.OnClickListener {

    private ViewPager vp;
    private LoadingBroadcastReceiver mReceiver;
    /**
     * Used only for the delayed timeout; its weak reference keeps it from holding the activity.
     */
    private MyHandler myHandler;
    private N65_TimingPageAdapter mPagerAdapter;


    /**
     * Earlier callbacks are cleared first, so each new request restarts the five-second window and
     * an older timeout cannot close the dialog for a newer request.
     */
    public void showHint() {
        DialogUtils.showDialog(this, pDialog);
        myHandler.removeCallbacksAndMessages(null);
        myHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // If a reply has already dismissed the dialog, the timeout does nothing and shows
                // no toast.
                if (pDialog.isShowing()) {
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(N65_TimingActivity.this, R.string.n65_timeout);
                }
            }
        }, 5000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n65_activity_timing);
        myHandler = new MyHandler(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // The two titles give the page adapter two pages, and their order must match its
        // fragments: arming at 0, socket at 1.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.n65_arming));
        list.add(getString(R.string.n65_outlet));
        // The same key is used when N65_TimingBCFFragment passes the device on to the edit screen.
        appDevice = (APPDeviceInfoEntity) getIntent().getParcelableExtra("APPDeviceInfoEntity");
        mPagerAdapter = new N65_TimingPageAdapter(getSupportFragmentManager(), list,
                appDevice);
        vp = (ViewPager) findViewById(R.id.vp);
        vp.setAdapter(mPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(vp);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.n65_loading));
        // The dialog cannot be dismissed by the user, so only a reply or the timeout closes it.
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        mReceiver = new LoadingBroadcastReceiver();
        // Any local broadcast with this action shows the loading dialog.
        IntentFilter filter = new IntentFilter(
                "com.selbenix.n65.action.LOADING_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                filter);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is given this listener, so any click here closes the screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myHandler != null) {
            // Pending callbacks are dropped so the timeout runnable cannot touch the dialog after
            // the activity is gone.
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
        DialogUtils.dismissDialog(pDialog);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void didSuperCustom(final ResponseEntity responseEntity) {
        // The body runs on the UI thread, so the dialog and the fragment lists are only changed
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(pDialog);
                JSONObject obj = responseEntity.getData();
                try {
                    // A non-zero code means failure: the server message is shown and no list
                    // changes.
                    if (obj.getInt("code") != 0) {
                        String msg = obj.getString("msg");
                        ToastUtils.showShort(N65_TimingActivity.this, msg);
                    } else {
                        String func = responseEntity.getFunc();
                        if ("setn65autoarm_response".equals(func)) {
                            // The page adapter returns its cached fragment for position 0, so the
                            // tab being shown is the one that receives the new entry.
                            N65_Timing n65Timing = new N65_Timing();
                            int attr = obj.getInt("attr");
                            // Bit 0 of attr is isSet, bit 1 is isEnable, and bits 2 and up are
                            // armStatus. For example, attr 11 (binary 1011) gives isSet 1,
                            // isEnable 1 and armStatus 2, which reverses the packing in
                            // N65_TimingBCFFragment.setArm.
                            n65Timing.isSet = attr & 0x01;//b0
                            n65Timing.isEnable = (attr >> 1) & 0x01;//b1
                            n65Timing.armStatus = attr >> 2;//b2,3
                            n65Timing.groupNum = obj.getInt("group");
                            n65Timing.week = obj.getInt("week");
                            n65Timing.time = obj.getString("time");
                            ((N65_TimingBCFFragment) mPagerAdapter.getItem(0))
                                    .updateList(n65Timing);
                        }
                        // The two func names differ, so at most one of the two branches runs.
                        if ("setn65autoswitch_response".equals(func)) {
                            N65_Timing n65Timing = new N65_Timing();
                            int attr = obj.getInt("attr");
                            n65Timing.isSet = attr & 0x01;//b0
                            n65Timing.isEnable = (attr >> 1) & 0x01;//b1
                            // Socket replies lay out attr differently: bit 2 is onOffStatus and
                            // bits 3 and up are socketNum. For example, attr 29 (binary 11101)
                            // gives isSet 1, isEnable 0, onOffStatus 1 and socketNum 3.
                            n65Timing.onOffStatus = (attr >> 2) & 0x01;//b2
                            n65Timing.socketNum = (attr >> 3);//b3,4,5,6,7
                            n65Timing.groupNum = obj.getInt("group");
                            n65Timing.week = obj.getInt("week");
                            n65Timing.time = obj.getString("time");
                            ((N65_TimingSocketFragment) mPagerAdapter.getItem(1))
                                    .updateList(n65Timing);
                        }
                    }
                } catch (JSONException e) {
                    // On a malformed reply the dialog is already closed and the lists stay
                    // unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

    static class MyHandler extends Handler {

        private final WeakReference<N65_TimingActivity> mActivty;

        private MyHandler(N65_TimingActivity activity) {
            mActivty = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // No messages are handled; the handler only runs posted runnables.
            super.handleMessage(msg);
        }
    }

    private class LoadingBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast starts or restarts the loading dialog and its timeout.
            showHint();
        }
    }
}
