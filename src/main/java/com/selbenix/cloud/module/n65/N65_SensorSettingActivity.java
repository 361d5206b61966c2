/*
 * Shows one N65 sensor's settings, lets the user change them, and hands the sensor back to the
 * caller. onCreate reads the device entity and the sensor from the intent, builds the picker value
 * arrays, fills the views through updateUI and requests zone info. Each row click opens a picker,
 * and its confirmation calls setN65SensorAttr with a numeric type that selects which field to
 * replace; every other field is copied from the current sensor. A progress dialog waits for the
 * reply, with a 5-second timeout. On success, didSuperCustom writes the returned values into the
 * sensor and redraws, and renaming goes through setN65SensorName and didSuperSetSensorName.
 */
package com.selbenix.cloud.module.n65;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.cloud.net.ResponseEntity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传感器设置界面
 *
 */
@SuppressLint("SetTextI18n")
public class N65_SensorSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;

    private RelativeLayout rl_item6, rl_item7;

    private TextView tvTitle_name, tv_attr, tv_type, tv_event, tv_arm, tv_alarm, tv_old, tv_bathroom;

    /**
     * Used only to post the progress timeout in showHint; onDestroy clears and nulls it.
     */
    private MyHandler myHandler;

    /**
     * Keeps the most recently opened picker or name dialog so onDestroy can dismiss it.
     */
    private Dialog pickerDialog = null;

    private String[] sensorAttrList; // 传感器属性
    private String[] sensorTypeList; // 传感器类型

    /**
     * intervals holds "0".."60" and delayTimes holds "0".."255", so each entry's index equals its
     * value; sensorEventList positions must match the codes in getEvent and getEventSno.
     */
    private String[] intervals, delayTimes, sensorEventList; // 触发间隔

    /**
     * Working copy of the sensor and the baseline for every request; its settings change only when
     * a successful reply arrives, apart from the brief sno swap in the event picker.
     */
    private N65_Sensor sensor;

    private ToggleButton tb;

    /**
     * Supplies the "deviceid" value used by the zone-info and rename requests.
     */
    private ACache aCache;

    private TextView tv1;

    static {
        // Lets AppCompat load vector drawables that are referenced from resources on older
        // platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Removing all pending callbacks before posting means a second request restarts the 5-second
     * timer instead of stacking timeouts; if a reply has already dismissed pDialog, the runnable
     * does nothing.
     */
    private void showHint() {
        DialogUtils.showDialog(N65_SensorSettingActivity.this, pDialog);
        myHandler.removeCallbacksAndMessages(null);
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pDialog.isShowing()) {
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(N65_SensorSettingActivity.this, R.string.n65_timeout);
                }
            }
        }, 5000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n65_activity_sensor_setting);
        initData();
        initView();
    }

    private void initData() {
        // Both extras must be present, because updateUI and every request dereference sensor and
        // appDevice.
        appDevice = getIntent().getParcelableExtra("APPDeviceInfoEntity");
        sensor = getIntent().getParcelableExtra("sensor");
        aCache = ACache.get(this);
        myHandler = new MyHandler(this);
        sensorAttrList = getResources().getStringArray(R.array.n65_sensor_attr);
        sensorTypeList = getResources().getStringArray(R.array.n65_sensor_type);
        sensorEventList = getResources().getStringArray(R.array.n65_sensor_event);
        // Because the index equals the value, sensor.delayarm can be passed straight in as the
        // picker's initial index; for example, a delayarm of 30 selects index 30, which is "30".
        delayTimes = new String[256]; // 0-255
        intervals = new String[61]; // 0-60
        // One loop fills both arrays; the i < 61 check stops intervals at 60.
        for (int i = 0; i <= 255; i++) {
            delayTimes[i] = "" + i;
            if (i < 61) {
                intervals[i] = "" + i;
            }
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        findViewById(R.id.iv_rename).setOnClickListener(this);
        tvTitle_name = (TextView) findViewById(R.id.tvTitle_name);
        tv1 = (TextView) findViewById(R.id.tv1);
        tb = (ToggleButton) findViewById(R.id.tb);
        tv_attr = (TextView) findViewById(R.id.tv_attr);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_event = (TextView) findViewById(R.id.tv_event);
        tv_arm = (TextView) findViewById(R.id.tv_arm);
        tv_alarm = (TextView) findViewById(R.id.tv_alarm);
        tv_old = (TextView) findViewById(R.id.tv_old);
        tv_bathroom = (TextView) findViewById(R.id.tv_bathroom);
        findViewById(R.id.rl_item1).setOnClickListener(this);
        findViewById(R.id.rl_item2).setOnClickListener(this);
        findViewById(R.id.rl_item3).setOnClickListener(this);
        findViewById(R.id.rl_item4).setOnClickListener(this);
        findViewById(R.id.rl_item5).setOnClickListener(this);
        rl_item6 = (RelativeLayout) findViewById(R.id.rl_item6);
        rl_item7 = (RelativeLayout) findViewById(R.id.rl_item7);
        rl_item6.setOnClickListener(this);
        rl_item7.setOnClickListener(this);
        findViewById(R.id.rl_item8).setOnClickListener(this);

        // Not cancelable, so the dialog closes only on a reply, on the showHint timeout or in
        // onDestroy.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.n65_loading));
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);

        // Shows the values passed in the intent before the zone request goes out.
        updateUI();

        getN65Zone();
    }

    private void updateUI() {
        tvTitle_name.setText(sensor.name);
        // arming 0 shows the arm text and checks the toggle; any other value shows the disarm
        // text.
        tv1.setText(sensor.arming == 0 ? getString(R.string.kr_arm) : getString(R.string.kr_disarm));
        tb.setChecked(sensor.arming == 0);
        // attr and stype are 1-based positions; 0 or a value past the end falls back to the last
        // entry. For example, with 7 entries attr 3 shows index 2, and attr 0 or 9 shows index 6.
        tv_attr.setText(sensorAttrList[(sensor.attr == 0 || sensor.attr > sensorAttrList.length) ? sensorAttrList.length - 1 : sensor.attr - 1]);
        tv_type.setText(sensorTypeList[(sensor.stype == 0 || sensor.stype > sensorTypeList.length) ? sensorTypeList.length - 1 : sensor.stype - 1]);
        tv_event.setText(getEvent(sensor.sno));
        tv_arm.setText(sensor.delayarm + "s");
        tv_alarm.setText(sensor.delayarming + "s");
        tv_old.setText(sensor.itime + "h");
        // Row 6 (trigger interval) appears only for attr 6, and row 7 (duration) only for attr 7.
        rl_item6.setVisibility(sensor.attr == 6 ? View.VISIBLE : View.GONE);
        tv_bathroom.setText(sensor.stime + "min");
        rl_item7.setVisibility(sensor.attr == 7 ? View.VISIBLE : View.GONE);
    }

    /**
     * 请求N65防区信息
     */
    private void getN65Zone() {
        // No progress dialog is shown here; didSuperCustom only updates state for
        // setn65sensorattr_response, so a zone-info reply can at most show an error message.
        Map<String, Object> params = new HashMap<>();
        params.put("managerid", settingManager.getManagerId());
        params.put("usercode", settingManager.getUsername());
        params.put("deviceid", aCache.getAsString("deviceid"));
        sendCustomCMD("appgetzoneinfo_request", params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_item1:
                // XOR with 1 flips arming between 0 and 1, for example 0 becomes 1.
                setN65SensorAttr(1, sensor.arming ^ 1);
                break;
            case R.id.rl_item2:
                // The initial position is attr - 1, with 0 mapped to the last entry, as in
                // updateUI.
                pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.n65_attr), sensorAttrList, (sensor.attr == 0 ? sensorAttrList.length : sensor.attr) - 1, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String key) {
                        // attrNameIndex returns 0 for an unmatched name, so such a name would send
                        // attr 1.
                        setN65SensorAttr(2, attrNameIndex(key) + 1);
                    }
                });
                pickerDialog.show();
                break;
            case R.id.rl_item3:
                pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.n65_type), sensorTypeList, (sensor.stype == 0 ? sensorTypeList.length : sensor.stype) - 1, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String key) {
                        int type = typeNameIndex(key) + 1;
                        // The 11th position (index 10) is sent as code 15, and every other
                        // position is sent as index + 1; updateUI shows any stype above the list
                        // length as the last entry.
                        setN65SensorAttr(3, type == 11 ? 15 : type);
                    }
                });
                pickerDialog.show();
                break;
            case R.id.rl_item4:
                // Uses delayarm directly as the index, which holds for values 0 to 255.
                pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.w10c_delay_arm), delayTimes, sensor.delayarm, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String key) {
                        setN65SensorAttr(4, Integer.parseInt(key));
                    }
                });
                pickerDialog.show();
                break;
            case R.id.rl_item5:
                pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.w10c_delay_alarm), delayTimes, sensor.delayarming, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String key) {
                        setN65SensorAttr(5, Integer.parseInt(key));
                    }
                });
                pickerDialog.show();
                break;
            case R.id.rl_item6:
                // Repeats the visibility rule from updateUI in case the row is clicked while the
                // attribute does not match.
                if (sensor.attr != 6) {
                    ToastUtils.showShort(this, R.string.n65_non_old_man);
                    return;
                }
                // The same 0-60 list serves itime (shown in hours) and stime (row 7, shown in
                // minutes).
                pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.n65_trigger_interval), intervals, sensor.itime, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String key) {
                        setN65SensorAttr(6, Integer.parseInt(key));
                    }
                });
                pickerDialog.show();
                break;
            case R.id.rl_item7:
                if (sensor.attr != 7) {
                    ToastUtils.showShort(this, R.string.n65_non_bathroom);
                    return;
                }
                pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.n65_bathroom_duration), intervals, sensor.stime, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String key) {
                        setN65SensorAttr(7, Integer.parseInt(key));
                    }
                });
                pickerDialog.show();
                break;
            case R.id.rl_item8:
                // Converts the current sno to an event name and back to its position, so an
                // unknown code opens on entry 6.
                pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.n65_event), sensorEventList, eventNameIndex(getEvent(sensor.sno)), new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String key) {
                        int index = eventNameIndex(key);
                        // The new code is stored on sensor first because setN65SensorAttr always
                        // sends sensor.sno, then the previous code is restored until the device
                        // confirms. Type 8 selects none of the other fields, so the 0 is ignored.
                        String oldSno = sensor.sno;
                        sensor.sno = getEventSno(index);
                        setN65SensorAttr(8, 0);
                        sensor.sno = oldSno;
                    }
                });
                pickerDialog.show();
                break;
            case R.id.iv_rename:
                pickerDialog = DialogUtils.getStringDialog(this, getString(R.string.n65_sensor_name), getString(R.string.n65_input_sensor), tvTitle_name.getText().toString(), new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String key) {
                        setN65SensorName(key);
                    }
                }, 10);
                pickerDialog.show();
                break;
            case R.id.iv_back:
                // Returns the sensor with any confirmed changes as RESULT_OK; the back key takes
                // the same path.
                Intent intent = new Intent();
                intent.putExtra("sensor", sensor);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Routing back through the click handler ensures the result is set before finishing.
        iv_back.performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing callbacks stops a pending timeout from showing a toast after the activity is
        // gone.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
        DialogUtils.dismissDialog(pDialog, pickerDialog);
    }

    /**
     * 修改传感器名称
     */
    private void setN65SensorName(String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("managerid", settingManager.getManagerId());
        params.put("usercode", settingManager.getUsername());
        params.put("deviceid", aCache.getAsString("deviceid"));
        // Rename requests address the sensor as num + 8, and didSuperSetSensorName checks the same
        // offset; attribute requests use num unchanged. For example, sensor 2 is sent as 10.
        params.put("sensor", sensor.num + 8);
        params.put("name", name);
        sendCustomCMD("appmodifysensorname_request", params);
        showHint();
    }

    /**
     * 设置传感器属性
     */
    public void setN65SensorAttr(int type, int settingOption) {
        // Types 1 to 7 pick the single field that takes settingOption; any other type, such as 8,
        // changes none, and sno comes from sensor.sno. For example, type 4 with 30 sends delayarm
        // 30 with every other field unchanged. The sensor itself is not modified here.
        Map<String, Object> params = new HashMap<>();
        params.put("id", appDevice.getDatebaseId());
        params.put("account", appDevice.getImeaOrMac());
        params.put("ctrltype", appDevice.getCtype());
        params.put("sensor", sensor.num);
        // Request keys differ from the field names: alarming holds arming, triggt holds itime and
        // trigdt holds stime, and didSuperCustom reads the same keys back.
        params.put("alarming", type == 1 ? settingOption : sensor.arming);
        params.put("attr", type == 2 ? settingOption : sensor.attr);
        params.put("stype", type == 3 ? settingOption : sensor.stype);
        params.put("delayarm", type == 4 ? settingOption : sensor.delayarm);
        params.put("delayarming", type == 5 ? settingOption : sensor.delayarming);
        params.put("triggt", type == 6 ? settingOption : sensor.itime);
        params.put("trigdt", type == 7 ? settingOption : sensor.stime);
        params.put("sno", sensor.sno);
        sendCustomCMD("setn65sensorattr_request", params);
        showHint();
    }

    @Override
    public void didSuperSetSensorName(final int code, final String msg, String outUsercode,
                                      final int sensorNum, final String name) {
        // Posts to the UI thread because it touches dialogs and views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(pDialog);
                if (code != 0) {
                    ToastUtils.showShort(N65_SensorSettingActivity.this, msg);
                } else {
                    // Applies the name only if the reply's sensor number matches this sensor's
                    // offset number.
                    if (sensorNum == sensor.num + 8) {
                        sensor.name = name;
                        tvTitle_name.setText(sensor.name);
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
                // Dismisses the progress dialog for any reply, including zone info.
                DialogUtils.dismissDialog(pDialog);
                JSONObject jsonData = responseEntity.getData();
                try {
                    int code = jsonData.getInt("code");
                    if (code != 0) {
                        String msg = jsonData.getString("msg");
                        ToastUtils.showShort(N65_SensorSettingActivity.this, msg);
                    } else {
                        // 指令执行成功
                        String cmd = responseEntity.getFunc();
                        if ("setn65sensorattr_response".equals(cmd)) { // 设置传感器属性
                            // The sensor takes the values the device returned, not the requested
                            // ones; if a key is missing, the JSONException leaves the fields
                            // already assigned changed and skips updateUI.
                            sensor.attr = jsonData.getInt("attr");
                            sensor.stype = jsonData.getInt("stype");
                            sensor.arming = jsonData.getInt("alarming");
                            sensor.delayarm = jsonData.getInt("delayarm");
                            sensor.delayarming = jsonData.getInt("delayarming");
                            sensor.itime = jsonData.getInt("triggt");
                            sensor.stime = jsonData.getInt("trigdt");
                            sensor.sno = jsonData.getString("sno");
                            updateUI();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the activity only weakly and adds no message handling; it is used just for
     * postDelayed.
     */
    static class MyHandler extends Handler {
        private final WeakReference<N65_SensorSettingActivity> mActivty;

        private MyHandler(N65_SensorSettingActivity activty) {
            mActivty = new WeakReference<>(activty);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Linear search; a name that is not found returns 0, the same as the first entry. The same
     * applies to typeNameIndex and eventNameIndex.
     */
    private int attrNameIndex(String name) {
        for (int i = 0; i < sensorAttrList.length; i++) {
            if (sensorAttrList[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    private int typeNameIndex(String name) {
        for (int i = 0; i < sensorTypeList.length; i++) {
            if (sensorTypeList[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    private int eventNameIndex(String name) {
        for (int i = 0; i < sensorEventList.length; i++) {
            if (sensorEventList[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Maps an event code to its display name. "151", any unknown code and null (which
     * String.valueOf turns into "null") all give entry 6, so the list needs at least seven
     * entries.
     */
    private String getEvent(String sno) {
        switch (String.valueOf(sno)) {
            case "100":
                return sensorEventList[0];
            case "110":
                return sensorEventList[1];
            case "121":
                return sensorEventList[2];
            case "122":
                return sensorEventList[3];
            case "130":
                return sensorEventList[4];
            case "131":
                return sensorEventList[5];
            case "151":
                return sensorEventList[6];
        }
        return sensorEventList[6];
    }

    /**
     * Inverse of getEvent; an index outside 0 to 6 yields "999", which getEvent shows as entry 6.
     */
    private String getEventSno(int index) {
        switch (index) {
            case 0:
                return "100";
            case 1:
                return "110";
            case 2:
                return "121";
            case 3:
                return "122";
            case 4:
                return "130";
            case 5:
                return "131";
            case 6:
                return "151";
        }
        return "999";
    }
}
