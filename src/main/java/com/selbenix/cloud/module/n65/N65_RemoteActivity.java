/*
 * Shows eight remote slots for one device and keeps them in step with the server. Slot state
 * starts from the local cache, a bitmask plus per-slot counts, and then a zone-info request
 * refreshes the names. Each request raises a blocking progress dialog and posts a timeout on
 * myHandler; each server callback dismisses the dialog and clears that timeout. Row clicks from
 * the adapter set the shared remote field, which the QR, rename and binding-result paths then
 * read, so a row must be clicked before those requests run.
 */
package com.selbenix.cloud.module.n65;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * 编码器页面
 */
public class N65_RemoteActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Carries only the delayed timeout runnables from showHint; removing its callbacks cancels a
     * pending timeout.
     */
    private MyHandler myHandler;
    private N65_RemoteAdapter n65RemoteAdapter;
    /**
     * Default display names, one per slot, at indexes 0 to 7.
     */
    private String[] remoteNames = new String[8];
    /**
     * Holds exactly eight entries built in initData; slot number n lives at index n - 1, which
     * onActivityResult relies on when it replaces an entry.
     */
    private List<N65_Remote> remotes = new ArrayList<>();
    /**
     * Bit i maps to the slot at index i, so a mask of 0b101 marks slots 1 and 3 as added.
     */
    private int remoteState = 0; //编码器配置，用位表示
    private ACache aCache;
    /**
     * The row last clicked; the rename, QR and binding paths all share it, and the binding
     * screen's result replaces it.
     */
    private N65_Remote remote;
    private Dialog nameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n65_activity_remote_sensor);
        // appDevice and pDialog are inherited fields, not declared in this class.
        appDevice = getIntent().getParcelableExtra("APPDeviceInfoEntity");
        myHandler = new MyHandler(N65_RemoteActivity.this);
        // initData must run before the adapter is built, since it fills remotes and sets aCache,
        // which getN65Zone also reads.
        initData();
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTitle_name)).setText(R.string.n65_remote);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        n65RemoteAdapter = new N65_RemoteAdapter(this, remotes);
        n65RemoteAdapter.setItemClickListener(mItemClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(n65RemoteAdapter);
        // The user cannot dismiss the progress dialog; only a response callback or the showHint
        // timeout closes it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.n65_loading));
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        getN65Zone();
    }

    /**
     * Asks the server for zone info for the cached device id; the reply arrives in
     * didSuperGetAllNames, which supplies the slot and sensor names.
     */
    private void getN65Zone() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("managerid", settingManager.getManagerId());
        params.put("usercode", settingManager.getUsername());
        params.put("deviceid", aCache.getAsString("deviceid"));
        sendCustomCMD("appgetzoneinfo_request", params);
        showHint(5000);
    }

    private void initData(){
        aCache = ACache.get(this);

        for(int i = 0; i < 8; i++){
            remoteNames[i] = getString(R.string.n65_remote) + (i + 1);
        }
        // The cached sensor value packs the remote bitmask in its bits above 16; for example
        // "196608" shifts to 3, marking slots 1 and 2 as added. A missing value leaves remoteState
        // at 0, and a non-numeric one throws NumberFormatException.
        String sensor = aCache.getAsString("sensor");
        if (sensor != null){
            int value = Integer.parseInt(sensor);
            remoteState = value >> 16;

        }
        for(int i = 1; i < 9; i++){
            N65_Remote n65Sensor = new N65_Remote();
            n65Sensor.num = i;
            n65Sensor.name = remoteNames[i-1];
            // Tests bit i - 1 of the mask: with remoteState 3, i = 3 gives (3 >> 2) & 1 = 0, so
            // slot 3 is not added.
            n65Sensor.isadd = ((remoteState >>  (i-1)) & 0x01) == 1;
            String num = aCache.getAsString("remote" + i);
            // Per-slot count cached under the keys remote1 to remote8, defaulting to 0 when
            // absent.
            n65Sensor.remote_sensors = num == null ? 0 : Integer.parseInt(num);
            remotes.add(n65Sensor);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click here closes the screen.
        finish();
    }

    /**
     * Shows the progress dialog and, after delay milliseconds, closes it with a timeout toast if
     * no response has dismissed it first; a callback prevents the toast by clearing myHandler.
     */
    private void showHint(long delay){
        DialogUtils.showDialog(N65_RemoteActivity.this, pDialog);
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pDialog.isShowing()){
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(N65_RemoteActivity.this, R.string.n65_timeout);
                }
            }
        }, delay);
    }

    private N65_RemoteAdapter.OnItemClickListener mItemClickListener = new N65_RemoteAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, N65_RemoteAdapter.ViewName viewName, int position) {
            // Stores the clicked row before any branch runs, so later requests and the rename
            // confirmation target it.
            remote = remotes.get(position);
            if (viewName == N65_RemoteAdapter.ViewName.ADD){
                // Passes 1 when the slot is already added and 0 otherwise, together with the slot
                // number; this request gets a 10-second timeout, against 5 seconds for the others.
                setSensorAddOrDel(appDevice, remote.isadd ? 1 : 0, remote.num);
                showHint(10000);
            }
            if (viewName == N65_RemoteAdapter.ViewName.RENAME){
                // The clicked view is the name TextView, so its current text prefills the input;
                // confirming sends the new name for the stored row.
                nameDialog = DialogUtils.getStringDialog(N65_RemoteActivity.this, getString(R.string.n65_remote_name),
                        getString(R.string.n65_input_remote), ((TextView)view).getText().toString(), new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String msg) {
                                setN65RemoteName(msg);
                            }
                        }, 10);
                nameDialog.show();
            }
            if (viewName == N65_RemoteAdapter.ViewName.BINDING_SENSOR){
                // Sensors can be bound only to a slot that has been added.
                if (!remote.isadd){
                    ToastUtils.showShort(N65_RemoteActivity.this, R.string.n65_add_device_first);
                    return;
                }
                Intent intent = new Intent(N65_RemoteActivity.this, N65_RBindingSActivity.class);
                intent.putExtra("APPDeviceInfoEntity", appDevice);
                intent.putExtra("remote", remote);
                // Request code 200 is matched in onActivityResult to take back the edited remote.
                startActivityForResult(intent, 200);
            }
            if (viewName == N65_RemoteAdapter.ViewName.QR_CODE){
                codeMethod();
            }
        }
    };

    /**
     * Opens the scanner only when the network is connected; its result comes back under request
     * code 100.
     */
    private void codeMethod(){
        if (NetworkUtils.isNetworkConnected(this)){
            Intent intent = new Intent(N65_RemoteActivity.this, CaptureActivity.class);
            startActivityForResult(intent, 100);
        }else{
            Toast.makeText(this, R.string.kr_network_is_not_connect, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For both request codes, results that are cancelled or failed, and results without
        // extras, are ignored.
        if (resultCode != RESULT_OK) return;
        Bundle bundle = data.getExtras();
        if (bundle == null) return;
        if (requestCode == 100) {
            String result = bundle.getString("result");
            // Accepts only a six-character code that also passes ByteUtils.isstring; anything else
            // shows a code error.
            if (result != null && result.length() == 6 && ByteUtils.isstring(result)){
                setN65RemoteForQr(result);
                showHint(5000);
            }else{
                Toast.makeText(this, getResources().getString(R.string.n65_code_error), Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 200){
            remote = bundle.getParcelable("remote");
            if (remote != null){
                // Replaces the entry in place by slot number, so num 3 swaps index 2 and the list
                // keeps eight entries; a null remote leaves the list as it is.
                remotes.remove(remote.num - 1);
                remotes.add(remote.num - 1 , remote);
            }
            n65RemoteAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (myHandler != null) {
            // Cancels any pending timeout so it cannot toast after the screen is gone.
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
        // Closes both dialogs so neither outlives the activity.
        DialogUtils.dismissDialog(pDialog, nameDialog);
    }

    /**
     * Sends the scanned code for the stored slot, with its num as idx; didSuperCustom handles the
     * reply and refreshes the added bitmask.
     */
    private void setN65RemoteForQr(String mac){
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceid", aCache.getAsString("deviceid"));
        params.put("account", appDevice.getImeaOrMac());
        params.put("ctrltype", appDevice.getCtype());
        params.put("idx", remote.num);
        params.put("code", mac);
        sendCustomCMD("setn65sensorforqr_request", params);
        showHint(5000);
    }

    /**
     * Renames the stored slot; the reply comes back to didSuperSetSensorName.
     */
    private void setN65RemoteName(String name){
        HashMap<String, Object> params = new HashMap<>();
        params.put("managerid", settingManager.getManagerId());
        params.put("usercode", settingManager.getUsername());
        params.put("deviceid", aCache.getAsString("deviceid"));
        params.put("sensor", remote.num);
        params.put("name", name);
        sendCustomCMD("appmodifysensorname_request", params);
        showHint(5000);
    }

    @Override
    public void didSuperGetAllNames(final int code, final String msg, String deviceid, JSONArray names_array, final JSONArray sensor_array) {
        // The callback's thread is not assumed, so all UI work is posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(pDialog);
                // Clears the showHint timeout so it does not toast after a reply has arrived.
                myHandler.removeCallbacksAndMessages(null);
                if (code != 0) {
                    ToastUtils.showShort(N65_RemoteActivity.this, msg);
                }else{
                    try {
                        List<String> sensorNames = new ArrayList<>();
                        // Entries 8 to 23 of sensor_array are the 16 sensor names; a blank one
                        // becomes the sensor label plus 1 to 16, so i = 8 gives number 1. An array
                        // shorter than 24 throws JSONException, which skips the rest of the
                        // refresh.
                        for(int i = 8; i < 24; i++){
                            String name = ((JSONObject) sensor_array.get(i)).getString("name");
                            if (name.isEmpty()){
                                name = getString(R.string.n65_sensor) + (i - 7);
                            }
                            sensorNames.add(name);
                        }
                        for(int i = 0; i < 8; i++){
                            // Every slot shares the same sensor-name list; entries 0 to 7 hold the
                            // slot names, and a blank one keeps the existing default name.
                            remotes.get(i).sensorName = sensorNames;
                            String name = ((JSONObject) sensor_array.get(i)).getString("name");
                            if (!name.isEmpty()){
                                remotes.get(i).name = name;
                            }
                        }
                        n65RemoteAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public void didSuperSetSensorName(final int code, final String msg, String deviceid, final int sensornum, final String sensorname) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(pDialog);
                myHandler.removeCallbacksAndMessages(null);
                if (code != 0) {
                    ToastUtils.showShort(N65_RemoteActivity.this, msg);
                }else{
                    // Updates only when the reply is for the row stored in remote; replies for
                    // other slot numbers are ignored.
                    if (sensornum == remote.num){
                        remote.name = sensorname;
                        n65RemoteAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void didSuperCustom(final ResponseEntity entity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(pDialog);
                myHandler.removeCallbacksAndMessages(null);
                JSONObject data = entity.getData();
                try {
                    int code = data.getInt("code");
                    String msg = data.getString("msg");
                    if (code != 0) {
                        ToastUtils.showShort(N65_RemoteActivity.this, msg);
                    } else {
                        String func = entity.getFunc();
                        // The sensor query reply and the QR-add reply both carry the remote
                        // bitmask; other functions only refresh the list.
                        if ("getn65sensors_response".equals(func) || "setn65sensorforqr_response".equals(func)) {
                            int state = data.getInt("remote");
                            // An unchanged mask means the scan added nothing, so a hint toast is
                            // shown and the list is not refreshed.
                            if (state == remoteState){
                                ToastUtils.showShort(N65_RemoteActivity.this, R.string.n65_sensor_study);
                                return;
                            }
                            remoteState = state;
                            for(int i =0; i < 8; i++){
                                // Rebuilds each slot's flag from bit i, so state 5 marks slots 1
                                // and 3 as added and clears the rest.
                                remotes.get(i).isadd = (remoteState >> i & 0x01) == 1;
                            }
                        }
                        n65RemoteAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the activity only weakly and handles no messages itself; it serves to post and cancel
     * runnables.
     */
    static class MyHandler extends Handler {
        private final WeakReference<N65_RemoteActivity> mActivty;

        private MyHandler(N65_RemoteActivity activity) {
            mActivty = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
