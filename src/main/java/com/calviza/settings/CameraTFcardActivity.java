/*
 * Shows a camera's storage card state along with total and free space, split into a video part and
 * a picture part, and lets the user format the card. initView binds the views, starts the first
 * fetch through getData, and wires the format button. Both operations run asynchronously on the
 * camera's IXmInfoManager and report back by posting to the handler. The handler fills the labels
 * from the fetched list, and after a successful format it fetches again so the labels show the new
 * sizes; the screen stays open in every case.
 */
package com.calviza.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.TitleView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.List;

public class CameraTFcardActivity extends BaseActivity {
    /**
     * Taken from the "uid" extra, defaulting to 0 when it is absent.
     */
    private int cameraId;


    private IXmInfoManager mXmInfoManager;
    private TextView tv_video_state;
    private TextView tv_video_total;
    private TextView tv_video_remain;
    private TextView tv_pic_state;
    private TextView tv_pic_total;
    private TextView tv_pic_remain;
    /**
     * The last list from xmGetTFCard. It is null until the first fetch succeeds and is replaced by
     * each later successful fetch.
     */
    private List<XmTFCard> xmTFCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_tfcard_pw);

        Intent intent = getIntent();
        if (intent != null) {
            cameraId = intent.getIntExtra("uid", 0);
        } else {
            finish();
        }
        mXmInfoManager = XmSystem.getInstance().xmGetInfoManager(cameraId);

        initView();
    }

    private void initView() {
        // 设置顶部
        TitleView tv_title = findViewById(R.id.title_top);
        tv_title.setTitle(getString(R.string.pw_settings_camera_info));
        tv_title.setButton(0);// 只设置了返回按钮可见
        tv_title.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                switch (which) {
                    case 0:// 返回
                        finish();
                        break;
                }
            }
        });

        tv_video_state = findViewById(R.id.tv_video_state);
        tv_video_total = findViewById(R.id.tv_video_total);
        tv_video_remain = findViewById(R.id.tv_video_remain);
        tv_pic_state = findViewById(R.id.tv_pic_state);
        tv_pic_total = findViewById(R.id.tv_pic_total);
        tv_pic_remain = findViewById(R.id.tv_pic_remain);
        TextView tv_format = findViewById(R.id.tv_format);

        getData();
        tv_format.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a new format request; success and failure both come back through
                // the handler.
                mXmInfoManager.xmFormatTfCard(new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        LogUtils.w("PW_SDK", "SettingsActivity FormatTfCard Error = " + xmErrInfo);
                        Message.obtain(handler, Handler_key.SET_FAIL.ordinal(), xmErrInfo).sendToTarget();
                    }

                    @Override
                    public void onSuc() {
                        LogUtils.i("PW_SDK", "SettingsActivity FormatTfCard Success");
                        Message.obtain(handler, Handler_key.SET_SUCC.ordinal()).sendToTarget();
                    }
                });
            }
        });
    }

    private void getData() {
        mXmInfoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // A failed fetch is only logged, so the labels keep whatever they showed before.
                LogUtils.w("PW_SDK", "SettingsActivity GetTFCard Error = " + xmErrInfo);
            }

            @Override
            public void onSuc(List<XmTFCard> xmTFCards_) {
                LogUtils.i("PW_SDK", "SettingsActivity GetTFCard Success");
                // The list is stored in a field before posting, so the handler reads it without it
                // being passed in the message.
                xmTFCards = xmTFCards_;
                Message.obtain(handler, Handler_key.GET_DATA.ordinal()).sendToTarget();
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case SET_SUCC:
                    ToastUtils.showShort(CameraTFcardActivity.this, getString(R.string.kr_device_set_success));
                    // Fetches again so the sizes shown reflect the formatted card.
                    getData();
                    break;
                case SET_FAIL:
                    // msg.obj is the XmErrInfo itself, turned into text by the string
                    // concatenation.
                    ToastUtils.showShort(CameraTFcardActivity.this, getString(R.string.kr_device_set_failed) + "(" + msg.obj + ")");
                    break;
                case GET_DATA:
                    // Null means no fetch has succeeded yet, and an empty list leaves every label
                    // unchanged.
                    if (xmTFCards != null) {
                        for (int i = 0; i < xmTFCards.size(); i++) {
                            XmTFCard xmTFCard = xmTFCards.get(i);
                            // Entries with part number 0 fill the video labels, and every other
                            // part number fills the picture labels. If the list has several
                            // non-zero parts, the last one wins.
                            if (xmTFCard.getPartNum() == 0) {// 录像卡
                                // Status 0 shows the state1 text, and any other status shows the
                                // state2 text.
                                tv_video_state.setText(xmTFCard.getStatus() == 0 ? getString(R.string.pw_settings_tfcard_info_state1)
                                        : getString(R.string.pw_settings_tfcard_info_state2));
                                // %02d pads to at least two digits, so 5 shows as 05M and 2048 as
                                // 2048M. This needs getTotalSpace to return an integer type, and
                                // no locale is passed, so the device's default locale formats the
                                // number.
                                tv_video_total.setText(String.format("%02dM", xmTFCard.getTotalSpace()));
                                tv_video_remain.setText(String.format("%02dM", xmTFCard.getRemainSpace()));
                            } else {//图片卡
                                tv_pic_state.setText(xmTFCard.getStatus() == 0 ? getString(R.string.pw_settings_tfcard_info_state1)
                                        : getString(R.string.pw_settings_tfcard_info_state2));
                                tv_pic_total.setText(String.format("%02dM", xmTFCard.getTotalSpace()));
                                tv_pic_remain.setText(String.format("%02dM", xmTFCard.getRemainSpace()));
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Message codes travel as ordinals, so handleMessage relies on this enum being the one the
     * senders use.
     */
    private enum Handler_key {
        SET_SUCC, SET_FAIL, GET_DATA
    }
}
