/*
 * Shows the live state of one device, namely a water level drawn as a wave, a battery icon and a
 * normal, alarm or fault state, and lets the user clear an alarm. Every step runs through the
 * main-thread handler, keyed by Handler_key ordinals. initData queues status polls, and each poll
 * calls getDoorSensorInfo. A good reply lands in didGetDoorSensorInfo, which posts UPDATE_UI to
 * cancel the remaining polls and redraw. Clearing an alarm sends a CLEAR_ARMING command, and
 * didSuperCustom turns the reply into a success or timeout message. A success starts a fresh poll
 * cycle.
 */
package com.selbenix.cloud.module.ngd33;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.animator.AnimationControl;
import com.selbenix.cloud.config.NetFunc;
import com.selbenix.cloud.net.ResponseEntity;
import com.selbenix.cloud.push.WSD05SoundPoolUtlis;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.SettingManager;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.selbenix.widget.WaterWaveView;
import com.elnodor.base.CrashApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NGD33_MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True from onCreate until the first onPause, so the first onResume does not redraw before any
     * status has been fetched.
     */
    private boolean isFirst;
    private boolean isStop;
    private TextView tvTitle_name;
    private ImageView tv_bianji;
    private ImageView iv_normal, iv_alarm, iv_fault, iv_settings, iv_arm_clear;
    private ImageView ivMenu;

    private String mDevicePasswrod;
    private TextView tv_remark;
    private WaterWaveView waveView;
    private RelativeLayout rl_ring;
    private byte time;
    private CheckBox cb_relay;
    private ImageView iv_ring1;
    private ImageView iv_battery;
    /**
     * Holds the current password prompt, so checkPwd can skip making a second one while it is
     * showing; timeouts and onDestroy dismiss it.
     */
    private Dialog pwdDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ngd33);
        isFirst = true;
        appDevice = getCurrentDevice();
        // Without a current device there is nothing to show, so the screen closes before any view
        // or handler setup.
        if (appDevice == null) {
            finish();
            return;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        // Built before initData because the first GET_STATUE shows it; it cannot be cancelled
        // during this first load.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.kr_loading_data));
        pDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        pDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        initData();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message here is sent as a Handler_key ordinal, so values()[what] maps it back;
            // any other what value would throw an index error.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    break;
                case GET_STATUE:
                    if (appDevice != null) {
                        DialogUtils.showDialog(NGD33_MainActivity.this, pDialog);
                        // The reply arrives asynchronously in didGetDoorSensorInfo; each queued
                        // poll repeats this request.
                        getDoorSensorInfo(appDevice);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    // Reached when no good reply came before the queued timeout, or at once from
                    // the error path in didGetDoorSensorInfo.
                    DialogUtils.dismissDialog(pDialog, pwdDialog);
                    ToastUtils.showShort(NGD33_MainActivity.this, R.string.no_data_response);
                    break;
                case UPDATE_UI:
                    // After one successful load the user may dismiss the loading dialog on later
                    // polls.
                    pDialog.setCanceledOnTouchOutside(true);
                    pDialog.setCancelable(true);
                    DialogUtils.dismissDialog(pDialog);
                    // Dropping the queued timeout and polls ends the cycle on the first good
                    // reply; without this the timeout toast would still appear after the redraw.
                    handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    try {
                        // The device is read again here because onResume posts UPDATE_UI with no
                        // fresh reply.
                        appDevice = getCurrentDevice();
                        if (appDevice == null) {
                            iv_settings.setVisibility(View.GONE);
                            return;
                        }
                        iv_settings.setVisibility(View.VISIBLE);
                        tv_remark.setText(appDevice.getName());
                        checkPwd(appDevice.getWd3_pwd());
                        // The title set above is overwritten here, and the device type is used
                        // when the name is empty.
                        String remark = appDevice.getName();
                        if (StringUtils.isEmpty(remark)) {
                            tv_remark.setText(appDevice.getDeviceType());
                        } else {
                            tv_remark.setText(remark);
                        }
                        int levels = appDevice.getNgd33_levels();
                        // With a cell height of 100 a level reads as a percentage: 45 fills 0.45
                        // of the wave in green, and 120 fills it fully in red.
                        updateWaveView(levels, 100);
                        int power = appDevice.getWd3_battery();
                        iv_battery.setImageResource(R.drawable.wd3_battery_signal);
                        // A lower charge selects a higher drawable level: 35 gives 4, 100 gives 1,
                        // and anything up to 20, including negatives, gives 5.
                        if (power <= 20) {
                            iv_battery.setImageLevel(5);
                        } else if (power <= 40) {
                            iv_battery.setImageLevel(4);
                        } else if (power <= 60) {
                            iv_battery.setImageLevel(3);
                        } else if (power <= 80) {
                            iv_battery.setImageLevel(2);
                        } else {
                            iv_battery.setImageLevel(1);
                        }
                        // An empty state shows normal, "arming" shows alarm and "fault" shows
                        // fault; any other value leaves the icons as they were.
                        String armstate = appDevice.getWsd05_armstate();
                        if (StringUtils.isEmpty(armstate)) {
                            iv_arm_clear.setVisibility(View.GONE);
                            iv_alarm.setImageResource(R.drawable.state_alarm_unchecked);
                            iv_normal.setImageResource(R.drawable.state_normal_checked);
                            iv_fault.setImageResource(R.drawable.state_fault_unchecked);
                        } else {
                            if ("arming".equals(armstate)) {
                                iv_alarm.setImageResource(R.drawable.state_alarm_checked);
                                iv_normal.setImageResource(R.drawable.state_normal_unchecked);
                                iv_fault.setImageResource(R.drawable.state_fault_unchecked);
                                // The clear button appears only in the alarm state and only while
                                // arm sound is 1.
                                if (1 == appDevice.getWsd05_armsound()) {
                                    iv_arm_clear.setVisibility(View.VISIBLE);
                                } else {
                                    iv_arm_clear.setVisibility(View.GONE);
                                }
                            } else if ("fault".equals(armstate)) {
                                iv_arm_clear.setVisibility(View.GONE);
                                iv_alarm.setImageResource(R.drawable.state_alarm_unchecked);
                                iv_normal.setImageResource(R.drawable.state_normal_unchecked);
                                iv_fault.setImageResource(R.drawable.state_fault_checked);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ARM_CLEAR:
                    DialogUtils.showDialog(NGD33_MainActivity.this, pDialog);
                    // All queued messages are cleared, including status polls and their timeout,
                    // so a late poll timeout cannot show during the clear.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(Handler_key.ARM_CLEAR_TIMEOUT.ordinal(), 10000);
                    // The reply is handled in didSuperCustom.
                    clearArm();
                    break;
                case ARM_CLEAR_SUCCESS:
                    // The timeout is cancelled, the alarm sound is paused and polling restarts, so
                    // the redraw can hide the button once the state changes.
                    handler.removeMessages(Handler_key.ARM_CLEAR_TIMEOUT.ordinal());
                    iv_arm_clear.setClickable(true);
                    WSD05SoundPoolUtlis.getInstance().pausePlay();
                    initData();
                    break;
                case ARM_CLEAR_TIMEOUT:
                    // Reached after 10 s with no reply, or at once when the clear is refused.
                    iv_arm_clear.setClickable(true);
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(NGD33_MainActivity.this, R.string.kr_loading_data_timeout);
                    break;
            }
        }
    };

    /**
     * Prompts unless the device password is empty, equals 1234, equals the value saved for this
     * device id, or a prompt is already showing. For example, device "5678" with saved "5678"
     * shows nothing. Confirming stores the typed text with setDevicePwd under the device id.
     */
    protected void checkPwd(String pwd) {
        if (StringUtils.isEmpty(pwd)) return;
        String mac = appDevice.getUniqueDeviceId();
        String savedPwd = settingManager.getDevicePwdHead(mac);
        LogUtils.i("WD3", "checkPwd");
        //设备密码不是默认的1234，且与保存的密码不同时，弹出输入设备密码窗口
        if (!pwd.equals("1234") && !pwd.equals(savedPwd)
                && (pwdDialog == null || !pwdDialog.isShowing())) {
            pwdDialog = DialogUtils.getCheckPwdDialog(this, getString(R.string.kr_w10c_device_pwd), getString(R.string.kr_w10c_input_device_pwd), pwd, new DialogUtils.Did() {
                @Override
                public void didConfirm(String text) {
                    settingManager.setDevicePwd(mac, text);
                }

                @Override
                public void didError(String error) {
                    ToastUtils.showShort(getApplicationContext(), R.string.kr_login_failed_pwd_error);
                }
            }, 4);
            DialogUtils.showDialog(this, pwdDialog);
        }
    }

    private void clearArm() {
        // Without the SDK no command goes out and the button is re-enabled, but the progress
        // dialog stays until the 10 s ARM_CLEAR_TIMEOUT.
        if (CrashApplication.sSelbenixWifiSDK != null) {
            SettingManager settingManager = SettingManager.getInstance(this);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("managerid", settingManager.getManagerId());
            params.put("id", appDevice.getDatebaseId());
            // The request names the manager, the device's database id and a clear flag of 1.
            params.put("iscleararming", 1);
            CrashApplication.sSelbenixWifiSDK.sendCustomCMD(NetFunc.CLEAR_ARMING.getRequestFunc(), params);
        } else {
            iv_arm_clear.setClickable(true);
        }
    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_battery = (ImageView) findViewById(R.id.iv_battery);
        iv_settings = (ImageView) findViewById(R.id.iv_settings);
        // Hidden until UPDATE_UI finds a current device.
        iv_settings.setVisibility(View.GONE);
        iv_alarm = (ImageView) findViewById(R.id.iv_alarm);
        iv_normal = (ImageView) findViewById(R.id.iv_normal);
        iv_fault = (ImageView) findViewById(R.id.iv_fault);
        iv_arm_clear = (ImageView) findViewById(R.id.iv_arm_clear);
        tv_remark = (TextView) findViewById(R.id.tvTitle_name);
        iv_back.setOnClickListener(this);
        iv_arm_clear.setOnClickListener(this);
        iv_settings.setOnClickListener(this);
        waveView = (WaterWaveView) findViewById(R.id.wave_view);
        // A low starting level keeps the wave visible before the first reply sets the real one.
        waveView.setmWaterLevel(0.1f);
        waveView.startWave();
    }

    private void initData() {
        if (appDevice != null) {
            // One poll now, retries at 3 s and 6 s, and a timeout at 9 s; the first good reply
            // cancels the rest through UPDATE_UI.
            handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 3000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 6000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 9000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, where initData already covers it. Later resumes, such
        // as returning from settings, redraw from the stored device without polling.
        if (!isFirst) {
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFirst = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waveView != null) {
            waveView.stopWave();
        }
        // Dismissing both dialogs and dropping queued messages keeps delayed handler work from
        // running against a destroyed screen.
        DialogUtils.dismissDialog(pDialog, pwdDialog);
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * Messages use these ordinals as their what value, so every sender and the lookup in
     * handleMessage rely on this order.
     */
    private enum Handler_key {
        RECEIVED,
        //更新界面
        UPDATE_UI,
        //获取设备状态
        GET_STATUE,
        //获取设备状态超时
        GET_STATUE_TIMEOUT,
        //清除告警
        ARM_CLEAR,
        //清除告警成功
        ARM_CLEAR_SUCCESS,
        //清除告警超时
        ARM_CLEAR_TIMEOUT,
        ;
    }

    /**
     * A second poll schedule: it closes the password prompt, shows loading, polls at 2, 4 and 7 s,
     * and times out at 10 s.
     */
    private void refreshMainControl() {
        DialogUtils.dismissDialog(pwdDialog);
        DialogUtils.showDialog(this, pDialog);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_arm_clear:
                if (appDevice != null) {
                    // Stays disabled until ARM_CLEAR_SUCCESS or ARM_CLEAR_TIMEOUT re-enables it.
                    iv_arm_clear.setClickable(false);
                    // The timeout is queued by ARM_CLEAR after its
                    // removeCallbacksAndMessages, so it is not dropped.
                    handler.sendEmptyMessage(Handler_key.ARM_CLEAR.ordinal());
                }
                break;
            case R.id.iv_settings:
                startActivity(new Intent(this, NGD33_SettingsActivity.class));
                break;
        }
    }

    /**
     * A level of 0 gets amplitude 1 and any other level gets 6. A level above cellHeight fills the
     * wave in red and starts the ring; otherwise the fill is the float fraction in green. The raw
     * level is shown as the label, so 150 over 100 shows a full red wave labelled "150".
     */
    public void updateWaveView(int level, int cellHeight) {
        if (level == 0) {
            waveView.setAmplitude(1);
        } else {
            waveView.setAmplitude(6);
        }
        if (level > cellHeight) {
            waveView.setmWaterLevel(1f);
            waveView.setWaveColor(Color.RED);
            startMyAnimation();
        } else {
            waveView.setmWaterLevel(level * 1.0f / cellHeight);
            waveView.setWaveColor(Color.GREEN);
            cancelMyAnimation();
        }
        waveView.setWaveViewText("", level + "");
    }

    protected void updateTB(boolean isOnClick, boolean check) {
        cb_relay.setChecked(check);
    }

    private void startMyAnimation() {
        // the ring views are not bound in initView
        if (rl_ring == null || iv_ring1 == null) return;
        rl_ring.setVisibility(View.VISIBLE);
        iv_ring1.startAnimation(AnimationControl.stratAnimation_configWifi());
    }

    private void cancelMyAnimation() {

        if (rl_ring == null || iv_ring1 == null) return;
        rl_ring.setVisibility(View.GONE);
        iv_ring1.clearAnimation();

    }

    /**
     * Prompts unless the stored password is "123456" or empty, or a prompt is already showing; its
     * confirm callback does nothing.
     */
    protected void checkPwd() {
        if (!mDevicePasswrod.equals("123456") && !mDevicePasswrod.equals("")
                && (pwdDialog == null || !pwdDialog.isShowing())) {
            pwdDialog = DialogUtils.getCheckPwdDialog(this, getString(R.string.device_pawd_new), getString(R.string.device_pawd), mDevicePasswrod, new DialogUtils.Did() {
                @Override
                public void didConfirm(String pwd) {
                }
            }, 6);
            DialogUtils.showDialog(this, pwdDialog);
        }
    }

    @Override
    public void didGetDoorSensorInfo(int erroCode, String erroMsg, JSONObject result, APPDeviceInfoEntity appDevice) {
        // A zero code means success: the returned device replaces the stored one and the screen
        // redraws.
        if (erroCode == 0) {
            this.appDevice = appDevice;
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        } else if (!handler.hasMessages(Handler_key.GET_STATUE.ordinal())) {
            // An error code on the last poll takes the same path as a timeout: dialogs are
            // dismissed and a toast is shown.
            handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
            handler.sendEmptyMessage(Handler_key.GET_STATUE_TIMEOUT.ordinal());
        }
    }

    @Override
    public void didSuperCustom(ResponseEntity entity) {
        super.didSuperCustom(entity);
        String func = entity.getFunc();
        // Only CLEAR_ARMING replies are handled; other responses go only to the base class.
        if (NetFunc.CLEAR_ARMING.getResponseFunc().equals(func)) {
            try {
                // A refused clear ends the wait as the timeout does.
                boolean cleared = entity.getCode() == 0;
                // The queued timeout is removed first, so exactly one of success or timeout runs,
                // and a refusal shows no second toast.
                handler.removeMessages(Handler_key.ARM_CLEAR_TIMEOUT.ordinal());
                handler.sendEmptyMessage((cleared ? Handler_key.ARM_CLEAR_SUCCESS
                        : Handler_key.ARM_CLEAR_TIMEOUT).ordinal());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void didEventResponse(ReportInfoEntity entity) {
        super.didEventResponse(entity);
        String sno = entity.getSno();
        String subsys = entity.getFlag();
        if ("151".equals(sno)) {
            int subSystem = entity.getSubSystem();
            if ("e".equals(subsys)) {
            } else if ("r".equals(subsys)) {

            }
        }
    }
}
