/*
 * Shows and edits one device's settings, held in the inherited appDevice field, on a single
 * screen. onCreate finishes at once when getCurrentDevice returns null, otherwise initViews wires
 * the click listeners. onResume posts UPDATE_UI to the handler, which re-reads the device and
 * fills every text view. Row clicks open dialogs whose confirmations start base-class requests
 * (name, settings, share, unbind), and the did* callbacks turn each result into a handler message
 * keyed by a Handler_key ordinal. The handler applies it to the views on the thread that created
 * it. The isModify flag links a password confirmation to the next UPDATE_UI, which saves the new
 * password locally.
 */
package com.selbenix.cloud.module.wsd05;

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
import com.selbenix.cloud.module.d3.WD3_ChargeActivity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.SystenUtils;
import com.selbenix.sdk.util.ui.ToastUtils;

import org.json.JSONObject;

public class WSD05_DeviceInfoActivity extends BaseActivity implements
        View.OnClickListener {


    private Dialog dialog;
    private TextView tv_remark, tv_device_pwd, tv_alarm_address,
            tv_device_mac, tv_device_version, tv_call, tv_sms, tv_balance;
    private Dialog pwdDialog, tipsDialog;
    private boolean isModify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info_wsd05);
        // The three rows stay visible only when the phone language is "china" and the time-zone
        // server is 1; if either test fails, all three are hidden.
        if (!SystenUtils.getPhoneLanguage().equals("china")||NetworkUtils.getCurrentTimeZoneServer()!=1){
            findViewById(R.id.rl_cn).setVisibility(View.GONE);
            findViewById(R.id.rl_cn1).setVisibility(View.GONE);
            findViewById(R.id.rl_cn2).setVisibility(View.GONE);
        }
        // The early return means initViews never runs without a device, so the listeners and the
        // handler code below can read appDevice without first checking for null.
        appDevice = getCurrentDevice();
        if (appDevice == null) {
            finish();
            return;
        }
        initViews();
    }

    /**
     * Only the views the handler rewrites later are kept in fields; the clickable rows and buttons
     * are locals, because this activity is their only listener.
     */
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
        Button brn_recharge=(Button)findViewById(R.id.brn_recharge);

        iv_back.setOnClickListener(this);
        rl_deviceName.setOnClickListener(this);
        rl_devicePwd.setOnClickListener(this);
        rl_alarmAddress.setOnClickListener(this);
        brn_recharge.setOnClickListener(this);

        tv_share.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting instead of updating directly runs the refresh on the handler's thread, and it
        // repeats on every resume, so returning from the recharge screen shows fresh values.
        handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
    }

    /**
     * Messages carry ordinal() as Message.what and are decoded with values()[what], so what must
     * always be an ordinal of this enum.
     */
    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT, UPDATE_NAME
        , UNBIND_DEVICE, SHARE_DEVICE
    }

    /**
     * With no Looper argument, the Handler binds to the Looper of the thread that constructs the
     * activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (Handler_key.values()[msg.what]) {
                case GET_STATUE:
                    if (null != appDevice) {
                        getDoorSensorInfo(appDevice);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    ToastUtils.showShort(WSD05_DeviceInfoActivity.this,
                            R.string.kr_loading_data_failed);
                    break;
                case UPDATE_UI:
                    // Clearing the queued status and timeout messages stops a stale failure toast
                    // from appearing after a successful refresh.
                    handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT
                            .ordinal());
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    try {
                        appDevice = getCurrentDevice();
                        if (appDevice == null)
                            return;
                        tv_device_pwd.setText(appDevice.getWd3_pwd());
                        // isModify is set when a new password is submitted, so the next UPDATE_UI
                        // of any origin stores the device's current password through
                        // settingManager and then clears the flag.
                        if (isModify) {
                            isModify = false;
                            settingManager.setDevicePwd(appDevice.getUniqueDeviceId(), appDevice.getWd3_pwd());
                        }
                        String name = appDevice.getName();
                        // An empty name falls back to the device type, so the label is never left
                        // blank.
                        if (StringUtils.isEmpty(name))
                            tv_remark.setText(appDevice.getDeviceType());
                        else
                            tv_remark.setText(name);
                        tv_call.setText(String.valueOf(appDevice.getWd3_callTimes()));
                        tv_sms.setText(String.valueOf(appDevice.getWd3_smsTimes()));
                        // Prints two decimals and then the unit string, e.g. a balance of 3.5
                        // shows as "3.50" followed by the unit text.
                        tv_balance.setText(String.format("%.02f%s", appDevice.getWd3_balance(), getString(R.string.kr_wd3_call_balance_unit)));
                        tv_device_mac.setText(appDevice.getImeaOrMac());
                        tv_alarm_address.setText(appDevice.getWd3_addr());
                        // Version number is shown with a dot after its first digit, e.g. 12 -> V1.2
                        String ver = appDevice.getWd3_ver() + "";
                        // A one-digit value such as 5 becomes "V0.5". Longer values split after
                        // the first character, e.g. 123 becomes "V1.23".
                        if (ver.length() < 2)
                            ver = "V0." + ver;
                        else
                            ver = "V" + ver.substring(0, 1) + "."
                                    + ver.substring(1);
                        tv_device_version.setText(ver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_NAME:
                    // The label comes from appDevice rather than from the callback, so it shows
                    // whatever name appDevice holds at that moment.
                    tv_remark.setText(appDevice.getName());
                    break;

                case UNBIND_DEVICE:
                    // msg.obj is the Bundle built in didUnbindDevice, and code 0 means success.
                    Bundle b2 = (Bundle) msg.obj;
                    if (b2.getInt("code") == 0) {
                        Toast.makeText(
                                WSD05_DeviceInfoActivity.this,
                                getString(R.string.w10c_delete_device_success),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(
                                WSD05_DeviceInfoActivity.this,
                                MainActivity_GIZ.class);
                        intent.putExtra("deviceId",
                                appDevice.getUniqueDeviceId());
                        // With FLAG_ACTIVITY_CLEAR_TOP, if a MainActivity_GIZ instance is already
                        // in the task, the activities above it, this one included, are finished.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(
                                WSD05_DeviceInfoActivity.this,
                                getString(R.string.w10c_delete_device_failed)
                                        + ":" + b2.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SHARE_DEVICE:
                    Bundle b3 = (Bundle) msg.obj;
                    if (b3.getInt("code") == 0) {
                        Toast.makeText(
                                WSD05_DeviceInfoActivity.this,
                                getString(R.string.w10c_share_device_success),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                WSD05_DeviceInfoActivity.this,
                                getString(R.string.w10c_share_device_failed)
                                        + ":" + b3.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_device_name:
                // The dialog opens with the current label as its initial text.
                dialog = DialogUtils.getStringDialog(
                        WSD05_DeviceInfoActivity.this,
                        getString(R.string.w10c_device_name),
                        getString(R.string.kr_w10c_input_device_name),
                        tv_remark.getText().toString(), new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String name) {
                                // The new name is sent together with the alarm address currently
                                // shown, so the address goes along in the same request as the
                                // rename.
                                setDeviceName(appDevice, name, tv_alarm_address.getText().toString());
                            }
                        }, 10);
                dialog.show();
                break;
            case R.id.rl_device_pwd:
                dialog = DialogUtils.getEditDialog(
                        WSD05_DeviceInfoActivity.this,
                        getString(R.string.kr_w10c_device_pwd),
                        getString(R.string.kr_w10c_input_device_pwd),
                        new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String pwd) {
                                // Length is checked before content: "123" gets the length message,
                                // "12a4" passes the length check but fails the digit pattern, and
                                // "0427" is accepted.
                                if (pwd.length() != 4) {
                                    Toast
                                            .makeText(
                                                    WSD05_DeviceInfoActivity.this,
                                                    getString(R.string.kr_w10c_device_pwd_len),
                                                    Toast.LENGTH_SHORT).show();
                                } else if (!pwd.matches("[0-9]{4}")) {
                                    Toast
                                            .makeText(
                                                    WSD05_DeviceInfoActivity.this,
                                                    getString(R.string.kr_w10c_device_pwd_error),
                                                    Toast.LENGTH_SHORT).show();
                                } else {
                                    // Editing a clone leaves appDevice unchanged until a refreshed
                                    // device replaces it, so the screen never shows a value the
                                    // request has not yet applied.
                                    APPDeviceInfoEntity entity = (APPDeviceInfoEntity) appDevice.clone();
                                    entity.setWd3_pwd(pwd);
                                    setDoorSensorInfo(entity);
                                    // The flag is raised as soon as the request is sent, not when
                                    // it succeeds.
                                    isModify = true;
                                }
                            }
                        }, 4);
                dialog.show();
                break;
            case R.id.rl_alarm_address:
                dialog = DialogUtils.getStringDialog(
                        WSD05_DeviceInfoActivity.this,
                        getString(R.string.wd3_alarm_address),
                        getString(R.string.wd3_alarm_address),
                        tv_alarm_address.getText().toString(), new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String addr) {
                                // The address change follows the same clone-and-send path as the
                                // password, leaving appDevice untouched.
                                APPDeviceInfoEntity entity = (APPDeviceInfoEntity) appDevice.clone();
                                entity.setWd3_addr(addr);
                                setDoorSensorInfo(entity);
                            }
                        }, 10);
                dialog.show();
                break;
            case R.id.tv_share:
                // The share dialog opens empty. The text entered is passed as the share target,
                // together with the device type and database id.
                tipsDialog = DialogUtils.getStringDialog(
                        WSD05_DeviceInfoActivity.this,
                        getString(R.string.w10c_share_device),
                        getString(R.string.w10c_share_target), null, new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String name) {
                                shareSuperDevice(appDevice.getDeviceType(), appDevice.getDatebaseId(), name);
                            }
                        }, 50);
                tipsDialog.show();
                break;
            case R.id.tv_delete:
                // Only the dialog's button listener starts the unbind, keyed by the unique device
                // id; closing the dialog any other way sends nothing.
                tipsDialog = DialogUtils.getNormalDialog(
                        WSD05_DeviceInfoActivity.this, null, getString(R.string.w10c_sure_to_delete_device), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unbindSuperDevice(appDevice.getDeviceType(), appDevice.getUniqueDeviceId());
                            }
                        });
                tipsDialog.show();
                break;
            case R.id.brn_recharge:
                startActivity(new Intent(this,WD3_ChargeActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three dialog fields are dismissed together so none outlives the activity.
        DialogUtils.dismissDialog(dialog,pwdDialog, tipsDialog);
    }

    /**
     * An empty pwd returns at once. Otherwise, a pwd equal to "1234" or to the stored head for
     * this device needs no prompt. Any other value opens the check dialog, unless one is already
     * showing, and its confirmation stores the entered value with setW10CDevicePwd, which is a
     * different setter from the one UPDATE_UI uses.
     */
    protected void checkPwd(final String pwd) {
        if (StringUtils.isEmpty(pwd)) {
            return;
        }
        final String did = appDevice.getUniqueDeviceId();
        String devPwd = settingManager.getDevicePwdHead(did);
        LogUtils.i("WD3", "checkPwd");
        // "1234" is accepted as the default device password
        if (!pwd.equals("1234") && !pwd.equals(devPwd)) {
            if (null == pwdDialog || !pwdDialog.isShowing()) {
                pwdDialog = DialogUtils.getCheckPwdDialog(
                        this,
                        this.getString(R.string.kr_w10c_device_pwd),
                        this
                                .getString(R.string.kr_w10c_input_device_pwd), pwd,
                        new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String pwd) {
                                settingManager.setW10CDevicePwd(did, pwd);
                            }
                        }, 4);
                DialogUtils.showDialog(this, pwdDialog);
            }
        }

    }

    @Override
    public void didGetDoorSensorInfo(int code, String msg, JSONObject jsonObject, APPDeviceInfoEntity device) {
        // On success, the returned device replaces appDevice before the refresh is posted. Any
        // other code shows the loading-failed toast.
        if (code == 0) {
            appDevice = device;
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        } else
            handler.sendEmptyMessage(Handler_key.GET_STATUE_TIMEOUT.ordinal());
    }

    @Override
    public void didSetDeviceName(int code, String msg, String name, String deviceId, String remark) {
        // A successful rename only posts UPDATE_NAME; a failure reuses the timeout message and its
        // loading-failed toast.
        if (code == 0) {
            handler.sendEmptyMessage(Handler_key.UPDATE_NAME.ordinal());
        } else
            handler.sendEmptyMessage(Handler_key.GET_STATUE_TIMEOUT.ordinal());
    }

    private boolean isCurrentDevice(String deviceId) {
        // A null id never matches, and appDevice must be non-null because it is dereferenced.
        return deviceId != null && deviceId.equals(appDevice.getUniqueDeviceId());
    }

    @Override
    public void didEventResponse(ReportInfoEntity entity) {
        // Pushed events for other devices are ignored; only an event for this device triggers a
        // full refresh.
        LogUtils.i("WD3 事件上报", "服务器推送事件更新数据");
        if (isCurrentDevice(entity.getUniqueDeviceId())) {
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    @Override
    public void didShareDevice(int code, String msg, APPDeviceInfoEntity dto) {
        // The code and message are packed into a Bundle so the handler can show the result toast
        // on its own thread.
        Bundle b = new Bundle();
        b.putInt("code", code);
        b.putString("msg", msg);
        Message.obtain(handler, Handler_key.SHARE_DEVICE.ordinal(), b)
                .sendToTarget();
    }

    @Override
    public void didUnbindDevice(int code, String msg, APPDeviceInfoEntity dto) {
        // The Bundle also carries the entity under "APPDeviceInfoEntity", next to the code and
        // message the handler reads for its toast.
        Bundle b = new Bundle();
        b.putInt("code", code);
        b.putString("msg", msg);
        b.putParcelable("APPDeviceInfoEntity", dto);
        Message.obtain(handler, Handler_key.UNBIND_DEVICE.ordinal(), b)
                .sendToTarget();
    }
}
