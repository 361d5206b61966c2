/*
 * Shows the sixteen sensor slots of a device as a list and keeps them in step with server replies.
 * From each row the user can add or remove a sensor, pair one by scanning a six-character QR code,
 * or open its settings. initData builds the rows from cached values before the adapter is
 * attached, and onCreate then asks the server for zone info. Each action sends a command through
 * sendCustomCMD or setSensorAddOrDel and starts showHint's timeout. The didSuper callbacks do
 * their work on the UI thread, dismiss the progress dialog and update sensorList, which the
 * adapter holds by reference.
 */
package com.selbenix.cloud.module.n65;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.cloud.net.ResponseEntity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.io.ByteUtils;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.selbenix.zxing.activity.CaptureActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class N65_SensorActivity extends BaseActivity implements View.OnClickListener {

    private N65_SensorAdapter n65SensorAdapter;
    /**
     * Default display names, one per slot, built in initData as the sensor label string followed
     * by 1 to 16.
     */
    private String[] sensorNames = new String[16];
    private ACache aCache;
    private List<N65_Sensor> sensorList = new ArrayList<>();
    /**
     * Bitmask of the slots that hold a sensor: slots 1 to 8 use bits 8 to 15 and slots 9 to 16 use
     * bits 0 to 7, both in initData and in didSuperCustom.
     */
    private int sensorState = 0;
    /**
     * Row last acted on. It is the same object the list holds, so the attribute reply in
     * didSuperCustom updates that row directly, and setN65SensorForQr reads its slot number.
     */
    private N65_Sensor sensor;
    private MyHandler myHandler;

    // Allow vector drawables to be loaded from resources
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Shows the progress dialog and arms a timeout of delayed milliseconds. Removing all earlier
     * callbacks first means only the newest request's timeout can run. The response handlers
     * dismiss the dialog, so the timeout toast appears only if no reply arrived in time.
     */
    private void showHint(long delayed) {
        DialogUtils.showDialog(this, pDialog);
        myHandler.removeCallbacksAndMessages(null);
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pDialog.isShowing()) {
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(N65_SensorActivity.this, R.string.n65_timeout);
                }
            }
        }, delayed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n65_activity_remote_sensor);

        // The device entity is dereferenced later by setN65SensorForQr and the item click handler.
        appDevice = (APPDeviceInfoEntity) getIntent().getParcelableExtra("APPDeviceInfoEntity");
        myHandler = new MyHandler(this);

        // initData must run before the adapter is created, because it fills sensorList and sets
        // aCache, which getN65Zone also reads.
        initData();

        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_name)).setText(getString(R.string.n65_sensor));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        n65SensorAdapter = new N65_SensorAdapter(this, sensorList);
        n65SensorAdapter.setItemClickListener(mItemClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(n65SensorAdapter);

        // The dialog cannot be cancelled by the user, so it stays until a reply dismisses it or
        // showHint's timeout fires.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.n65_loading));
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);

        getN65Zone();
    }

    private void getN65Zone() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("managerid", settingManager.getManagerId());
        map.put("usercode", settingManager.getUsername());
        map.put("deviceid", aCache.getAsString("deviceid"));
        sendCustomCMD("appgetzoneinfo_request", map);
    }

    /**
     * Restores the rows from cache. Slot n gets a default name and takes its added flag from bit
     * n+7 for n up to 8, or bit n-9 above that. When a sensorattr entry exists, the slot also gets
     * fields unpacked from its attr value. For example, a cached mask of 0x0101 marks slots 1 and
     * 9 as added.
     */
    private void initData() {

        aCache = ACache.get(this);
        for (int i = 0; i < 16; i++) {
            sensorNames[i] = getString(R.string.n65_sensor) + (i + 1);
        }

        String sensor = aCache.getAsString("sensor");
        // With no cached mask, sensorState stays 0, so every slot starts as not added.
        if (sensor != null)
            sensorState = Integer.parseInt(sensor);
        for (int i = 1; i < 17; i++) {
            N65_Sensor n65Sensor = new N65_Sensor();
            n65Sensor.num = i;
            n65Sensor.name = sensorNames[i - 1];
            int delt;
            if (i < 9)
                delt = i + 7;
            else
                delt = i - 9;
            n65Sensor.isadd = (sensorState >> delt & 0x01) == 1;
            JSONObject jsonObject = aCache.getAsJSONObject("sensorattr" + i);
            if (jsonObject == null) {
                sensorList.add(n65Sensor);
            } else {
                try {
                    int attr = jsonObject.getInt("attr");
                    // attr packs three fields: bits 0-2 hold the attribute, bits 3-6 the type and
                    // bit 7 the arming flag, and a value of 255 gives zero for all three. For
                    // example, 138 (0x8A) gives attr 2, stype 1 and arming 1.
                    n65Sensor.attr = attr == 255 ? 0 : attr & 0x0007;
                    n65Sensor.stype = attr == 255 ? 0 : (attr & 0x0078) >> 3;
                    n65Sensor.arming = attr == 255 ? 0 : (attr >> 7) & 0x0001;
                    n65Sensor.delayarm = jsonObject.getInt("delayarm");
                    n65Sensor.delayarming = jsonObject.getInt("delayarming");
                    n65Sensor.itime = jsonObject.getInt("triggt");
                    n65Sensor.stime = jsonObject.getInt("trigdt");
                    n65Sensor.sno = jsonObject.getString("sno");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sensorList.add(n65Sensor);
            }
        }
    }


    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Opens the QR scanner only when a network is available; the scan result returns to
     * onActivityResult with request code 100.
     */
    private void codeMethod() {
        if (NetworkUtils.isNetworkConnected(N65_SensorActivity.this)) {
            Intent intent = new Intent(N65_SensorActivity.this, CaptureActivity.class);
            startActivityForResult(intent, 100);
        } else {
            Toast.makeText(this, R.string.kr_network_is_not_connect, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or settings screen changes nothing.
        if (resultCode != RESULT_OK)
            return;
        Bundle extras = data.getExtras();
        if (extras == null)
            return;
        if (requestCode == 100) {
            String code = extras.getString("result");
            // Only a six-character code that passes ByteUtils.isstring is sent; anything else
            // shows an error toast.
            if (code != null && code.length() == 6 && ByteUtils.isstring(code)) {
                setN65SensorForQr(code);
            } else {
                Toast.makeText(N65_SensorActivity.this, getResources().getString(R.string.n65_code_error), Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 200) {
            sensor = extras.getParcelable("sensor");
            if (sensor != null) {
                // Removing and then inserting at num - 1 replaces the row in place, keeping slot n
                // at index n - 1. The sensor field now points at the returned object, which is the
                // one the list holds.
                sensorList.remove(sensor.num - 1);
                sensorList.add(sensor.num - 1, sensor);
            }
            n65SensorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the scanned code for the slot held in sensor, which the QR click set. The device index
     * is the slot number plus 8, so slot 1 is index 9 and slot 16 is index 24.
     */
    private void setN65SensorForQr(String code) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceid", aCache.getAsString("deviceid"));
        map.put("account", appDevice.getImeaOrMac());
        map.put("ctrltype", appDevice.getCtype());
        map.put("idx", sensor.num + 8);
        map.put("code", code);
        sendCustomCMD("setn65sensorforqr_request", map);
        showHint(5000);
    }

    private N65_SensorAdapter.OnItemClickListener mItemClickListener = new N65_SensorAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, N65_SensorAdapter.ViewName viewName, int position) {
            // The clicked row is kept in sensor for the QR request and for any attribute reply
            // that follows.
            sensor = sensorList.get(position);
            if (viewName == N65_SensorAdapter.ViewName.ADD) {
                // Passes 1 when the slot already holds a sensor and 0 when it is empty, so one
                // button both removes and adds. The reply gets 10 seconds before the timeout toast
                // shows.
                setSensorAddOrDel(appDevice, sensor.isadd ? 1 : 0, sensor.num + 8);
                showHint(10000);
            } else if (viewName == N65_SensorAdapter.ViewName.QR_CODE) {
                codeMethod();
            } else {
                // Settings open only for slots that hold a sensor; the edited row comes back with
                // request code 200.
                if (!sensor.isadd) {
                    ToastUtils.showShort(N65_SensorActivity.this, R.string.n65_add_device_first);
                    return;
                }
                Intent intent = new Intent(N65_SensorActivity.this, N65_SensorSettingActivity.class);
                intent.putExtra("APPDeviceInfoEntity", appDevice);
                intent.putExtra("sensor", sensor);
                startActivityForResult(intent, 200);
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the callbacks stops a pending showHint timeout from touching the dialog after
        // the activity is destroyed.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
        DialogUtils.dismissDialog(pDialog);
    }

    @Override
    public void didSuperGetAllNames(final int error_code, final String error_message, final String arg1, final JSONArray jsonArray1, final JSONArray jsonArray2) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(pDialog);
                if (error_code != 0) {
                    ToastUtils.showShort(N65_SensorActivity.this, error_message);
                    return;
                } else {
                    try {
                        // Entries 8 to 23 of jsonArray2 map to slots 1 to 16, and an empty name
                        // keeps the current one. If the array has fewer than 24 entries,
                        // JSONException is thrown and logged. The names already copied stay, but
                        // the list is not refreshed.
                        for (int i = 8; i < 8 + 16; i++) {
                            JSONObject jsonObj = (JSONObject) jsonArray2.get(i);
                            String name = jsonObj.getString("name");
                            if (!name.isEmpty()) {
                                sensorList.get(i - 8).name = name;
                            }
                        }
                        n65SensorAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void didSuperCustom(final ResponseEntity responseEntity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(pDialog);
                JSONObject jsonObject = responseEntity.getData();
                try {
                    // A nonzero code shows the server message and leaves the list untouched.
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code != 0) {
                        ToastUtils.showShort(N65_SensorActivity.this, msg);
                        return;
                    } else {
                        String func = responseEntity.getFunc();
                        // Both replies carry the full slot mask. If it equals the current mask, a
                        // toast is shown and the list is not refreshed. Otherwise each row's added
                        // flag is rebuilt with the layout initData uses: index 0 reads bit 8 and
                        // index 8 reads bit 0.
                        if ("getn65sensors_response".equals(func) || "setn65sensorforqr_response".equals(func)) {
                            int sensor = jsonObject.getInt("sensor");
                            if (sensor == sensorState) {
                                ToastUtils.showShort(N65_SensorActivity.this, R.string.n65_sensor_study);
                                return;
                            } else {
                                sensorState = sensor;
                            }
                            for (int i = 0; i < 16; i++) {
                                int delt;
                                if (i < 8)
                                    delt = i + 8;
                                else
                                    delt = i - 8;
                                sensorList.get(i).isadd = (sensorState >> delt & 0x01) == 1;
                            }
                        }

                        if ("setn65sensorattr_response".equals(func)) {
                            // Here sensor is the field again, because the int local is scoped to
                            // the block above; with no row clicked yet, the reply is ignored.
                            // Unlike the cache, this reply sends attr, stype and arming as
                            // separate values.
                            if (sensor == null)
                                return;
                            sensor.attr = jsonObject.getInt("attr");
                            sensor.stype = jsonObject.getInt("stype");
                            sensor.arming = jsonObject.getInt("alarming");
                            sensor.delayarm = jsonObject.getInt("delayarm");
                            sensor.delayarming = jsonObject.getInt("delayarming");
                            sensor.itime = jsonObject.getInt("triggt");
                            sensor.stime = jsonObject.getInt("trigdt");
                            sensor.sno = jsonObject.getString("sno");
                        }
                        n65SensorAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the activity only through a weak reference. Messages get the default Handler handling,
     * and showHint uses the handler only to post its timeout.
     */
    static class MyHandler extends Handler {
        private final WeakReference<N65_SensorActivity> mActivty;

        private MyHandler(N65_SensorActivity activity) {
            mActivty = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
