/*
 * Lets the user turn a camera's motion alarm push on or off, pick between two push options, and
 * write that choice back to the device. The camera id and the current XmAlarmInfo come in through
 * the launching Intent, and mode[0] of that info sets the toggle and radio buttons when the screen
 * opens. Tapping the done button builds a new XmAlarmInfo from the widgets and sends it through
 * the camera's IXmInfoManager. The asynchronous result is posted to the handler, which toasts and
 * closes the screen on success, or toasts the error and stays open on failure.
 */
package com.calviza.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.TitleView;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.Arrays;

public class CameraPushActivity extends BaseActivity {

    /**
     * Falls back to 0 when the Intent has no "uid" extra, and is used only to look up the info
     * manager.
     */
    private int cameraId;

    private IXmInfoManager mXmInfoManager;

    private ToggleButton tb_motion;
    private LinearLayout ll_motion;
    private RadioButton rb_on;
    /**
     * Holds the settings as they were when the screen opened and is read only in initView to set
     * the widgets; saving builds a new object instead of writing into this one.
     */
    private XmAlarmInfo mXmAlarmInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_push_pw);

        Intent intent = getIntent();
        if (intent != null) {
            cameraId = intent.getIntExtra("uid", 0);
            mXmAlarmInfo = (XmAlarmInfo) intent.getSerializableExtra("XmAlarmInfo");
        }
        mXmInfoManager = XmSystem.getInstance().xmGetInfoManager(cameraId);

        initView();
    }

    private void initView() {
        // 设置顶部
        TitleView tv_title = findViewById(R.id.title_top);
        tv_title.setTitle(getString(R.string.pw_settings_push_type));
        tv_title.setButton(0);
        tv_title.setButton(4);// 设置完成按钮可见
        // The listener reads tb_motion and rb_on, which are assigned further down in initView;
        // this works because no button click can be handled before initView has returned.
        tv_title.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                switch (which) {
                    case 0:// 返回
                        finish();
                        break;
                    case 4:// 设置
                        // Value written to mode[0]: 0 when the toggle is off, 1 when it is on with
                        // rb_on checked, and 2 when it is on with any other choice. For example,
                        // toggle on with rb_off checked sends 2.
                        XmAlarmInfo xmAlarmInfo = new XmAlarmInfo();
                        int[] mode = new int[16];
                        if (tb_motion.isChecked()) {
                            if (rb_on.isChecked()) {
                                mode[0] = 1;
                            } else {
                                mode[0] = 2;
                            }
                        } else {
                            mode[0] = 0;
                        }
                        // A new int array already starts as all zeros, so these lines only make
                        // slots 1 to 3 explicit; slots 4 to 15 also stay 0.
                        mode[1] = 0;
                        mode[2] = 0;
                        mode[3] = 0;

                        int[] reserve1 = new int[4];
                        // All four reserve1 slots are sent as -1.
                        Arrays.fill(reserve1, -1);

                        xmAlarmInfo.setMode(mode);
                        xmAlarmInfo.setReserve1(reserve1);
                        mXmInfoManager.xmSetSwitchAlarmState(xmAlarmInfo, new OnXmSimpleListener() {
                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                LogUtils.w("PW_SDK", "SettingsActivity SetSwitchAlarmState Error = " + xmErrInfo);
                                // The callback hands its result to the handler instead of touching
                                // views itself, so the toast and finish run on the main thread,
                                // where the handler was created.
                                Message.obtain(handler, Handler_key.SET_FAIL.ordinal(), xmErrInfo.toString()).sendToTarget();
                            }

                            @Override
                            public void onSuc() {
                                LogUtils.i("PW_SDK", "SettingsActivity SetSwitchAlarmState Success");
                                Message.obtain(handler, Handler_key.SET_SUCC.ordinal()).sendToTarget();
                            }
                        });
                        break;
                }
            }
        });

        tb_motion = findViewById(R.id.tb_motion);
        ll_motion = findViewById(R.id.ll_motion);
        rb_on = findViewById(R.id.rb_on);
        RadioButton rb_off = findViewById(R.id.rb_off);
        // Reverses the save encoding: 0 turns the toggle off and hides the option row, 1 checks
        // rb_on, and any other non-zero value checks rb_off. This requires the Intent to carry an
        // XmAlarmInfo with a non-empty mode array.
        int mode = mXmAlarmInfo.getMode()[0];
        if (mode == 0) {
            tb_motion.setChecked(false);
            ll_motion.setVisibility(View.GONE);
            rb_off.setChecked(true);
        } else {
            tb_motion.setChecked(true);
            ll_motion.setVisibility(View.VISIBLE);
            if (mode == 1) {
                rb_on.setChecked(true);
            } else {
                rb_off.setChecked(true);
            }
        }
        tb_motion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only shows or hides the option row. A hidden radio choice is kept but ignored on
                // save, because mode[0] is then 0.
                ll_motion.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what holds an enum ordinal, so values()[what] turns it back into the key;
            // senders and this switch must use the same Handler_key enum.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case SET_SUCC:
                    ToastUtils.showShort(CameraPushActivity.this, getString(R.string.kr_device_set_success));
                    finish();
                    break;
                case SET_FAIL:
                    // For this screen, msg.obj is already the error's string form.
                    ToastUtils.showShort(CameraPushActivity.this, getString(R.string.kr_device_set_failed) + "(" + msg.obj + ")");
                    break;
            }
        }
    };

    private enum Handler_key {
        SET_SUCC, SET_FAIL
    }
}
