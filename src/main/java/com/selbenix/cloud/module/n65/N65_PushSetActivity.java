/*
 * Shows four push-notification switches for a device and changes them through the server, keeping
 * each switch as one bit of an int mask named status. onCreate picks the mode from the isN65
 * extra: in that mode the starting mask comes from ACache and changes go out as a
 * setdevicepush_request command, otherwise it comes from the current device and changes go through
 * setDoorSensorInfo. A tap computes a new mask, sends it and shows a progress dialog with a
 * five-second timeout. The reply callbacks then copy the server's mask into status and re-check
 * the rows.
 */
package com.selbenix.cloud.module.n65;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.cloud.net.ResponseEntity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.PushEntity;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class N65_PushSetActivity extends BaseActivity implements View.OnClickListener {
    private N65_PushSetAdapter pushAdapter;
    /**
     * Holds exactly four rows, one per bit 0 to 3 of status; the adapter shares this same list, so
     * row changes made here show after notifyDataSetChanged.
     */
    private ArrayList<PushEntity> dataList = new ArrayList<>();
    private MyHandler myHandler;

    //push
    private Boolean isN65;
    /**
     * Last mask loaded at start or confirmed by a reply; bit i set means row i is on, so 5 turns
     * on rows 0 and 2.
     */
    private int status = 0;
    private com.selbenix.cloud.module.n65.ACache aCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_set_w10c);
        myHandler=new MyHandler(this);
        // A missing extra counts as true, so the cache-backed mode is the default.
        isN65 = getIntent().getBooleanExtra("isN65", true);
        if (isN65)
        {
            appDevice = (APPDeviceInfoEntity) getIntent().getParcelableExtra("APPDeviceInfoEntity");
            aCache = com.selbenix.cloud.module.n65.ACache.get(this);
            String pushstat = aCache.getAsString("pushstat");
            // A null or empty cached value leaves status at 0, so all four switches start off.
            if (pushstat!=null&&!pushstat.isEmpty()) status=Integer.parseInt(pushstat);
        }else{
            appDevice =getCurrentDevice();
            // In this mode the starting mask is the push mask stored on the device returned by
            // getCurrentDevice.
            status=appDevice.getWd3_pushstat();
        }
        // initData builds the rows from status, so status must already be set by the branches
        // above.
        initData();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.setting_ivBack).setOnClickListener(this);
        ListView lvPush = (ListView) findViewById(R.id.lv_push);
        pushAdapter = new N65_PushSetAdapter(this, dataList);
        lvPush.setAdapter(pushAdapter);
        lvPush.setOnItemClickListener(onItemClickListener);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.n65_loading));
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
    }

    private void initData() {
        // Labels follow bit order, and the two modes order them differently: bit 0 is the alarm
        // row in this mode but the arm row otherwise, so one mask value means different switches
        // per mode.
        String[] pushText = {getString(R.string.n65_push_alarm),getString(R.string.n65_push_arm),getString(R.string.n65_push_disarm),getString(R.string.n65_push_stay)};
        if (!isN65){
            pushText[0]=getString(R.string.n65_push_arm);
            pushText[1]=getString(R.string.n65_push_disarm);
            pushText[2]=getString(R.string.n65_push_alarm);
            pushText[3]=getString(R.string.kr_wd3_push_reset);
        }
        for (int i = 0; i < 4; i++) {
            // Row i is checked when bit i of status is 1; with status 6 (binary 0110) rows 1 and 2
            // start checked.
            PushEntity pushEntity = new PushEntity(pushText[i], (status>>i&1) == 1);
            dataList.add(pushEntity);
        }
    }

    @Override
    public void onClick(View v) {
        // The only click listener this activity registers is on the back icon, so any click here
        // closes the screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myHandler!=null){
            // Drops a pending timeout so it cannot show a toast after the screen is gone.
            myHandler.removeCallbacksAndMessages(null);
            myHandler=null;
        }
    }


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Shift binds tighter than ^, so this flips only the tapped row's bit: status 5 with
            // position 1 becomes 7. status itself changes only when a reply reports the value.
            int newStatus = status ^ 1 << position;
            if (isN65){
                HashMap<String, Object> map=new HashMap<>();
                // This mode addresses the device by the deviceid stored in ACache, not by
                // appDevice.
                map.put("deviceid",aCache.getAsString("deviceid"));
                map.put("pushstat",newStatus);
                sendCustomCMD("setdevicepush_request",map);
            }else{
                // The new mask is written into appDevice before sending, but status and the rows
                // keep the old value until didGetDoorSensorInfo reports back.
                appDevice.setWd3_pushstat(newStatus);
                setDoorSensorInfo(appDevice);
            }
            // Both branches end here, so every tap shows the blocking dialog until a reply or the
            // timeout.
            showHint();
        }
    };

    private void showHint() {
        DialogUtils.showDialog(this, pDialog);
        // Clears any earlier countdown so rapid taps leave only one five-second timeout, measured
        // from the latest tap.
        myHandler.removeCallbacksAndMessages(null);
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A reply dismisses the dialog first, which makes this check false and turns the
                // timeout into a no-op.
                if (pDialog.isShowing()){
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(N65_PushSetActivity.this, R.string.n65_timeout);
                }
            }
        }, 5000);
    }

    @Override
    public void didSuperCustom(final ResponseEntity entity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(pDialog);
                JSONObject data = entity.getData();
                String func = entity.getFunc();
                try {

                    int code = data.getInt("code");
                    String msg = data.getString("msg");
                    if (code == 0) {
                        // Only setdevicepush_response changes state; other successful replies just
                        // close the dialog.
                        if ("setdevicepush_response".equals(func)) {
                            //更新UI
                            int pushs = data.getInt("pushstat");
                            // The reply's mask replaces newStatus, so the rows show what the
                            // device accepted rather than what was tapped.
                            status = pushs;
                            for (int i = 0; i < 4; i++) {
                                dataList.get(i).setChecked((pushs>>i&1) == 1);
                            }
                            pushAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showShort(N65_PushSetActivity.this, msg);
                    }
                } catch (JSONException e) {
                    // A reply missing code, msg or pushstat is only logged; the dialog is already
                    // closed and the rows stay as they were.
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void didGetDoorSensorInfo(final int code, final String msg, final JSONObject info,final APPDeviceInfoEntity wd3) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(pDialog);
                // On success the mask comes from the returned wd3 entity rather than from
                // appDevice; on failure the server message is shown and the rows stay unchanged.
                if (code == 0) {
                    int wd3_pushstat = wd3.getWd3_pushstat();
                    status = wd3_pushstat;
                    for (int i = 0; i < 4; i++) {
                        dataList.get(i).setChecked((wd3_pushstat>>i&1) == 1);
                    }
                    pushAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showShort(N65_PushSetActivity.this, msg);
                }
            }
        });
    }

    /**
     * Description 定义一个Handler类
     * 静态的handler，对外部类不持有对象的引用，但是Handler中想要调用Activity的话，需要增加一个Activity的弱引用
     */
    static class MyHandler extends Handler {


        private final WeakReference<N65_PushSetActivity> mActivty;
        private MyHandler(N65_PushSetActivity activity) {
            mActivty = new WeakReference<N65_PushSetActivity>(activity);

        }
        /**
         * No messages are handled here; the activity uses this handler only to post and clear the
         * timeout Runnable.
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }



}
