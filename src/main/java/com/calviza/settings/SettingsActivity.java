/*
 * Shows and edits the settings of one camera, chosen by the "CameraId" extra, plus a block of
 * extra controls when the linked device is of KR type -200 (N65). Results from the camera info
 * manager are never applied to views directly: each callback posts a Message whose what is a
 * Handler_key ordinal, and the handler applies it on the main thread. onCreate binds the views,
 * and every onResume re-queries the install angle, breathing light, alarm switch, encryption level
 * and TF card. Clicks mostly open sub-screens carrying the camera id. N65 custom-command replies
 * set the siren and move toggles and copy device fields into an ACache.
 */
package com.calviza.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velrevia.R;
import com.calviza.util.MyUtil;
import com.selbenix.BaseActivity;
import com.selbenix.cloud.module.d3.Camera_PushSettingsActivity;
import com.selbenix.cloud.module.d3.WD3_AlarmNumbersActivity;
import com.selbenix.cloud.module.d3.WD3_BalanceActivity;
import com.selbenix.cloud.module.d3.WD3_CallLogActivity;
import com.selbenix.cloud.module.d3.WD3_ChargeActivity;
import com.selbenix.cloud.module.d3.WD3_TimingBuCheFangActivity;
import com.selbenix.cloud.module.n65.N65_PhoneActivity;
import com.selbenix.cloud.module.n65.N65_PushSetActivity;
import com.selbenix.cloud.module.n65.N65_RemoteActivity;
import com.selbenix.cloud.module.n65.N65_SensorActivity;
import com.selbenix.cloud.module.n65.N65_SettingActivity;
import com.selbenix.cloud.module.n65.N65_SocketActivity;
import com.selbenix.cloud.module.n65.N65_TimingActivity;
import com.selbenix.cloud.net.ResponseEntity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.SystenUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.TitleView;
import com.elnodor.bean.HiDataValue;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmInvite;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener, this activity, serves every row, so onClick dispatches on the view id.
 * appDevice is inherited, and is replaced whenever door-sensor info arrives.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Obtained in onCreate before initView, because initWD3 already calls it for N65 devices;
     * every device query and setting goes through it.
     */
    private IXmInfoManager mXmInfoManager;
    private TextView tv_view;
    /**
     * Type 2 selects the side-mount angle labels in getTextFromType and the 0 to 270 remapping
     * when opening the view screen.
     */
    private int cameraDevType;
    private ToggleButton tb_light;

    private RelativeLayout rl_push;
    /**
     * Stays null until GetAlarmSwitchState arrives; the push row does nothing while it is null.
     */
    private XmAlarmInfo mXmAlarmInfo;
    private TextView tv_push;
    private TextView tv_encrypt;
    private RelativeLayout rl_tfcard;
    /**
     * Levels below 2 show the origin label, anything else the custom label; the value is also
     * passed on to the encryption screen.
     */
    private int encryption;
    /**
     * Install angle in degrees as reported by the device; 0, 90, 180 and 270 have labels.
     */
    private int angel;
    private int cameraId;
    private RelativeLayout rl_update;
    private TextView tv_update;

    private Dialog dialog;
    private TextView tv_balance;
    private TextView tv_alarm_address;
    /**
     * False until the TF card callback reports a non-empty list, so the record and card rows show
     * the no-card toast until then.
     */
    private boolean hasTFCard;
    private String mac;
    private String owner;
    /**
     * Set only in initWD3 when the device's KR type is -200; it switches several rows to their N65
     * screens and enables the page request in onResume.
     */
    private boolean isN65 = false;
    /**
     * Created only in the N65 branch of initWD3; didSuperCustom writes into it on a page-1 reply.
     */
    private com.selbenix.cloud.module.n65.ACache aCache;
    private ToggleButton tb_siren;
    private ToggleButton tb_move;
    /**
     * Last siren state, 1 meaning on; a click requests the opposite, so 1 sends 0 and any other
     * value sends 1.
     */
    private int siren;
    /**
     * Last move state, handled like siren, with 1 meaning on.
     */
    private int move;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what must be an ordinal of Handler_key, so senders and the enum order must stay
            // in step; an out-of-range value throws ArrayIndexOutOfBoundsException.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GetInstallState:
                    // obj is unboxed from Integer; the sender posts getmAngle().
                    angel = (int) msg.obj;
                    tv_view.setText(getTextFromType(cameraDevType,angel));
                    break;
                case GetBreathLightState:
                    tb_light.setChecked((Boolean) msg.obj);
                    break;
                case GetAlarmSwitchState:
                    mXmAlarmInfo = (XmAlarmInfo) msg.obj;
                    Log.e("PW_SDK", "GetAlarmSwitchState:" + mXmAlarmInfo.getMode()[0]);
                    // Any nonzero mode[0] shows the motion label; only 0 shows push off.
                    tv_push.setText(mXmAlarmInfo.getMode()[0] == 0 ? R.string.pw_settings_push_off : R.string.pw_settings_push_motion);
                    break;
                case GetEncryptionInfo:
                    encryption = (int) msg.obj;
                    tv_encrypt.setText(encryption < 2 ? R.string.pw_settings_encrypt_origin : R.string.pw_settings_encrypt_custom);
                    break;
                case IpcReboot:
                    ToastUtils.showShort(SettingsActivity.this, getString(R.string.pw_settings_reboot_succ));
                    // A successful reboot closes the screen rather than refreshing it.
                    finish();
                    break;

                case SET_FAILED:
                    ToastUtils.showShort(SettingsActivity.this, getString(R.string.kr_device_set_failed));
                    break;
                case SET_SUCCESS:
                    ToastUtils.showShort(SettingsActivity.this, getString(R.string.kr_device_set_success));
                    break;

                case GET_KRCLOUD_SUCCESS:
                    // The balance string is parsed as a double and printed with two decimals, then
                    // the unit, for example "12.5" becomes "12.50" plus the unit text.
                    // Locale.CHINA keeps the decimal point as a dot. The string must be numeric
                    // for Double.valueOf.
                    tv_balance.setText(String.format(Locale.CHINA, "%.02f%s", Double.valueOf(appDevice.getWd3_balance()),
                            getString(R.string.kr_wd3_call_balance_unit)));
                    tv_alarm_address.setText(appDevice.getWd3_addr());
                    break;
            }
        }
    };
    private XmSysEvent.OnXmInviteListener onXmInviteListener = new XmSysEvent.OnXmInviteListener() {
        @Override
        public void onInvite(XmInvite xmInvite) {
            // Only logs the reported software version; no view changes.
            LogUtils.e("", "获取版本信息：" + xmInvite.getmSoftwareVersion());
        }
    };

    /**
     * Maps device type and angle to a label. For type 2, angles 0 and 270 give side-positive and
     * 90 gives side-negative. For other types, 0 gives side-positive, 90 up, 180 side-negative and
     * 270 down. For example, type 1 at 180 yields the side-negative label.
     */
    private String getTextFromType (int devType, int angel) {
        String text = null;
        if (devType == 2) {// 侧立式
            switch (angel) {
                case 0:
                    text = getString(R.string.pw_settings_view_side_pos);
                    break;
                case 90:
                    text = getString(R.string.pw_settings_view_side_nag);
                    break;
                case 270:
                    text = getString(R.string.pw_settings_view_side_pos);
                    break;
            }
        } else {
            switch (angel) {
                case 0:
                    text = getString(R.string.pw_settings_view_side_pos);
                    break;
                case 90:
                    text = getString(R.string.pw_settings_view_up);
                    break;
                case 180:
                    text = getString(R.string.pw_settings_view_side_nag);
                    break;
                case 270:
                    text = getString(R.string.pw_settings_view_down);
            }
        }

        // An unlisted angle such as 45, or 180 on type 2, leaves text null and falls back to the
        // side-positive label.
        if (TextUtils.isEmpty(text)) {
            return getString(R.string.pw_settings_view_side_pos);
        }
        return text;
    }

    /**
     * Ordinals double as Message.what codes, so reordering entries changes the meaning of every
     * posted message; new keys belong at the end.
     */
    private enum Handler_key {
        GetInstallState, GetBreathLightState, GetAlarmSwitchState, GetEncryptionInfo, IpcReboot,SET_FAILED , SET_SUCCESS,GET_KRCLOUD_SUCCESS
    }

    /**
     * The "uid" extra is read here as a String into mac, while the sub-screens started from
     * onClick get "uid" as the int camera id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_pw);

        Intent intent = getIntent();
        if (intent != null) {
            mac = intent.getStringExtra("uid");
            // Defaults to camera 0 when the extra is absent, and both the info manager and the
            // device type come from this id.
            cameraId = intent.getIntExtra("CameraId", 0);
            owner = intent.getStringExtra("owner");
        }
        // Registered here and unregistered in onDestroy, so the distributor holds this listener
        // only while the activity lives.
        XmSystem.getInstance().xmGetSysEventDistributor().registerOnInviteListener(onXmInviteListener);
        mXmInfoManager = XmSystem.getInstance().xmGetInfoManager(cameraId);
        cameraDevType = MyUtil.getCameraDevType(cameraId, HiDataValue.CameraList);
        // Must run after mXmInfoManager and cameraDevType are set, since initWD3 may already call
        // the manager.
        initView();
    }

    /**
     * Queries run on every resume, so values changed in a sub-screen show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
        // Redraws balance and address from the current appDevice at once, before any fresh
        // door-sensor reply replaces it.
        Message.obtain(handler, Handler_key.GET_KRCLOUD_SUCCESS.ordinal()).sendToTarget();
        if(isN65){
            getN65Page();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (onXmInviteListener != null)
            XmSystem.getInstance().xmGetSysEventDistributor().unregisterOnInviteListener(onXmInviteListener);
        // The address dialog lives in a field so it can be dismissed here if still showing.
        DialogUtils.dismissDialog(dialog);
    }

    /**
     * Five independent queries; each reply is posted on its own, so none waits for another. Errors
     * are only logged, and the views keep their previous text.
     */
    private void initData() {
        mXmInfoManager.xmGetInstallState(new OnXmListener<XmInstallState>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                    LogUtils.w("PW_SDK", "SettingsActivity GetInstallState Error = " + xmErrInfo);
            }

            @Override
            public void onSuc(final XmInstallState xmInstallState) {
                LogUtils.i("PW_SDK", "SettingsActivity GetInstallState Success");
                // The angle is boxed into obj, and the handler casts it back to int.
                Message.obtain(handler, Handler_key.GetInstallState.ordinal(), xmInstallState.getmAngle()).sendToTarget();
            }
        });
        mXmInfoManager.xmGetBreathLightState(new OnXmListener<Boolean>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK", "SettingsActivity GetBreathLightState Error = " + xmErrInfo);
            }

            @Override
            public void onSuc(final Boolean aBoolean) {
                LogUtils.i("PW_SDK", "SettingsActivity GetBreathLightState Success");
                Message.obtain(handler, Handler_key.GetBreathLightState.ordinal(), aBoolean).sendToTarget();
            }
        });
        mXmInfoManager.xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                    LogUtils.w("PW_SDK", "SettingsActivity GetSwitchAlarmState Error = " + xmErrInfo);
            }

            @Override
            public void onSuc(final XmAlarmInfo XmAlarmInfo) {
                    LogUtils.i("PW_SDK", "SettingsActivity GetSwitchAlarmState Success");
                Message.obtain(handler, Handler_key.GetAlarmSwitchState.ordinal(), XmAlarmInfo).sendToTarget();
            }
        });
        mXmInfoManager.xmGetEncryptionInfo(new OnXmListener<XmEncryption>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                    LogUtils.w("PW_SDK", "SettingsActivity GetEncryptionInfo Error = " + xmErrInfo);
            }

            @Override
            public void onSuc(final XmEncryption xmEncryption) {
                LogUtils.i("PW_SDK", "SettingsActivity GetEncryptionInfo Success");
                Message.obtain(handler, Handler_key.GetEncryptionInfo.ordinal(), xmEncryption.getLevel()).sendToTarget();
            }
        });
        mXmInfoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK", "SettingsActivity GetTFCard Error = " + xmErrInfo);
            }

            @Override
            public void onSuc(List<XmTFCard> tfCards) {
                LogUtils.i("PW_SDK", "SettingsActivity GetTFCard Success:" + tfCards.size());
                // Any card in the list counts as present; an empty list sets false again.
                hasTFCard = tfCards.size() > 0;
            }
        });
    }

    /**
     * The title's navigation listener finishes the screen whatever id it receives.
     */
    private void initView() {
        final TitleView title = (TitleView) findViewById(R.id.title_top);
        title.setTitle(getString(R.string.setting));
        title.setButton(0);
        title.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
            @Override
            public void OnNavigationButtonClick(int id) {
                finish();
            }
        });
        RelativeLayout rl_view = (RelativeLayout) findViewById(R.id.rl_view);
        tv_view = (TextView) findViewById(R.id.tv_view);
        tb_light = (ToggleButton) findViewById(R.id.tb_light);
        rl_push = (RelativeLayout) findViewById(R.id.rl_push);
        tv_push = (TextView) findViewById(R.id.tv_push);
        RelativeLayout rl_volume = (RelativeLayout) findViewById(R.id.rl_volume);
        RelativeLayout rl_language = (RelativeLayout) findViewById(R.id.rl_language);
        RelativeLayout rl_encrypt = (RelativeLayout) findViewById(R.id.rl_encrypt);
        tv_encrypt = (TextView) findViewById(R.id.tv_encrypt);
        RelativeLayout rl_record = (RelativeLayout) findViewById(R.id.rl_record);
        RelativeLayout rl_camera = (RelativeLayout) findViewById(R.id.rl_camera);
        rl_tfcard = (RelativeLayout) findViewById(R.id.rl_tfcard);
        TextView tv_reboot = (TextView) findViewById(R.id.tv_reboot);
        rl_update = (RelativeLayout) findViewById(R.id.rl_update);
        tv_update = (TextView) findViewById(R.id.tv_update);

        rl_view.setOnClickListener(this);
        tb_light.setOnClickListener(this);
        rl_push.setOnClickListener(this);
        rl_volume.setOnClickListener(this);
        rl_language.setOnClickListener(this);
        rl_encrypt.setOnClickListener(this);
        rl_record.setOnClickListener(this);
        rl_camera.setOnClickListener(this);
        rl_tfcard.setOnClickListener(this);
        tv_reboot.setOnClickListener(this);
        rl_update.setOnClickListener(this);
        // Runs last because its N65 branch hides rl_push, which must already be bound above.
        initWD3();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_view://视角调整
                Intent intent = new Intent(this, CameraViewActivity.class);
                intent.putExtra("uid", cameraId);
                // Type 2 at angle 0 is sent as 270, and the field keeps 270 afterwards.
                // getTextFromType labels both as side-positive, so the shown text does not change.
                if (cameraDevType==2&&angel==0){
                    angel =270;
                }
                intent.putExtra("View", angel);
                startActivity(intent);
                break;
            case R.id.tb_light://呼吸灯
                // The ToggleButton has already flipped before onClick, so isChecked() is the new
                // wanted state. A failure only toasts and leaves the toggle flipped.
                mXmInfoManager.xmSetBreathLightState(new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        LogUtils.w("PW_SDK", "SettingsActivity SetBreathLightState Error = " + xmErrInfo);
                        Message.obtain(handler, Handler_key.SET_FAILED.ordinal()).sendToTarget();
                    }

                    @Override
                    public void onSuc() {
                        LogUtils.i("PW_SDK", "SettingsActivity SetBreathLightState Success");
                        Message.obtain(handler, Handler_key.SET_SUCCESS.ordinal()).sendToTarget();
                    }
                }, tb_light.isChecked());
                break;
            case R.id.rl_push://推送
                // Does nothing until the alarm info has loaded, since the push screen receives
                // that object.
                if (null != mXmAlarmInfo) {
                    Intent intent1 = new Intent(this, CameraPushActivity.class);
                    intent1.putExtra("uid", cameraId);
                    intent1.putExtra("XmAlarmInfo", mXmAlarmInfo);
                    startActivity(intent1);
                }
                break;
            case R.id.rl_volume://音量
                Intent intent2 = new Intent(this, CameraVoiceActivity.class);
                intent2.putExtra("uid", cameraId);
                startActivity(intent2);
                break;
            case R.id.rl_language://语言 时区
                Intent intent3 = new Intent(this, LanTimeZoneActivity.class);
                intent3.putExtra("uid", cameraId);
                startActivity(intent3);
                break;
            case R.id.rl_encrypt://加密
                Intent intent4 = new Intent(this, CameraEncryptionActivity.class);
                intent4.putExtra("uid", cameraId);
                intent4.putExtra("Encryption", encryption);
                intent4.putExtra("owner", owner);
                startActivity(intent4);
                break;
            case R.id.rl_record://录像
                // Both the record row and the card row depend on hasTFCard from the last initData.
                if (hasTFCard) {
                    Intent intent5 = new Intent(this, CameraRecordTimeActivity.class);
                    intent5.putExtra("uid", cameraId);
                    startActivity(intent5);
                } else {
                    ToastUtils.showShort(this, getString(R.string.n65_no_memory_card));
                }
                break;
            case R.id.rl_camera://录制分辨率 画质
                Intent intent6 = new Intent(this, CameraInfoActivity.class);
                // Passes appDevice's device type along with the camera id.
                intent6.putExtra("deviceType", appDevice.getDeviceType());
                intent6.putExtra("uid", cameraId);
                startActivity(intent6);
                break;
            case R.id.rl_tfcard://存储卡
                if (hasTFCard) {
                    Intent intent7 = new Intent(this, CameraTFcardActivity.class);
                    intent7.putExtra("uid", cameraId);
                    startActivity(intent7);
                } else {
                    ToastUtils.showShort(this, getString(R.string.n65_no_memory_card));
                }
                break;
            case R.id.tv_reboot://重启摄像机
                // Success posts IpcReboot, which toasts and finishes; failure posts SET_FAILED.
                mXmInfoManager.xmIpcReboot(new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        LogUtils.w("PW_SDK", "SettingsActivity IpcReboot Error = " + xmErrInfo);
                        Message.obtain(handler, Handler_key.SET_FAILED.ordinal()).sendToTarget();
                    }

                    @Override
                    public void onSuc() {
                        LogUtils.i("PW_SDK", "SettingsActivity IpcReboot Success");
                        Message.obtain(handler, Handler_key.IpcReboot.ordinal()).sendToTarget();
                    }
                });
                break;
            case R.id.brn_recharge:
                startActivity(new Intent(this,WD3_ChargeActivity.class));
                break;

            case R.id.tv_balance_info:
                startActivity(new Intent(this, WD3_BalanceActivity.class));
                break;
            case R.id.tv_timing_bcf:
                // N65 variants receive appDevice as "APPDeviceInfoEntity", while the WD3 screens
                // get no extras.
                if(isN65){
                    Intent intent9 = new Intent(this,N65_TimingActivity.class);
                    intent9.putExtra("APPDeviceInfoEntity",appDevice);
                    startActivity(intent9);
                }else{
                    startActivity(new Intent(this, WD3_TimingBuCheFangActivity.class));
                }
                break;
            case R.id.tv_pushSettings:
                if(isN65){
                    Intent intent9 = new Intent(this,N65_PushSetActivity.class);
                    intent9.putExtra("APPDeviceInfoEntity",appDevice);
                    intent9.putExtra("isN65",true);
                    startActivity(intent9);
                }else{
                    startActivity(new Intent(this, Camera_PushSettingsActivity.class));
                }
                break;
            case R.id.tv_alarm_number:
                if(isN65){
                    Intent intent9 = new Intent(this,N65_PhoneActivity.class);
                    intent9.putExtra("APPDeviceInfoEntity",appDevice);
                    startActivity(intent9);
                }else{
                    startActivity(new Intent(this, WD3_AlarmNumbersActivity.class));
                }
                break;
            case R.id.tv_log_info:
                startActivity(new Intent(this, WD3_CallLogActivity.class));
                break;
            case R.id.rl_alarm_address:
                // The dialog opens with the current address. On confirm, the text is stored into
                // appDevice and sent through setDoorSensorInfo.
                dialog = DialogUtils.getStringDialog(this,
                        getString(R.string.wd3_alarm_address),
                        getString(R.string.wd3_alarm_address),
                        tv_alarm_address.getText().toString(),
                        new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String res) {
                                appDevice.setWd3_addr(res);
                                setDoorSensorInfo(appDevice);
                            }
                        },20);
                dialog.show();
                break;

            case R.id.tv_remote:
                // Reuses the intent local declared in the rl_view case, since a switch body is one
                // scope.
                intent = new Intent(this,N65_RemoteActivity.class);
                intent.putExtra("APPDeviceInfoEntity", appDevice);
                startActivity(intent);
                break;
            case R.id.tv_sensor:
                intent = new Intent(this,N65_SensorActivity.class);
                intent.putExtra("APPDeviceInfoEntity", appDevice);
                startActivity(intent);
                break;
            case R.id.tv_switch:
                intent = new Intent(this,N65_SocketActivity.class);
                intent.putExtra("APPDeviceInfoEntity", appDevice);
                startActivity(intent);
                break;
            case R.id.rl_siren:
                // Requests the opposite of the last known siren state; tb_siren changes only once
                // didSetSirenStatus reports success.
                setSirenStatus(appDevice,siren == 1 ? 0 : 1);
                break;
            case R.id.rl_move:
                // tb_move changes only when setmovestatus_response arrives in didSuperCustom.
                setN65Move(move == 1 ? 0 : 1);
                break;
            case R.id.tv_other:
                intent = new Intent(this,N65_SettingActivity.class);
                intent.putExtra("APPDeviceInfoEntity", appDevice);
                startActivity(intent);
                break;
        }
    }

    /**
     * Binds the WD3 and N65 rows, picks the device record, and sets up N65 mode when the device's
     * KR type is -200. It then requests door-sensor info and page 1 of the trade logs.
     */
    private void initWD3() {
        // The ll_cn block stays visible only when the phone language is "china" and the time-zone
        // server is 1.
        if(!SystenUtils.getPhoneLanguage().equals("china") ||
                NetworkUtils.getCurrentTimeZoneServer() != 1){
            findViewById(R.id.ll_cn).setVisibility(View.GONE);
        }

        appDevice = getCurrentDevice();
        // Falls back to the parcelable extra. One of the two sources must supply a device, because
        // appDevice is dereferenced below without a check.
        if(appDevice == null){
            appDevice = getIntent().getParcelableExtra("APPDeviceInfoEntity");
        }

        TextView tv_timing_bcf = (TextView) findViewById(R.id.tv_timing_bcf);
        TextView tv_alarm_number = (TextView) findViewById(R.id.tv_alarm_number);
        TextView tv_log_info = (TextView) findViewById(R.id.tv_log_info);
        TextView tv_balance_info = (TextView) findViewById(R.id.tv_balance_info);
        TextView tv_pushSettings = (TextView) findViewById(R.id.tv_pushSettings);
        RelativeLayout rl_alarm_address = (RelativeLayout) findViewById(R.id.rl_alarm_address);

        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_alarm_address = (TextView) findViewById(R.id.tv_alarm_address);

        Button brn_recharge = (Button) findViewById(R.id.brn_recharge);

        tv_timing_bcf.setOnClickListener(this);
        tv_alarm_number.setOnClickListener(this);
        tv_log_info.setOnClickListener(this);
        tv_balance_info.setOnClickListener(this);
        tv_pushSettings.setOnClickListener(this);
        brn_recharge.setOnClickListener(this);
        rl_alarm_address.setOnClickListener(this);

        LinearLayout ll_n65 = (LinearLayout) findViewById(R.id.ll_n65);
        TextView tv_remote = (TextView) findViewById(R.id.tv_remote);
        TextView tv_sensor = (TextView) findViewById(R.id.tv_sensor);
        TextView tv_switch = (TextView) findViewById(R.id.tv_switch);
        RelativeLayout rl_siren = (RelativeLayout) findViewById(R.id.rl_siren);
        tb_siren = (ToggleButton) findViewById(R.id.tb_siren);
        RelativeLayout rl_move = (RelativeLayout) findViewById(R.id.rl_move);
        tb_move = (ToggleButton) findViewById(R.id.tb_move);
        TextView tv_other = (TextView) findViewById(R.id.tv_other);


        tv_remote.setOnClickListener(this);
        tv_sensor.setOnClickListener(this);
        tv_switch.setOnClickListener(this);
        rl_siren.setOnClickListener(this);
        rl_move.setOnClickListener(this);
        tv_other.setOnClickListener(this);

        // -200 marks an N65 device
        if(appDevice.getKRDeviceType() == -200){
            aCache = com.selbenix.cloud.module.n65.ACache.get(this);
            isN65 = true;
            ll_n65.setVisibility(View.VISIBLE);
            // N65 devices hide the breathing-light and push rows.
            findViewById(R.id.rl_light).setVisibility(View.GONE);
            rl_push.setVisibility(View.GONE);
            // Writes a fixed alarm mode: mode[0] is 2 and mode[1] to mode[15] are 0, the later
            // twelve entries by Java default. reserve1 is four -1 values, and the result is only
            // logged.
            XmAlarmInfo xmAlarmInfo = new XmAlarmInfo();
            int[] mode = new int[16];
            mode[0] = 2;
            mode[1] = 0;
            mode[2] = 0;
            mode[3] = 0;

            int [] remainder = new int[4];
            Arrays.fill(remainder, -1);
            xmAlarmInfo.setMode(mode);
            xmAlarmInfo.setReserve1(remainder);
            mXmInfoManager.xmSetSwitchAlarmState(xmAlarmInfo, new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    Log.e("PW_SDK", "SettingsActivity SetSwitchAlarmState Error = " + xmErrInfo);
                }

                @Override
                public void onSuc() {
                    Log.e("PW_SDK", "SettingsActivity SetSwitchAlarmState Success");
                }
            });
        }


        // The replies arrive through BaseActivity callbacks; didGetDoorSensorInfo replaces
        // appDevice on success.
        getDoorSensorInfo(appDevice);
        getDoorSensorTradeLogs(appDevice,1);
    }


    /**
     * Sends database id, account, control type and page 1 as "getn65page_request"; the reply is
     * parsed in didSuperCustom.
     */
    private void getN65Page() {
        HashMap<String, Object> map = new HashMap<>();

        map.put("id", appDevice.getDatebaseId());
        map.put("account", appDevice.getImeaOrMac());
        map.put("ctrltype", appDevice.getCtype());
        map.put("page", 1);
        sendCustomCMD("getn65page_request", map);
    }

    /**
     * This request names the id "deviceid", while the page request uses "id".
     */
    private void setN65Move(int movestatus) {
        HashMap<String, Object> map = new HashMap<>();

        map.put("deviceid", appDevice.getDatebaseId());
        map.put("account", appDevice.getImeaOrMac());
        map.put("ctrltype", appDevice.getCtype());
        map.put("movestatus", movestatus);
        sendCustomCMD("setmovestatus_request", map);
    }

    /**
     * Work is moved to the UI thread. A nonzero err toasts errorStr and leaves siren unchanged;
     * otherwise onoff becomes the new state and sets the toggle.
     */
    @Override
    public void didSetSirenStatus(final int err, final String errorStr, String battery, String signal, final int onoff) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(err != 0){
                    ToastUtils.showShort(SettingsActivity.this,errorStr);
                    return;
                }
                siren = onoff;
                tb_siren.setChecked(siren == 1);
            }
        });

    }

    /**
     * Any nonzero code, and any reply named "getn65page_response", shows msg and stops. A
     * "getn65page1_response" sets both toggles and caches the device fields. A
     * "setmovestatus_response" updates move.
     */
    @Override
    public void didSuperCustom(ResponseEntity entity) {
        JSONObject json = entity.getData();
        String func = entity.getFunc();
        try {
            int code = json.getInt("code");
            final String msg = json.getString("msg");
            if(code != 0 || "getn65page_response".equals(func)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(SettingsActivity.this,msg);
                    }
                });
                return;
            }
            if("getn65page1_response".equals(func)){
                // siren and move are written on the calling thread and read inside the Runnable,
                // which sees them when it runs.
                siren = json.getInt("sirenonoff");
                move = json.getInt("movestatus");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tb_siren.setChecked(siren == 1);
                        tb_move.setChecked(move == 1);
                    }
                });
                // aCache is non-null only in N65 mode, and getN65Page is called only then. Values
                // are stored as strings built by concatenation, for example 3 becomes "3".
                aCache.put("keysound",""+json.getInt("keysound"));
                aCache.put("readytoarm",""+json.getInt("readytoarm"));
                aCache.put("keylock",""+json.getInt("keylock"));
                aCache.put("tamperalarm",""+json.getInt("tamperalarm"));

                aCache.put("version",""+json.getInt("version"));
                aCache.put("switchstatus",""+json.getInt("switchstatus"));
                aCache.put("linkswitchonoff",""+json.getInt("linkswitchonoff"));
                aCache.put("timezone",""+json.getInt("timezone"));

                aCache.put("ringtime",""+json.getInt("ringtime"));
                aCache.put("ip",""+json.getString("ip"));
                aCache.put("port",""+json.getString("port"));
                aCache.put("time",""+json.getString("time"));

                aCache.put("sensor",""+json.getInt("sensor"));
                aCache.put("deviceid",""+json.getString("deviceid"));
                aCache.put("pushstat",""+json.getInt("pushstat"));

                // The bounds give remote1 to remote8, then sensorattr1 to sensorattr16 below, and
                // four armtiming and onofftiming pairs.
                for(int i = 1;i<9;i++){
                    aCache.put("remote"+i,""+json.getInt("remote"+i));
                }
                for(int i = 1;i<17;i++){
                    aCache.put("sensorattr"+i,json.getJSONObject("sensorattr"+i));
                }
                for(int i = 1;i<5;i++){
                    aCache.put("armtiming"+i,json.getJSONObject("armtiming"+i));
                    aCache.put("onofftiming"+i,json.getJSONObject("onofftiming"+i));
                }
            }


            if("setmovestatus_response".equals(func)){
                move = json.getInt("movestatus");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tb_move.setChecked(move == 1);
                    }
                });

            }
        } catch (JSONException e) {
            // A missing key stops caching partway, but earlier puts and the already posted toggle
            // update remain.
            e.printStackTrace();
        }
    }

    @Override
    public void didGetDoorSensorInfo(final int err, String errorStr, JSONObject json, APPDeviceInfoEntity entity) {
        // Errors are ignored; on success the returned entity replaces appDevice, and a redraw of
        // balance and address is posted.
        if (err == 0) {
            this.appDevice = entity;
            Message.obtain(handler, Handler_key.GET_KRCLOUD_SUCCESS.ordinal()).sendToTarget();
        }
    }


}
