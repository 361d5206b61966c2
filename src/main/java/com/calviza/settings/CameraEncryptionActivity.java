/*
 * Lets the user switch a camera between two encryption levels. The radio selection first comes
 * from the "Encryption" extra, then is replaced by the level read from the device through
 * xmGetEncryptionInfo. SDK callbacks post Handler_key messages so handler updates the views on the
 * main thread. The confirm button appears only after the user changes the selection. Confirming
 * the original option sends level 1 with owner. Confirming the custom option first asks for a
 * password in a dialog and sends level 2 with that password once it passes the format check.
 * Success closes the screen and failure shows the error in a toast.
 */
package com.calviza.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.TitleView;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 摄像机加密设置
 */
public class CameraEncryptionActivity extends BaseActivity {
    private int cameraId;
    private int encryption;
    private IXmInfoManager mXmInfoManager;
    /**
     * Object read from the device, which is changed with setLevel and sent back whole. It stays
     * null until a fetch succeeds.
     */
    private XmEncryption mXmEncryption;
    private String owner;
    private Dialog pwdDialog;
    private RadioGroup rg_encryption;
    private RadioButton rb_original, rb_custom;
    private TextView tv_original, tv_custom;

    /**
     * Ordinals travel as msg.what and are turned back with values(), so senders and handler rely
     * on this constant order.
     */
    private enum Handler_key {SET_SUCC, SET_FAIL, GET_DATA}

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A what value outside 0..2 would throw here, so only these ordinals may be posted to
            // this handler.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case SET_SUCC:
                    ToastUtils.showShort(CameraEncryptionActivity.this, getString(R.string.kr_device_set_success));
                    finish();
                    break;
                case SET_FAIL:
                    // msg.obj is the XmErrInfo from onErr, and its string form is shown in
                    // parentheses.
                    ToastUtils.showShort(CameraEncryptionActivity.this, getString(R.string.kr_device_set_failed) + "(" + msg.obj + ")");
                    break;
                case GET_DATA:
                    // Uses the same rule as initView: levels 0 and 1 select the original option,
                    // and 2 or more select custom.
                    if (mXmEncryption.getLevel() < 2) {
                        rb_original.setChecked(true);
                        tv_original.setVisibility(View.VISIBLE);
                        tv_custom.setVisibility(View.GONE);
                    } else {
                        rb_custom.setChecked(true);
                        tv_original.setVisibility(View.GONE);
                        tv_custom.setVisibility(View.VISIBLE);
                    }
                    // The selection now matches the device, so there is nothing to confirm.
                    findViewById(R.id.tv_confirm).setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_encryption_pw);

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to 0, so the screen starts on the original option until the
            // device level arrives.
            cameraId = intent.getIntExtra("uid", 0);
            encryption = intent.getIntExtra("Encryption", 0);
            owner = intent.getStringExtra("owner");
        } else {
            finish();
        }

        mXmInfoManager = XmSystem.getInstance().xmGetInfoManager(cameraId);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pwdDialog is still null here if the custom option was never confirmed.
        DialogUtils.dismissDialog(pwdDialog);
    }

    private void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.title_top);
        titleView.setTitle(getString(R.string.pw_settings_encrypt));
        titleView.setButton(0);
        titleView.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                if (which == 0) {
                    finish();
                }
            }
        });

        rb_original = (RadioButton) findViewById(R.id.rb_original);
        tv_original = (TextView) findViewById(R.id.tv_original);
        rb_custom = (RadioButton) findViewById(R.id.rb_custom);
        tv_custom = (TextView) findViewById(R.id.tv_custom);
        final TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        // Stays hidden until the user changes the selection.
        tv_confirm.setVisibility(View.GONE);
        if (encryption < 2) {
            rb_original.setChecked(true);
            tv_original.setVisibility(View.VISIBLE);
            tv_custom.setVisibility(View.GONE);
        } else {
            rb_custom.setChecked(true);
            tv_original.setVisibility(View.GONE);
            tv_custom.setVisibility(View.VISIBLE);
        }
        // Runs after the extra-based selection so the device's level overrides it when it arrives.
        xmGetEncryptionInfo();

        rg_encryption = (RadioGroup) findViewById(R.id.rg_encryption);
        // The listener is set after the initial setChecked calls, so those do not reveal confirm.
        // The later setChecked in GET_DATA can fire it, which is why that case hides confirm
        // again.
        rg_encryption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.rb_original) {//原始加密
                    tv_original.setVisibility(View.VISIBLE);
                    tv_custom.setVisibility(View.GONE);
                } else {//自定义加密
                    tv_original.setVisibility(View.GONE);
                    tv_custom.setVisibility(View.VISIBLE);
                }
                // Any change reveals confirm, even switching back to the option the device already
                // uses.
                tv_confirm.setVisibility(View.VISIBLE);
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the fetch has not succeeded yet, a tap only retries it, and the user must tap
                // confirm again once the data arrives.
                if (null == mXmEncryption) {
                    xmGetEncryptionInfo();
                    return;
                } else {
                    if (rg_encryption.getCheckedRadioButtonId() == R.id.rb_original) {
                        // The original level is sent with owner as the third argument, whereas the
                        // custom level sends the entered password there.
                        mXmEncryption.setLevel(1);
                        mXmInfoManager.xmSetEncryptionInfo(mXmEncryption, "", owner, new OnXmSimpleListener() {
                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                LogUtils.w("PW_SDK", "SettingsActivity SetEncryptionInfo Error = " + xmErrInfo);
                                Message.obtain(handler, Handler_key.SET_FAIL.ordinal(), xmErrInfo).sendToTarget();
                            }

                            @Override
                            public void onSuc() {
                                LogUtils.i("PW_SDK", "SettingsActivity SetEncryptionInfo Success");
                                Message.obtain(handler, Handler_key.SET_SUCC.ordinal()).sendToTarget();
                            }
                        });
                    } else {
                        // The password is requested only for the custom level, and saving waits
                        // for didConfirm.
                        pwdDialog = DialogUtils.getEditNumDialog(CameraEncryptionActivity.this, getString(R.string.kr_input_pwd), getString(R.string.pw_settings_encrypt_custom_tip3), -1, new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String string) {
                                // Examples: "abc123" passes, "123456" fails as all digits,
                                // "abcDEF" fails as all letters, and "ab12" fails as shorter than
                                // 6.
                                if (string.matches("[0-9a-zA-Z]{6,18}") && !string.matches("[0-9]+") && !string.matches("[a-z|A-Z]+")) {// 6-18位 数字+小字母+大字母 也不能单独
                                    // The level changes only after the password passes, so
                                    // rejected input leaves mXmEncryption as fetched.
                                    mXmEncryption.setLevel(2);
                                    mXmInfoManager.xmSetEncryptionInfo(mXmEncryption, "", string, new OnXmSimpleListener() {
                                        @Override
                                        public void onErr(XmErrInfo xmErrInfo) {
                                            LogUtils.w("PW_SDK", "SettingsActivity SetEncryptionInfo Error = " + xmErrInfo);
                                            Message.obtain(handler, Handler_key.SET_FAIL.ordinal(), xmErrInfo).sendToTarget();
                                        }

                                        @Override
                                        public void onSuc() {
                                            LogUtils.i("PW_SDK", "SettingsActivity SetEncryptionInfo Success");
                                            Message.obtain(handler, Handler_key.SET_SUCC.ordinal()).sendToTarget();
                                        }
                                    });
                                } else {
                                    // Rejected input reuses the dialog's own tip text as the
                                    // toast, and nothing is sent.
                                    ToastUtils.showShort(CameraEncryptionActivity.this, getString(R.string.pw_settings_encrypt_custom_tip3));
                                }
                            }
                        }, 18);
                        pwdDialog.show();
                    }
                }
            }
        });
    }

    private void xmGetEncryptionInfo() {
        mXmInfoManager.xmGetEncryptionInfo(new OnXmListener<XmEncryption>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK", "SettingsActivity GetEncryptionInfo Error = " + xmErrInfo);
                // On failure mXmEncryption keeps its previous value, null on a first fetch, so the
                // extra-based selection stays.
                ToastUtils.showShort(CameraEncryptionActivity.this, xmErrInfo.discribe);
            }

            @Override
            public void onSuc(XmEncryption xmEncryption) {
                LogUtils.i("PW_SDK", "SettingsActivity GetEncryptionInfo Success");
                // Stored before posting GET_DATA because the handler reads the level from this
                // field.
                mXmEncryption = xmEncryption;
                Message.obtain(handler, Handler_key.GET_DATA.ordinal()).sendToTarget();
            }
        });
    }
}
