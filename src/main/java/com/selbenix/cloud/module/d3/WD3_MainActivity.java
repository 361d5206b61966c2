/*
 * Shows one door-sensor device's state and lets the user arm or disarm it. On create it shows a
 * loading dialog and queues status polls on a main-thread Handler. Each successful status callback
 * posts UPDATE_UI, which cancels the remaining polls and the timeout, re-reads the current device,
 * turns state characters into icons and texts, and may send the phone's timezone to the device.
 * The arm/disarm button sends a modified clone of the device without changing the screen, so the
 * display only changes when a reply or a pushed event triggers another UPDATE_UI. Resuming after a
 * pause and matching server events also refresh the screen.
 */
package com.selbenix.cloud.module.d3;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.util.io.ByteUtils;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * 主界面
 */

public class WD3_MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True from onCreate until the first onPause. UPDATE_UI only sends a timezone while it is
     * true, so the correction is tried only during the first showing, not after returning from
     * settings.
     */
    private boolean isFirst;
    /**
     * Arm flag as last decoded by UPDATE_UI; the arm/disarm click reads it to choose which value
     * to write.
     */
    private boolean isArm;
    /**
     * Phone's offset from UTC in hours, which can be fractional.
     */
    private double diff;
    private Dialog pwdDialog;
    private ImageView iv_scene, iv_arm_disarm, iv_tone, iv_battery, iv_door;
    private TextView tv_battery, tv_alarm_tone, tv_scene, tv_remark, tv_delay, tv_door_status, tv_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_wd3);
        isFirst = true;
        appDevice = getCurrentDevice();
        if (appDevice == null) {
            finish();
            return;
        }
        // getTimezoneOffset gives the minutes to add to local time to reach UTC, so it is negated.
        // At UTC+8 it returns -480, giving 480 / 60.0 = 8.0; at UTC+5:30 the result is 5.5.
        diff = -new Date().getTimezoneOffset() / 60.0;
        initViews();
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.kr_loading_data));
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        if (appDevice != null) {
            DialogUtils.showDialog(this, pDialog);
            // Polls at 0, 3 and 6 seconds and shows a failure message at 9 seconds, or at once when
            // the last poll is refused. The first UPDATE_UI removes whichever are still pending.
            handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 3000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 6000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 9000);
        }

    }

    private void initViews() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        ImageView iv_setting = (ImageView) findViewById(R.id.iv_settings);
        iv_scene = (ImageView) findViewById(R.id.iv_scene);
        iv_tone = (ImageView) findViewById(R.id.iv_tone);
        iv_battery = (ImageView) findViewById(R.id.iv_battery);
        iv_door = (ImageView) findViewById(R.id.iv_door);
        iv_arm_disarm = (ImageView) findViewById(R.id.iv_arm_disarm);

        tv_remark = (TextView) findViewById(R.id.tvTitle_name);
        tv_scene = (TextView) findViewById(R.id.tv_scene);
        tv_alarm_tone = (TextView) findViewById(R.id.tv_tone);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        tv_door_status = (TextView) findViewById(R.id.tv_door_status);
        tv_status = (TextView) findViewById(R.id.tv_status);

        iv_back.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        iv_arm_disarm.setOnClickListener(this);
    }

    private void setTimezone() {
        // The offset is set on a clone and sent with setDoorSensorInfo; appDevice itself is
        // replaced only when a later status reply arrives.
        APPDeviceInfoEntity ade = (APPDeviceInfoEntity) appDevice.clone();
        ade.setWd3_timezone(diff);
        setDoorSensorInfo(ade);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume follows onCreate, whose polls already refresh the screen. Later
        // resumes, such as coming back from settings, refresh from getCurrentDevice at once.
        if (!isFirst) {
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFirst = false;
    }

    /**
     * Message codes are the constants' ordinals, so handleMessage maps msg.what back through
     * values(); a what outside 0..3 would throw.
     */
    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT, UPDATE_NAME
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case UPDATE_UI:
                    // The dialog is dismissed and pending polls and timeout are removed before any
                    // decoding, so the first successful reply ends the loading sequence even if
                    // the data below fails.
                    DialogUtils.dismissDialog(pDialog);
                    handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    try {
                        // Reads getCurrentDevice again instead of relying on the field, so
                        // refreshes from onResume and server events also pick up new data.
                        appDevice = getCurrentDevice();
                        if (appDevice == null) {
                            return;
                        }
                        // Runs on every refresh; checkPwd avoids stacking dialogs by not creating
                        // one while one is showing.
                        checkPwd(appDevice.getWd3_pwd());
                        String name = appDevice.getName();
                        if (StringUtils.isEmpty(name)) {
                            tv_remark.setText(appDevice.getDeviceType());
                        } else {
                            tv_remark.setText(name);
                        }
                        // Characters 7, 6, 5 and 4 of this string carry arm, tone, scene and door;
                        // '0' means armed, alarm tone, at home and door closed respectively. Any
                        // exception here, such as a shorter string, is caught below and leaves the
                        // rest of the display as it was.
                        String binaryString = ByteUtils.int2Erjinzhi(appDevice.getWd3_state());
                        isArm = binaryString.charAt(7) == '0';
                        iv_arm_disarm.setImageResource(isArm ? R.drawable.icon_arm_wd3 : R.drawable.icon_disarm_wd3);
                        iv_tone.setImageResource(binaryString.charAt(6) == '0' ? R.drawable.icon_alarm_wd3 : R.drawable.icon_doorbell_wd3);
                        iv_scene.setImageResource(binaryString.charAt(5) == '0' ? R.drawable.icon_athome_wd3 : R.drawable.icon_outhome_wd3);
                        iv_door.setImageResource(binaryString.charAt(4) == '0' ? R.drawable.icon_door_close_wd3 : R.drawable.icon_door_open_wd3);
                        tv_status.setText(isArm ? getString(R.string.kr_arm) : getString(R.string.kr_disarm));
                        tv_alarm_tone.setText(binaryString.charAt(6) == '0' ? getString(R.string.kr_w10c_tone_alarm) : getString(R.string.kr_w10c_tone_didong));
                        tv_scene.setText(binaryString.charAt(5) == '0' ? getString(R.string.kr_w10c_scene_home) : getString(R.string.kr_w10c_scene_out));
                        tv_door_status.setText(binaryString.charAt(4) == '0' ? getString(R.string.kr_w10c_door_status_close) : getString(R.string.kr_w10c_door_status_open));

                        // Lower charge gives a higher level: 15 → 5, 55 → 3, 81 → 1. Each boundary
                        // belongs to the lower band, so 20 gives 5 and 80 gives 2.
                        int battery = appDevice.getWd3_battery();
                        iv_battery.setImageResource(R.drawable.wd3_battery_signal);
                        if (battery <= 20) {
                            iv_battery.setImageLevel(5);
                        } else if (battery <= 40) {
                            iv_battery.setImageLevel(4);
                        } else if (battery <= 60) {
                            iv_battery.setImageLevel(3);
                        } else if (battery <= 80) {
                            iv_battery.setImageLevel(2);
                        } else {
                            iv_battery.setImageLevel(1);
                        }
                        // Exact double comparison; a device already storing 8.0 at UTC+8 is left
                        // alone.
                        if (appDevice.getWd3_timezone() != diff && isFirst) {
                            setTimezone();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_NAME:
                    // Shows the held entity's name with no fallback to the device type, unlike
                    // UPDATE_UI.
                    tv_remark.setText(appDevice.getName());
                    break;
                case GET_STATUE:
                    // Skipped when appDevice is null; the timeout still fires on schedule.
                    if (appDevice != null) {
                        getDoorSensorInfo(appDevice);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    // Also reached when didSetDeviceName fails, so a failed rename shows the same
                    // loading-failure text.
                    ToastUtils.showShort(WD3_MainActivity.this, R.string.kr_loading_data_failed);
                    break;
            }
        }

        ;
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_settings:
                startActivity(new Intent(this, WD3_SettingsActivity.class));
                break;
            case R.id.iv_arm_disarm:
                // Flips only character 7: "1" when currently armed, "0" when disarmed, then parses
                // the string as base 2. For example, "00001000" (armed) becomes "00001001" = 9.
                // The screen is not changed here and waits for the reply.
                APPDeviceInfoEntity ade = (APPDeviceInfoEntity) appDevice.clone();
                String binaryString = ByteUtils.int2Erjinzhi(ade.getWd3_state());
                StringBuilder builder = new StringBuilder(binaryString);
                builder.replace(7, 8, isArm ? "1" : "0");
                ade.setWd3_state(Integer.parseInt(builder.toString(), 2));
                setDoorSensorInfo(ade);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the delayed polls and timeout so none of them run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        DialogUtils.dismissDialog(pDialog, pwdDialog);
    }

    /**
     * 判断设备密码是否是默认密码
     */
    protected void checkPwd(final String input) {
        // An empty device password skips the check entirely.
        if (StringUtils.isEmpty(input)) {
            return;
        }
        final String did = appDevice.getUniqueDeviceId();
        String pwd_saved = settingManager.getDevicePwdHead(did);
        LogUtils.i("WD3", "checkPwd");
        // No dialog appears if the password is the literal "1234" or equals the value saved for
        // this device id. Otherwise the user is asked, and a confirmed entry is saved through
        // setDevicePwd under the same id.
        if (!input.equals("1234") && !input.equals(pwd_saved)) {
            if (pwdDialog == null || !pwdDialog.isShowing()) {
                pwdDialog = DialogUtils.getCheckPwdDialog(this, getString(R.string.kr_w10c_device_pwd), getString(R.string.kr_w10c_input_device_pwd), input, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String input) {
                        settingManager.setDevicePwd(did, input);
                    }
                }, 4);
                DialogUtils.showDialog(this, pwdDialog);
            }
        }
    }

    @Override
    public void didGetDoorSensorInfo(int result, String msg, JSONObject data, APPDeviceInfoEntity appDevice) {
        // A result of 0 is success. Failures of the 0 s and 3 s polls are ignored because later
        // polls are still queued.
        if (result == 0) {
            this.appDevice = appDevice;
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        } else if (!handler.hasMessages(Handler_key.GET_STATUE.ordinal())) {
            handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
            handler.sendEmptyMessage(Handler_key.GET_STATUE_TIMEOUT.ordinal());
        }
    }

    @Override
    public void didSetDeviceName(int result, String msg, String uniqueDeviceId, String oldName, String newName) {
        if (result == 0) {
            handler.sendEmptyMessage(Handler_key.UPDATE_NAME.ordinal());
        } else {
            handler.sendEmptyMessage(Handler_key.GET_STATUE_TIMEOUT.ordinal());
        }
    }

    /**
     * 判断UniqueDeviceId是否是当前设备
     */
    private boolean isCurrentDevice(String uniqueDeviceId) {
        // A null id never matches.
        if (uniqueDeviceId != null && uniqueDeviceId.equals(appDevice.getUniqueDeviceId()))
            return true;
        return false;
    }

    @Override
    public void didEventResponse(ReportInfoEntity rie) {
        LogUtils.i("WD3 事件上报", "服务器推送事件更新数据");
        // Events for other devices are ignored; the refresh reads getCurrentDevice, not the
        // event's contents.
        if (isCurrentDevice(rie.getUniqueDeviceId())) {
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }
}
