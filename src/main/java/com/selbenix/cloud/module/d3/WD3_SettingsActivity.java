/*
 * Shows a door-sensor device's settings and lets the user change volume, arm delay, alarm delay,
 * siren duration and heartbeat interval through picker dialogs, or open related sub-screens. A
 * Handler driven by Handler_key ordinals serialises UI work: UPDATE_UI reloads the device and
 * refreshes the text views, GET_STATUE requests device info, and GET_STATUE_TIMEOUT shows a
 * failure toast. Each picker confirmation clones the current device, changes one field and sends
 * it with setDoorSensorInfo. didGetDoorSensorInfo and didEventResponse only post messages back to
 * the handler, and onResume posts UPDATE_UI, so the shown values are refreshed whenever the screen
 * returns to the foreground. checkPwd prompts for a device password when the given one matches
 * neither accepted value.
 */
package com.selbenix.cloud.module.d3;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.SystenUtils;
import com.selbenix.sdk.util.ui.ToastUtils;

import org.json.JSONObject;

/**
 * 设置
 */
public class WD3_SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * dialog holds whichever picker was opened last, and pwdDialog holds the password prompt;
     * onDestroy dismisses both.
     */
    private Dialog dialog, pwdDialog;
    /**
     * Every message's what is a Handler_key ordinal, decoded by values()[msg.what], so a what
     * outside 0-2 would throw ArrayIndexOutOfBoundsException.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (Handler_key.values()[msg.what]) {
                case UPDATE_UI:
                    // Clears pending fetch and timeout messages so that a late timeout cannot show
                    // a failure toast after fresh data has been shown.
                    handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    try {
                        // The device is re-read from getCurrentDevice rather than taken from the
                        // callback; if it is null, the views keep their earlier text.
                        appDevice = getCurrentDevice();
                        if (appDevice == null) {
                            return;
                        }
                        delayArm = appDevice.getWd3_delayArmTime();
                        tv_delay_arm.setText(String.valueOf(delayArm));

                        delayAlarm = appDevice.getWd3_delayAlarmTime();
                        tv_delay_alarm.setText(String.valueOf(delayAlarm));

                        duration = appDevice.getWd3_alarmTime();
                        tv_alarm_time.setText(String.valueOf(duration));

                        // Heartbeat hours map to a picker index: 1 gives 0 (fast), 24 gives 2
                        // (power saving), and any other value, such as 12, gives 1 (normal).
                        int heartBeatTime = appDevice.getWd3_heartBeatTime();
                        if (heartBeatTime == 1) {
                            model = 0;
                        } else if (heartBeatTime == 24) {
                            model = 2;
                        } else {
                            model = 1;
                        }
                        tv_heartbeat_time.setText(models[model]);

                        currentVolume = appDevice.getWd3_volume();
                        tv_device_volume.setText(String.valueOf(currentVolume));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE:
                    // Only requests the info; the answer comes back through didGetDoorSensorInfo.
                    if (appDevice != null) {
                        getDoorSensorInfo(appDevice);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    // 获取信息失败
                    ToastUtils.showShort(WD3_SettingsActivity.this,
                            R.string.kr_loading_data_failed);
                    break;
            }
        }
    };
    /**
     * These cache the values last shown and serve as the starting positions of the pickers in
     * onClick.
     */
    private int delayArm;
    private int duration;
    private int delayAlarm;
    private int model;
    private int currentVolume;
    private TextView tv_device_volume;
    private TextView tv_delay_arm;
    private TextView tv_delay_alarm;
    private TextView tv_alarm_time;
    private TextView tv_heartbeat_time;
    /**
     * Picker item arrays, built once in initViews; models holds the three heartbeat labels in the
     * order used by the index mapping.
     */
    private String[] armTime;
    private String[] alarmTime;
    private String[] models;
    private String[] durationTime;
    private String[] volume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_wd3);
        // The ll_cn section stays visible only when the phone language reports "china" and the
        // time-zone server is 1; in every other case it is hidden.
        if (!SystenUtils.getPhoneLanguage().equals("china") || NetworkUtils.getCurrentTimeZoneServer() != 1) {
            findViewById(R.id.ll_cn).setVisibility(View.GONE);
        }
        // Without a current device, none of the settings can be shown or changed, so the screen
        // closes before any view is bound.
        appDevice = getCurrentDevice();
        if (appDevice == null) {
            finish();
            return;
        }
        initViews();
        getDoorSensorTradeLogs(appDevice, 1);
    }

    private void initViews() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_alarm_set = (TextView) findViewById(R.id.tv_alarm_set);
        TextView tv_timing_bcf = (TextView) findViewById(R.id.tv_timing_bcf);
        RelativeLayout rl_device_volume = (RelativeLayout) findViewById(R.id.rl_device_volume);
        RelativeLayout rl_delay_arm = (RelativeLayout) findViewById(R.id.rl_delay_arm);
        RelativeLayout rl_delay_alarm = (RelativeLayout) findViewById(R.id.rl_delay_alarm);
        RelativeLayout rl_alarm_time = (RelativeLayout) findViewById(R.id.rl_alarm_time);
        RelativeLayout rl_heartbeat_time = (RelativeLayout) findViewById(R.id.rl_heartbeat_time);
        TextView tv_alarm_number = (TextView) findViewById(R.id.tv_alarm_number);
        TextView tv_pushSettings = (TextView) findViewById(R.id.tv_pushSettings);
        TextView tv_log_info = (TextView) findViewById(R.id.tv_log_info);
        TextView tv_balance_info = (TextView) findViewById(R.id.tv_balance_info);

        tv_device_volume = (TextView) findViewById(R.id.tv_device_volume);
        tv_delay_arm = (TextView) findViewById(R.id.tv_delay_arm);
        tv_delay_alarm = (TextView) findViewById(R.id.tv_delay_alarm);
        tv_alarm_time = (TextView) findViewById(R.id.tv_alarm_time);
        tv_heartbeat_time = (TextView) findViewById(R.id.tv_heartbeat_time);

        iv_back.setOnClickListener(this);
        tv_alarm_set.setOnClickListener(this);
        tv_timing_bcf.setOnClickListener(this);
        rl_device_volume.setOnClickListener(this);
        rl_delay_arm.setOnClickListener(this);
        rl_delay_alarm.setOnClickListener(this);
        rl_alarm_time.setOnClickListener(this);
        rl_heartbeat_time.setOnClickListener(this);
        tv_alarm_number.setOnClickListener(this);
        tv_pushSettings.setOnClickListener(this);
        tv_log_info.setOnClickListener(this);
        tv_balance_info.setOnClickListener(this);

        // Value v sits at index v - 5, so 5 is at index 0 and 255 at index 250, giving 251
        // entries; the alarm-delay array uses the same layout.
        armTime = new String[251];
        for (int i = 5; i <= 255; i++) {
            armTime[i - 5] = "" + i;
        }

        alarmTime = new String[251];
        for (int i = 5; i <= 255; i++) {
            alarmTime[i - 5] = "" + i;
        }

        // Siren durations cover 5-300 at index v - 5, giving 296 entries.
        durationTime = new String[296];
        for (int i = 5; i <= 300; i++) {
            durationTime[i - 5] = "" + i;
        }

        // For volume the index equals the value, 0-3, so currentVolume is passed as the position
        // without any offset.
        volume = new String[4];
        for (int i = 0; i <= 3; i++) {
            volume[i] = "" + i;
        }

        models = new String[]{getString(R.string.kr_wd3_heart_beat_fast),
                getString(R.string.kr_wd3_heart_beat_normal),
                getString(R.string.kr_wd3_heart_beat_power_saving)};
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes every time the screen comes to the foreground, for example after returning
        // from one of the sub-screens opened in onClick.
        handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_alarm_set:
                startActivity(new Intent(this, WD3_DeviceInfoActivity.class));
                break;
            case R.id.tv_timing_bcf:
                startActivity(new Intent(this, WD3_TimingBuCheFangActivity.class));
                break;
            case R.id.tv_alarm_number:
                startActivity(new Intent(this, WD3_AlarmNumbersActivity.class));
                break;
            case R.id.tv_pushSettings:
                startActivity(new Intent(this, WD3_PushSettingsActivity.class));
                break;
            case R.id.rl_device_volume:
                dialog = DialogUtils.getStringPickerDialog(this,
                        getString(R.string.w10c_device_volume), volume, currentVolume, new DialogUtils.Did() {

                            @Override
                            public void didConfirm(String position) {
                                // The confirmed string is parsed and written as the new value on a
                                // clone; appDevice and the shown text change only after a
                                // successful reply triggers UPDATE_UI.
                                APPDeviceInfoEntity d = (APPDeviceInfoEntity) appDevice.clone();
                                d.setWd3_volume(Integer.parseInt(position));
                                setDoorSensorInfo(d);
                            }
                        });
                dialog.show();
                break;
            case R.id.rl_delay_arm:
                // The start position is the value minus 5; a delay of 30 opens at index 25, so
                // values must lie in 5-255 to land inside armTime.
                dialog = DialogUtils.getStringPickerDialog(this,
                        getString(R.string.w10c_delay_arm), armTime, delayArm - 5,
                        new DialogUtils.Did() {

                            @Override
                            public void didConfirm(String position) {
                                APPDeviceInfoEntity d = (APPDeviceInfoEntity) appDevice.clone();
                                d.setWd3_delayArmTime(Integer.parseInt(position));
                                setDoorSensorInfo(d);
                            }
                        });
                dialog.show();
                break;
            case R.id.rl_delay_alarm:
                // Same offset as the arm delay: a stored alarm delay of 10 opens at index 5 of
                // alarmTime.
                dialog = DialogUtils.getStringPickerDialog(this,
                        getString(R.string.w10c_delay_alarm), alarmTime,
                        delayAlarm - 5, new DialogUtils.Did() {

                            @Override
                            public void didConfirm(String position) {
                                APPDeviceInfoEntity d = (APPDeviceInfoEntity) appDevice.clone();
                                d.setWd3_delayAlarmTime(Integer.parseInt(position));
                                setDoorSensorInfo(d);
                            }
                        });
                dialog.show();
                break;
            case R.id.rl_alarm_time:
                // Same offset over 5-300: a duration of 300 opens at index 295, the last entry of
                // durationTime.
                dialog = DialogUtils.getStringPickerDialog(this,
                        getString(R.string.w10c_siren_time), durationTime, duration - 5,
                        new DialogUtils.Did() {

                    @Override
                    public void didConfirm(String position) {
                        APPDeviceInfoEntity d = (APPDeviceInfoEntity) appDevice.clone();
                        d.setWd3_alarmTime(Integer.parseInt(position));
                        setDoorSensorInfo(d);
                    }
                });
                dialog.show();
                break;
            case R.id.rl_heartbeat_time:
                dialog = DialogUtils.getStringPickerDialog(this,
                        getString(R.string.kr_wd3_heart_beat), models, model,
                        new DialogUtils.Did() {

                            @Override
                            public void didConfirm(String txt, int pos) {
                                APPDeviceInfoEntity d = (APPDeviceInfoEntity) appDevice.clone();
                                // Reverses the UPDATE_UI mapping: index 0 sends 1 hour, index 2
                                // sends 24, and index 1 sends 12; a device value other than 1, 24
                                // or 12 is shown as normal and written back as 12 if confirmed.
                                d.setWd3_heartBeatTime(pos == 0 ? 1 : (pos == 2 ? 24 : 12));
                                setDoorSensorInfo(d);
                            }

                            // For this picker the work happens in the two-argument callback above;
                            // this single-argument one does nothing.
                            @Override
                            public void didConfirm(String position) {
                            }
                        });
                dialog.show();
                break;
            case R.id.tv_log_info:
                startActivity(new Intent(this, WD3_CallLogActivity.class));
                break;
            case R.id.tv_balance_info:
                startActivity(new Intent(this, WD3_BalanceActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either dialog may never have been created if the user did not open it.
        DialogUtils.dismissDialog(dialog, pwdDialog);
    }

    protected void checkPwd(String termNum) {
        // An empty terminal password ends the check without prompting.
        if (StringUtils.isEmpty(termNum)) {
            return;
        }
        final String did = appDevice.getUniqueDeviceId();
        // Only the first four characters of the stored password are compared.
        String terminalLoginPwd = settingManager.getDevicePwdHead(did);
        LogUtils.i("WD3", "checkPwd");
        // "1234" and the stored password head are both accepted; any other value leads to the
        // prompt.
        if (!termNum.equals("1234") && !termNum.equals(terminalLoginPwd)) {
            // Stops a second prompt from being stacked while one is already on screen.
            if (pwdDialog == null || !pwdDialog.isShowing()) {
                pwdDialog = DialogUtils.getCheckPwdDialog(this,
                        getString(R.string.kr_w10c_device_pwd),
                        getString(R.string.kr_w10c_input_device_pwd), termNum,
                        new DialogUtils.Did() {

                            @Override
                            public void didConfirm(String pwd) {
                                // The entered password is only stored for this device id; it is
                                // not checked against termNum here.
                                settingManager.setW10CDevicePwd(did, pwd);
                            }
                        }, 4);
                DialogUtils.showDialog(this, pwdDialog);
            }
        }
    }

    @Override
    public void didGetDoorSensorInfo(int errorCode, String uniqueDeviceId,
                                     JSONObject command, APPDeviceInfoEntity entity) {
        // On success the entity is kept and a refresh is posted; on failure the toast is also
        // routed through the handler, so UI work stays on the handler's thread.
        if (errorCode == 0) {
            appDevice = entity;
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        } else {
            handler.sendEmptyMessage(Handler_key.GET_STATUE_TIMEOUT.ordinal());
        }
    }

    private boolean isCurrentDevice(String remoteDeviceId) {
        // A null remote id simply does not match; appDevice must already be set, which onCreate
        // ensures before any callback matters.
        return remoteDeviceId != null && remoteDeviceId.equals(appDevice.getUniqueDeviceId());
    }

    @Override
    public void didEventResponse(ReportInfoEntity reportInfoEntity) {
        LogUtils.i("WD3 事件上报", "服务器推送事件更新数据");
        String remoteDeviceId = reportInfoEntity.getUniqueDeviceId();
        // Pushes for other devices are ignored; a match only triggers a refresh of this screen.
        if (isCurrentDevice(remoteDeviceId)) {
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    /**
     * Messages carry these constants by ordinal(), and the handler decodes them with values(), so
     * sender and handler stay in step when constants are reordered or added.
     */
    private enum Handler_key {
        UPDATE_UI,          // 更新UI
        GET_STATUE,         // 获取设备信息
        GET_STATUE_TIMEOUT  // 获取设备信息失败
    }

}
