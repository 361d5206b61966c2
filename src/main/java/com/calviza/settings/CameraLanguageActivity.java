/*
 * Lets the user choose a camera's language from four radio buttons. The current value comes from
 * the "language" extra and is mapped to a checked button. Pressing navigation button 4 maps the
 * checked button back to a number and sends it in an XmLanguage through xmSetLanguageType. The
 * result is posted to handler: success closes the screen and failure shows the error in a toast.
 */
package com.calviza.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.TitleView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 摄像机语言设置
 */
public class CameraLanguageActivity extends BaseActivity {
    private int cameraId;
    private int language;
    private IXmInfoManager mXmInfoManager;
    private RadioGroup rg_view;

    /**
     * Ordinals are used as msg.what and recovered with values(), so the constant order must not
     * change.
     */
    private enum Handler_key {SET_SUCC, SET_FAIL}

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key){
                case SET_SUCC:
                    ToastUtils.showShort(CameraLanguageActivity.this, getString(R.string.kr_device_set_success));
                    finish();
                    break;
                case SET_FAIL:
                    ToastUtils.showShort(CameraLanguageActivity.this, getString(R.string.kr_device_set_failed) + "(" + msg.obj + ")");
                    break;
                default:
                    break;
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_language_pw);

        Intent intent = getIntent();
        if (intent != null) {
            cameraId = intent.getIntExtra("uid", 0);
            // A missing extra gives 0, which checks lan_us below.
            language = intent.getIntExtra("language", 0);
        } else {
            finish();
        }

        mXmInfoManager = XmSystem.getInstance().xmGetInfoManager(cameraId);
        initView();
    }

    private void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.title_top);
        titleView.setTitle(getString(R.string.pw_settings_language1));
        titleView.setButton(0);
        // Buttons 0 and 4 are the only ones the switch below acts on.
        titleView.setButton(4);
        titleView.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                switch (which) {
                    case 0://返回
                        finish();
                        break;
                    case 4://确认
                        // Mapping: lan_cn sends 1, lan_us sends 0, and lan_ja sends 5. lan_pt, or
                        // no checked button, keeps 9.
                        int ln = 9;
                        if (rg_view.getCheckedRadioButtonId() == R.id.lan_cn) {
                            ln = 1;
                        } else if (rg_view.getCheckedRadioButtonId() == R.id.lan_us) {
                            ln = 0;
                        } else if (rg_view.getCheckedRadioButtonId() == R.id.lan_ja) {
                            ln = 5;
                        }

                        // The request is sent at once, and the screen stays open until a result
                        // message arrives.
                        mXmInfoManager.xmSetLanguageType(new OnXmSimpleListener() {
                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                LogUtils.w("PW_SDK","SettingsActivity SetLanguageType Error = " + xmErrInfo + "; cameraId = " + cameraId);
                                Message.obtain(handler, Handler_key.SET_FAIL.ordinal(), xmErrInfo).sendToTarget();
                            }

                            @Override
                            public void onSuc() {
                                LogUtils.i("PW_SDK","SettingsActivity SetLanguageType Success");
                                Message.obtain(handler, Handler_key.SET_SUCC.ordinal()).sendToTarget();
                            }
                        }, new XmLanguage(ln));

                        break;
                }
            }
        });

        // Assigned after the navigation listener is set, which is fine because no click can arrive
        // before initView returns.
        rg_view = (RadioGroup) findViewById(R.id.rg_view);
        RadioButton lan_cn = (RadioButton) findViewById(R.id.lan_cn);
        RadioButton lan_us = (RadioButton) findViewById(R.id.lan_us);
        RadioButton lan_ja = (RadioButton) findViewById(R.id.lan_ja);
        RadioButton lan_pt = (RadioButton) findViewById(R.id.lan_pt);
        // Mirror of the mapping in the confirm case. Any value other than 1, 0 or 5 checks lan_pt,
        // so a language of 3 shows lan_pt and is saved as 9 on confirm.
        if (language == 1) {
            lan_cn.setChecked(true);
        } else if (language == 0) {
            lan_us.setChecked(true);
        } else if (language == 5) {
            lan_ja.setChecked(true);
        } else {
            lan_pt.setChecked(true);
        }
    }
}
