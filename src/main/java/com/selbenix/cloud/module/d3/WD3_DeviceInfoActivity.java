/*
 * Shows and edits one device's details: name, password, alarm address, MAC, firmware version, call
 * and SMS counts and balance, plus recharge, share and delete actions. All view updates go through
 * one Handler whose message codes are Handler_key ordinals. onResume and the callbacks (device
 * info, name change, pushed events, share and unbind results) only post messages, and
 * handleMessage does the view work. Dialog edits are sent as a cloned device entity. isModify
 * links a password edit to the next UI refresh, which saves the new password locally.
 */
package com.selbenix.cloud.module.d3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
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
 * WD3的设备详情界面
 */
public class WD3_DeviceInfoActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView tv_remark;
    private TextView tv_device_pwd;
    private TextView tv_alarm_address;
    private TextView tv_device_mac;
    private TextView tv_device_version;
    private TextView tv_call;
    private TextView tv_sms;
    private TextView tv_balance;
    /**
     * Set after a valid password is submitted. The next UPDATE_UI copies the device's password
     * into settingManager and clears the flag.
     */
    private boolean isModify;
    private Dialog dialog;
    private Dialog tipsDialog;
    private Dialog pwdDialog;
    /**
     * Message what values are these ordinals, so reordering the constants changes the codes.
     * handleMessage maps them back with values()[what], which throws for any code outside 0 to 5.
     */
    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT, UPDATE_NAME,UNBIND_DEVICE,SHARE_DEVICE
    }

    /**
     * The Handler is created without an explicit Looper, so it binds to the thread that builds the
     * activity, and every case below runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Handler_key key = Handler_key.values()[msg.what];

            switch (key) {
                case GET_STATUE_TIMEOUT:
                    ToastUtils.showShort(WD3_DeviceInfoActivity.this, R.string.kr_loading_data_failed);
                    break;
                case GET_STATUE:
                    if (appDevice != null) {
                        getDoorSensorInfo(appDevice);
                    }
                    break;
                case UPDATE_UI:
                    // A full refresh drops any status request or timeout toast still queued.
                    handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    try {
                        // Re-reads the current device instead of keeping the entity already held
                        // in appDevice. If none is found, the refresh stops and the views keep
                        // their old text.
                        appDevice = getCurrentDevice();
                        if(appDevice==null){
                            return;
                        }
                        // 设备密码
                        tv_device_pwd.setText(appDevice.getWd3_pwd());
                        if (isModify) {
                            isModify = false;
                            settingManager.setDevicePwd(
                                    appDevice.getUniqueDeviceId(),
                                    appDevice.getWd3_pwd());
                        }
                        // An empty name falls back to the device type as the label.
                        String deviceName = appDevice.getName();
                        if(StringUtils.isEmpty(deviceName)){
                            tv_remark.setText(appDevice.getDeviceType());
                        }else{
                            tv_remark.setText(deviceName);
                        }
                        // 拨打次数
                        tv_call.setText(String.valueOf(appDevice.getWd3_callTimes()));
                        // 短信次数
                        tv_sms.setText(String.valueOf(appDevice.getWd3_smsTimes()));
                        // 通话余额
                        tv_balance.setText(String.format("%.02f%s", appDevice.getWd3_balance(), getString(R.string.kr_wd3_call_balance_unit)));
                        // 设备MAC
                        tv_device_mac.setText(appDevice.getImeaOrMac());
                        // 设备地址
                        tv_alarm_address.setText(appDevice.getWd3_addr());
                        // 设备版本号
                        String tmp = appDevice.getWd3_ver() + "";
                        // The version number becomes a dotted label. For example, 123 gives
                        // "V1.23", and a single digit such as 5 gives "V0.5".
                        String temp2 = tmp.length() < 2 ? "V0." + tmp
                                : "V" + tmp.substring(0, 1) + "."
                                + tmp.substring(1);
                        tv_device_version.setText(temp2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_NAME:
                    // Uses the name from appDevice as held now; the name passed to
                    // didSetDeviceName is not stored here.
                    tv_remark.setText(appDevice.getName());
                    break;
                case UNBIND_DEVICE:
                    Bundle bundle = (Bundle) msg.obj;
                    int code = bundle.getInt("code");
                    // Code 0 means the device was unbound. The main screen is brought forward with
                    // CLEAR_TOP, which removes activities above it, and it receives the removed
                    // device's id. Any other code shows the server message after the failure text.
                    if (code == 0) {
                        Toast.makeText(WD3_DeviceInfoActivity.this,
                                getString(R.string.w10c_delete_device_success), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(
                                WD3_DeviceInfoActivity.this,
                                MainActivity_GIZ.class);
                        intent.putExtra("deviceId", appDevice.getUniqueDeviceId());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(WD3_DeviceInfoActivity.this,
                                getString(R.string.w10c_delete_device_failed)+":"+bundle.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SHARE_DEVICE:
                    Bundle bundle2 = (Bundle) msg.obj;
                    int code2 = bundle2.getInt("code");
                    if (code2 == 0) {
                        Toast.makeText(WD3_DeviceInfoActivity.this,
                                getString(R.string.w10c_share_device_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(WD3_DeviceInfoActivity.this,
                                getString(R.string.w10c_share_device_failed)+":"+bundle2.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info_wd3);

        // The three China-only rows stay visible only when the phone language is "china" and the
        // time zone server is 1; otherwise they are removed from the layout.
        if (!(SystenUtils.getPhoneLanguage().equals("china") && NetworkUtils
                .getCurrentTimeZoneServer() == 1)) {
            findViewById(R.id.rl_cn).setVisibility(View.GONE);
            findViewById(R.id.rl_cn1).setVisibility(View.GONE);
            findViewById(R.id.rl_cn2).setVisibility(View.GONE);
        }
        // Finishing before initViews means no click listener is attached when there is no current
        // device.
        appDevice = getCurrentDevice();
        if (appDevice == null) {
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        RelativeLayout rl_deviceName = (RelativeLayout) findViewById(R.id.rl_device_name);
        RelativeLayout rl_devicePwd = (RelativeLayout) findViewById(R.id.rl_device_pwd);
        RelativeLayout rl_alarmAddress = (RelativeLayout) findViewById(R.id.rl_alarm_address);
        tv_remark = (TextView) findViewById(R.id.tv_device_name);
        tv_device_pwd = (TextView) findViewById(R.id.tv_device_pwd);
        tv_alarm_address = (TextView) findViewById(R.id.tv_alarm_address);
        tv_device_mac = (TextView) findViewById(R.id.tv_device_mac);
        tv_device_version = (TextView) findViewById(R.id.tv_device_version);
        tv_call = (TextView) findViewById(R.id.tv_call);
        tv_sms = (TextView) findViewById(R.id.tv_sms);
        tv_balance = (TextView) findViewById(R.id.tv_balance);

        TextView tv_share = (TextView) findViewById(R.id.tv_share);
        TextView tv_delete = (TextView) findViewById(R.id.tv_delete);
        Button recharge = (Button) findViewById(R.id.brn_recharge);
        iv_back.setOnClickListener(this);
        rl_deviceName.setOnClickListener(this);
        rl_devicePwd.setOnClickListener(this);
        rl_alarmAddress.setOnClickListener(this);
        recharge.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen, including coming back from the recharge screen, rebuilds the
        // views from the current device.
        handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.brn_recharge:
                startActivity(new Intent(this, WD3_ChargeActivity.class));
                break;
            case R.id.rl_alarm_address:
                dialog = DialogUtils.getStringDialog(this, getString(R.string.wd3_alarm_address),
                        getString(R.string.wd3_alarm_address), tv_alarm_address.getText().toString(),
                        new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String content) {
                                // The edit goes out on a clone, so the address held in appDevice
                                // is not changed here.
                                APPDeviceInfoEntity entity = (APPDeviceInfoEntity) appDevice.clone();
                                entity.setWd3_addr(content);
                                setDoorSensorInfo(entity);
                            }
                        }, 10);
                dialog.show();
                break;
            case R.id.rl_device_name:
                dialog = DialogUtils.getStringDialog(this, getString(R.string.w10c_device_name),
                        getString(R.string.kr_w10c_input_device_name), tv_remark.getText().toString(),
                        new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String content) {
                                // The name request also sends the address currently shown on
                                // screen.
                                setDeviceName(appDevice, content, tv_alarm_address.getText().toString());
                            }
                        }, 10);
                dialog.show();
                break;
            case R.id.rl_device_pwd:
                dialog = DialogUtils.getEditDialog(this, getString(R.string.kr_w10c_device_pwd),
                        getString(R.string.kr_w10c_input_device_pwd), new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String content) {
                                // The password must be exactly four characters, each from 1 to 4.
                                // For example, "2413" passes, "1250" fails the pattern and "123"
                                // fails the length check. isModify is set only after the request
                                // has been sent.
                                if (content.length() != 4) {
                                    Toast.makeText(WD3_DeviceInfoActivity.this, getString(R.string.kr_w10c_device_pwd_len), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (!content.matches("[1234]{4}")) {
                                    Toast.makeText(WD3_DeviceInfoActivity.this, getString(R.string.kr_w10c_device_pwd_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                APPDeviceInfoEntity entity = (APPDeviceInfoEntity) appDevice.clone();
                                entity.setWd3_pwd(content);
                                setDoorSensorInfo(entity);
                                isModify = true;
                            }
                        }, 4);
                dialog.show();
                break;
            case R.id.tv_delete:
                tipsDialog = DialogUtils.getNormalDialog(this,
                        null, getString(R.string.w10c_sure_to_delete_device),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Delete identifies the device by its unique id with the type
                                // KR-WD3.
                                unbindSuperDevice("KR-WD3", appDevice.getUniqueDeviceId());
                            }
                        });
                tipsDialog.show();
                break;
            case R.id.tv_share:
                tipsDialog = DialogUtils.getStringDialog(this,
                        getString(R.string.w10c_share_device), getString(R.string.w10c_share_target), null,
                        new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String content) {
                                // Share uses the database id and the typed target, unlike delete,
                                // which uses the unique id.
                                shareSuperDevice("KR-WD3", appDevice.getDatebaseId(), content);
                            }
                        }, 50);
                tipsDialog.show();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses whichever of the three dialogs exist so none outlives the activity window.
        DialogUtils.dismissDialog(dialog, pwdDialog, tipsDialog);
    }
    /**
     * Returns at once for empty input. A password dialog opens only when the result matches
     * neither "1234" nor the stored head and no password dialog is already showing, so repeated
     * calls don't stack dialogs. A value confirmed there is saved for this device id.
     */
    protected void checkPwd(String result) {
        if (StringUtils.isEmpty(result)) {
            return;
        }
        String did = appDevice.getUniqueDeviceId();
        // Only the first four characters of the stored password are compared.
        String pwd = settingManager.getDevicePwdHead(did);
        LogUtils.i("WD3", "checkPwd: 设备密码校验");
        if (!result.equals("1234") && !result.equals(pwd) && (pwdDialog == null || !pwdDialog.isShowing())) {
            pwdDialog = DialogUtils.getCheckPwdDialog(this,
                    getString(R.string.kr_w10c_device_pwd), getString(R.string.kr_w10c_input_device_pwd), result, new DialogUtils.Did() {
                        @Override
                        public void didConfirm(String content) {
                            settingManager.setW10CDevicePwd(did, content);
                        }
                    }, 4);
            DialogUtils.showDialog(this, pwdDialog);
        }
    }
    @Override
    public void didGetDoorSensorInfo(int code, String message, JSONObject info, APPDeviceInfoEntity appDevice) {
        // On success the returned entity is stored before the refresh is posted, although
        // UPDATE_UI then reloads appDevice from getCurrentDevice. Any other code posts the timeout
        // message, which shows the load-failed toast.
        if (code == 0) {
            this.appDevice = appDevice;
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        } else {
            handler.sendEmptyMessage(Handler_key.GET_STATUE_TIMEOUT.ordinal());
        }
    }

    @Override
    public void didSetDeviceName(int code, String message, String deviceid, String time, String name) {
        // Success posts only a label refresh from appDevice; failure shows the same load-failed
        // toast as a failed info request.
        if (code == 0) {
            handler.sendEmptyMessage(Handler_key.UPDATE_NAME.ordinal());
        } else {
            handler.sendEmptyMessage(Handler_key.GET_STATUE_TIMEOUT.ordinal());
        }
    }

    private boolean isCurrentDevice(String deviceId) {
        // A null id from an event counts as another device.
        return deviceId != null && deviceId.equals(appDevice.getUniqueDeviceId());
    }

    @Override
    public void didEventResponse(ReportInfoEntity reportInfo) {
        LogUtils.i("WD3 事件上报", "服务器推送事件更新数据");
        // Pushed events for other devices are ignored, and a match only triggers a full refresh.
        if (isCurrentDevice(reportInfo.getUniqueDeviceId())) {
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    @Override
    public void didShareDevice(int code, String message, APPDeviceInfoEntity appDevice) {
        // The code and message are packed into a Bundle and sent through the handler, so the toast
        // is shown inside handleMessage on the handler's thread.
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("msg", message);
        Message msg = Message.obtain(handler,
                Handler_key.SHARE_DEVICE.ordinal(), bundle);
        msg.sendToTarget();    }

    @Override
    public void didUnbindDevice(int code, String message, APPDeviceInfoEntity appDevice) {
        // Same hand-off as sharing: code and message are packed for the UNBIND_DEVICE case, which
        // opens the main screen on success.
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("msg", message);
        bundle.putParcelable("APPDeviceInfoEntity", appDevice);
        Message msg = Message.obtain(handler,
                Handler_key.UNBIND_DEVICE.ordinal(), bundle);
        msg.sendToTarget();    }

}
