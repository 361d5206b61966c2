/*
 * Shows and changes an alarm panel's settings: siren time, server address, time zone and four
 * on/off options. updateUI fills the screen from values held in ACache, and each tap sends one
 * request built from appDevice. Replies arrive on separate callbacks. didSuperCustom handles
 * server, time zone, siren time and tamper, while keyboard sound, ready-to-arm and lock key have
 * their own didSet callbacks. Each handler moves to the UI thread, shows the device's message on a
 * nonzero code, and otherwise copies the confirmed value onto the screen.
 */
package com.selbenix.cloud.module.n65;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.cloud.net.ResponseEntity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class N65_SettingActivity extends BaseActivity implements
        View.OnClickListener {

    private ToggleButton tb1, tb2, tb3, tb4;
    private Dialog pickerDialog, serverDialog;
    private ACache ac;
    /**
     * Picker entries run from "0" to "20". Each entry's index equals its value, so a siren time
     * can serve as the picker's starting index.
     */
    private String[] alarmTime = new String[21];
    private TextView tv_duration, tv_server_info, tv_zone;
    /**
     * Last known server address, used to prefill the server dialog and refreshed by a successful
     * reply.
     */
    private String ip, port;
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n65_activity_setting);
        ac = ACache.get(this);
        appDevice = (APPDeviceInfoEntity) getIntent().getParcelableExtra("APPDeviceInfoEntity");
        initView();
        updateUI();
    }

    private void initView() {
        for (int i = 0; i <= 20; i++) {
            alarmTime[i] = "" + i;
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_duration = (TextView) findViewById(R.id.tv_duration);
        tv_server_info = (TextView) findViewById(R.id.tv_server_info);
        tv_zone = (TextView) findViewById(R.id.tv_zone);
        tv_version = (TextView) findViewById(R.id.tv_version);
        findViewById(R.id.rl_alarm_time).setOnClickListener(this);
        findViewById(R.id.btn_zone).setOnClickListener(this);
        tb1 = (ToggleButton) findViewById(R.id.tb1);
        tb2 = (ToggleButton) findViewById(R.id.tb2);
        tb3 = (ToggleButton) findViewById(R.id.tb3);
        tb4 = (ToggleButton) findViewById(R.id.tb4);
        findViewById(R.id.rl_tb1).setOnClickListener(this);
        findViewById(R.id.rl_tb2).setOnClickListener(this);
        findViewById(R.id.rl_tb3).setOnClickListener(this);
        findViewById(R.id.rl_tb4).setOnClickListener(this);
        findViewById(R.id.rl_serverInfo).setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    public void updateUI() {
        String ringtime = ac.getAsString("ringtime");
        // Without a cached ring time the screen keeps its layout defaults; the remaining keys are
        // read only after this check.
        if (ringtime == null) return;
        tv_duration.setText(ringtime);
        ip = ac.getAsString("ip");
        port = ac.getAsString("port");
        tv_server_info.setText(ip + "\n" + port);
        // Each switch is on only when its cached value parses to 1.
        tb1.setChecked(Integer.parseInt(ac.getAsString("keysound")) == 1);
        tb2.setChecked(Integer.parseInt(ac.getAsString("readytoarm")) == 1);
        tb3.setChecked(Integer.parseInt(ac.getAsString("keylock")) == 1);
        tb4.setChecked(Integer.parseInt(ac.getAsString("tamperalarm")) == 1);

        // The cached zone counts quarter hours from GMT-12, so subtracting 48 centres it on GMT.
        // 58 gives 10, shown as "GMT2:30", and 41 gives -7, shown as "GMT-1:45".
        int zone = Integer.parseInt(ac.getAsString("timezone")) - 48;
        int h = zone / 4;
        int m = Math.abs((zone % 4) * 15);

        tv_zone.setText("GMT" + h + ":" + (m == 0 ? "00" : m));
        String version = ac.getAsString("version");
        // A one-digit version is read as a minor number, so "5" becomes "V0.5". Otherwise the
        // first two characters become major and minor, so "12" becomes "V1.2", and any further
        // characters are dropped.
        if (version.length() == 1) {
            version = "V0." + version;
        } else {
            version = "V" + version.charAt(0) + "." + version.charAt(1);
        }
        this.tv_version.setText(version);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_alarm_time:
                String time = tv_duration.getText().toString();
                // An empty duration starts the picker at index 0.
                int timeTemp = time.isEmpty() ? 0 : Integer.parseInt(time);
                pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.w10c_siren_time), alarmTime, timeTemp, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String content) {
                        setN65SirenTime(Integer.parseInt(content));
                    }
                });
                pickerDialog.show();
                break;

            case R.id.rl_serverInfo:
                serverDialog = DialogUtils.getIPAndPortStringDialog(this, ip, port, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String content) {
                        // The dialog returns "ip:port", which is split here into the two request
                        // fields.
                        String[] params = content.split(":");
                        setN65Server(params[0], params[1]);
                    }
                });
                serverDialog.show();
                break;
            case R.id.btn_zone:
                setN65TimeZone();
                break;
            case R.id.rl_tb1:
                // Each row sends the opposite of what its switch shows. The switch itself changes
                // only when the matching reply reports success.
                setKeyboardSound(appDevice, tb1.isChecked() ? 0 : 1);
                break;
            case R.id.rl_tb2:
                setReadyToArm(appDevice, tb2.isChecked() ? 0 : 1);
                break;
            case R.id.rl_tb3:
                setPanelLockKey(appDevice, tb3.isChecked() ? 0 : 1);
                break;
            case R.id.rl_tb4:
                setN65Tamper(tb4.isChecked() ? 0 : 1);
                break;
            default:
                break;
        }
    }

    /**
     * 设置防拆报警
     *
     * @param tamper 防拆报警
     */
    public void setN65Tamper(int tamper) {
        // The reply comes back through didSuperCustom as settamperalarm_response, which sets tb4.
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceid", appDevice.getDatebaseId());
        map.put("account", appDevice.getImeaOrMac());
        map.put("ctrltype", appDevice.getCtype());
        map.put("tamperalarm", tamper);
        sendCustomCMD("settamperalarm_request", map);
    }

    /**
     * 设置声音时间
     */
    public void setN65SirenTime(int value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", appDevice.getDatebaseId());
        map.put("account", appDevice.getImeaOrMac());
        map.put("ctrltype", appDevice.getCtype());
        map.put("ringtime", value);
        sendCustomCMD("setn65sirentime_request", map);
    }

    private void setN65Server(String ip, String port) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", appDevice.getDatebaseId());
        map.put("account", appDevice.getImeaOrMac());
        map.put("srvip", ip);
        map.put("port", port);
        map.put("ctrltype", appDevice.getCtype());
        sendCustomCMD("setn65server_request", map);
    }

    public void setN65TimeZone() {
        // 获取某个时区的Calendar对象
        Calendar calendar = Calendar.getInstance();
        // The zone and daylight offsets, in milliseconds, together give the current offset from
        // GMT.
        int timezone = calendar.get(Calendar.ZONE_OFFSET)
                + calendar.get(Calendar.DST_OFFSET);
        // Converts the offset to quarter hours counted from GMT-12, the same scale updateUI
        // decodes. GMT+5:30 is 5.5 + 12 = 17.5 hours, times 4 gives 70, and GMT-5 gives 28. The
        // cast drops any fraction below a quarter hour.
        timezone = (int) (4.0 * (timezone / 1000.0 / 3600.0 + 12));
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", appDevice.getDatebaseId());
        map.put("account", appDevice.getImeaOrMac());
        map.put("ctrltype", appDevice.getCtype());
        map.put("timezone", timezone);
        sendCustomCMD("setn65timezone_request", map);
    }

    @Override
    public void didSuperCustom(ResponseEntity responseEntity) {
        runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // Every reply first closes the progress, picker and server dialogs, whichever of
                // them are open.
                DialogUtils.dismissDialog(pDialog, pickerDialog, serverDialog);
                JSONObject data = responseEntity.getData();
                String func = responseEntity.getFunc();
                try {
                    int code = data.getInt("code");
                    String msg = data.getString("msg");
                    // A nonzero code shows the device's message and leaves the screen unchanged.
                    if (code != 0) {
                        ToastUtils.showShort(N65_SettingActivity.this, msg);
                        return;
                    }
                    // Each function name updates only its own view; a reply with any other name
                    // changes nothing.
                    if ("setn65server_response".equals(func)) {
                        ip = data.getString("srvip");
                        port = data.getString("port");
                        tv_server_info.setText(ip + "\n" + port);
                    }
                    if ("setn65timezone_response".equals(func)) {
                        // Decoded as in updateUI: 70 gives 22, so h is 5 and m is 30.
                        int zone = data.getInt("timezone") - 48;
                        int h = zone / 4;
                        int m = Math.abs((zone % 4) * 15);
                        tv_zone.setText("GMT" + h + ":" + (m == 0 ? "00" : m));
                    }
                    if ("setn65sirentime_response".equals(func)) {
                        int ringtime = data.getInt("ringtime");
                        tv_duration.setText("" + ringtime);
                    }
                    if ("settamperalarm_response".equals(func)) {
                        int tamper = data.getInt("tamperalarm");
                        tb4.setChecked(tamper == 1);
                    }
                } catch (JSONException e) {
                    // A missing field ends handling at that point; views already updated keep
                    // their new values.
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void didSetKeyboardSound(final int code, final String cause, String arg2,
                                    String arg3, final int keysound) {
        // Posted to the UI thread because it touches views; a failed call leaves tb1 as it was.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code != 0) {
                    ToastUtils.showShort(N65_SettingActivity.this, cause);
                } else {
                    tb1.setChecked(keysound == 1);
                }
            }
        });
    }

    @Override
    public void didSetReadyToArm(final int code, final String cause, String arg2,
                                 String arg3, final int readytoarm) {
        // Same pattern as the keyboard sound reply, applied to tb2.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code != 0) {
                    ToastUtils.showShort(N65_SettingActivity.this, cause);
                } else {
                    tb2.setChecked(readytoarm == 1);
                }
            }
        });
    }

    @Override
    public void didSetPanelLockKey(final int code, final String cause, String arg2,
                                   String arg3, final int keysound) {
        // Same pattern again, applied to tb3 for the lock key.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code != 0) {
                    ToastUtils.showShort(N65_SettingActivity.this, cause);
                } else {
                    tb3.setChecked(keysound == 1);
                }
            }
        });
    }
}
