/*
 * Shows and edits a camera's recording time window, chosen as daytime, night, all day, or a custom
 * start and end hour. initView wires the rows and fetches the current window from the device. The
 * result comes back through the handler, which highlights the matching row and, for a custom
 * window, seeds the picker fields. Row clicks only record the choice in type through setBGColor;
 * the custom row also opens a two-picker dialog whose OK button stores the hours. Pressing done
 * converts the chosen hours to seconds and sends them; success toasts and closes the screen, and
 * failure toasts and stays open.
 */
package com.calviza.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.TitleView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.Locale;

public class CameraRecordTimeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the "uid" extra, defaulting to 0 when it is absent.
     */
    private int cameraId;

    private IXmInfoManager mXmInfoManager;

    private RelativeLayout rl_day;
    private RelativeLayout rl_night;
    private RelativeLayout rl_allday;
    private RelativeLayout rl_custom;
    private TextView tv_custom;
    /**
     * The selected row: 1 daytime, 2 night, 3 all day, 4 custom. It is 0 until setBGColor first
     * runs, and the save path treats any value other than 1 to 3 as custom.
     */
    private int type;
    private Dialog timeDialog;
    /**
     * Custom hours in the range 0 to 24, filled from a loaded custom window or from the dialog's
     * OK button. The dialog uses local variables with the same names, so it reaches these fields
     * through CameraRecordTimeActivity.this.
     */
    private int picker_start;
    private int picker_end;
    /**
     * The window as last read from the device. It is set on the callback just before GET_DATA is
     * posted and is read only in the handler.
     */
    private XmRecordTime xmRecordTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_record_pw);

        Intent intent = getIntent();
        if (intent != null) {
            cameraId = intent.getIntExtra("uid", 0);
        }
        mXmInfoManager = XmSystem.getInstance().xmGetInfoManager(cameraId);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the most recent dialog built by getTimeDialog is kept here; it is still null if the
        // custom row was never tapped.
        DialogUtils.dismissDialog(timeDialog);
    }

    private void initView() {
        // 设置顶部
        TitleView tv_title = findViewById(R.id.title_top);
        tv_title.setTitle(getString(R.string.pw_settings_record));
        tv_title.setButton(0);
        tv_title.setButton(4);// 设置完成按钮可见
        tv_title.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                switch (which) {
                    case 0:// 返回
                        finish();
                        break;
                    case 4:// 设置

                        XmRecordTime xmTFCard = new XmRecordTime();
                        int start = 0;
                        int end = 0;
                        if (type == 1) {// 白天
                            start = 8;
                            end = 18;
                        } else if (type == 2) {// 夜间
                            start = 18;
                            // Night wraps past midnight, so it is sent with a start of 18, which
                            // is greater than its end of 8.
                            end = 8;
                        } else if (type == 3) {// 全天
                            start = 0;
                            // All day is sent as 0 to 24, not 0 to 0, though the load path accepts
                            // both.
                            end = 24;
                        } else {
                            // These are the loaded custom window or the last values confirmed in
                            // the dialog. If there is neither, both are 0.
                            start = picker_start;
                            end = picker_end;
                        }
                        // The device takes seconds from midnight. For example, daytime sends
                        // 8*3600 = 28800 and 18*3600 = 64800.
                        xmTFCard.setBegin_time(start * 3600);
                        xmTFCard.setEnd_time(end * 3600);
                        mXmInfoManager.xmSetRecordTime(xmTFCard, new OnXmSimpleListener() {
                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                LogUtils.w("PW_SDK", "SettingsActivity SetRecordTime Error = " + xmErrInfo);
                                // Here the XmErrInfo object itself is posted; the handler's string
                                // concatenation turns it into text.
                                Message.obtain(handler, Handler_key.SET_FAIL.ordinal(), xmErrInfo).sendToTarget();
                            }

                            @Override
                            public void onSuc() {
                                LogUtils.i("PW_SDK", "SettingsActivity SetRecordTime Success");
                                Message.obtain(handler, Handler_key.SET_SUCC.ordinal()).sendToTarget();
                            }
                        });
                        break;
                }
            }
        });
        rl_day = findViewById(R.id.rl_day);
        rl_night = findViewById(R.id.rl_night);
        rl_allday = findViewById(R.id.rl_allday);
        rl_custom = findViewById(R.id.rl_custom);
        tv_custom = findViewById(R.id.tv_custom);

        rl_day.setOnClickListener(this);
        rl_night.setOnClickListener(this);
        rl_allday.setOnClickListener(this);
        rl_custom.setOnClickListener(this);

        // Runs after the rows are bound because the GET_DATA handler recolors them. Unlike the
        // other callbacks, the error path shows its toast directly from the callback instead of
        // going through the handler.
        mXmInfoManager.xmGetRecordTime(new OnXmListener<XmRecordTime>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w("PW_SDK", "SettingsActivity GetRecordTime Error = " + xmErrInfo);
                ToastUtils.showShort(CameraRecordTimeActivity.this, "errCode:" + xmErrInfo.errCode);
            }

            @Override
            public void onSuc(XmRecordTime xmRecordTime_) {
                LogUtils.i("PW_SDK", "SettingsActivity GetRecordTime Success");
                xmRecordTime = xmRecordTime_;
                // Storing the result in a field before posting lets the handler read it without
                // passing it in the message.
                Message.obtain(handler, Handler_key.GET_DATA.ordinal()).sendToTarget();
            }
        });
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case SET_SUCC:
                    ToastUtils.showShort(CameraRecordTimeActivity.this, getString(R.string.kr_device_set_success));
                    finish();
                    break;
                case SET_FAIL:
                    ToastUtils.showShort(CameraRecordTimeActivity.this, getString(R.string.kr_device_set_failed) + "(" + msg.obj + ")");
                    break;
                case GET_DATA:
                    // Integer division drops minutes. For example, a begin time of 30600 seconds
                    // (8:30) becomes hour 8, so with an end of 18 it matches the daytime preset.
                    int start = xmRecordTime.getBegin_time() / 3600;
                    int end = xmRecordTime.getEnd_time() / 3600;
                    // A 0 to 0 window is treated like 0 to 24, and both highlight all day. Only a
                    // window that matches no preset fills the custom label and picker fields, so
                    // saving without touching anything resends that same window.
                    if ((start == 0 && end == 24) || (start == 0 && end == 0)) {
                        setBGColor(3);// 全天
                        tv_custom.setText("");
                    } else if (start == 8 && end == 18) {
                        setBGColor(1);// 白天
                        tv_custom.setText("");
                    } else if (start == 18 && end == 8) {
                        setBGColor(2);// 夜间
                        tv_custom.setText("");
                    } else {
                        // Locale.CHINA keeps the digits in ASCII whatever the device locale is.
                        // For example, 9 and 17 show as 09:00 - 17:00.
                        tv_custom.setText(String.format(Locale.CHINA, "%02d:00 - %02d:00", start, end));
                        picker_start = start;
                        picker_end = end;
                        setBGColor(4);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Clicks only change the selection state; nothing is sent to the device until the done
        // button is pressed.
        switch (v.getId()) {
            case R.id.rl_day:// 白天
                setBGColor(1);
                break;
            case R.id.rl_night:// 夜间
                setBGColor(2);
                break;
            case R.id.rl_allday:// 全天
                setBGColor(3);
                break;
            case R.id.rl_custom:// 自定义
                // The custom row is highlighted before the dialog opens, so cancelling still
                // leaves type at 4 with the last confirmed picker values in force.
                setBGColor(4);
                // A new dialog is built on each tap, and both of its pickers start at their
                // minimum of 0 rather than at the current custom hours.
                timeDialog = getTimeDialog();
                timeDialog.show();
                break;
        }
    }

    /**
     * Records the choice in type, paints the chosen row with title_bar and the other three rows
     * with bg_gray. A value outside 1 to 4 changes type but leaves the colors as they were.
     */
    private void setBGColor(int type_) {
        type = type_;
        if (type == 1) {
            rl_day.setBackgroundColor(getResources().getColor(R.color.title_bar));
            rl_night.setBackgroundColor(getResources().getColor(R.color.bg_gray));
            rl_allday.setBackgroundColor(getResources().getColor(R.color.bg_gray));
            rl_custom.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        } else if (type == 2) {
            rl_day.setBackgroundColor(getResources().getColor(R.color.bg_gray));
            rl_night.setBackgroundColor(getResources().getColor(R.color.title_bar));
            rl_allday.setBackgroundColor(getResources().getColor(R.color.bg_gray));
            rl_custom.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        } else if (type == 3) {
            rl_day.setBackgroundColor(getResources().getColor(R.color.bg_gray));
            rl_night.setBackgroundColor(getResources().getColor(R.color.bg_gray));
            rl_allday.setBackgroundColor(getResources().getColor(R.color.title_bar));
            rl_custom.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        } else if (type == 4) {
            rl_day.setBackgroundColor(getResources().getColor(R.color.bg_gray));
            rl_night.setBackgroundColor(getResources().getColor(R.color.bg_gray));
            rl_allday.setBackgroundColor(getResources().getColor(R.color.bg_gray));
            rl_custom.setBackgroundColor(getResources().getColor(R.color.title_bar));
        }
    }

    /**
     * Builds, without showing, a dialog with start and end pickers that each span 0 to 24. Nothing
     * ties start to end, so a start later than the end is stored as given, like the night preset's
     * wrapped window.
     */
    public Dialog getTimeDialog() {

        View customView = View.inflate(this, R.layout.dialog_record_time_pw, null);

        final NumberPicker picker_start = customView.findViewById(R.id.picker_start);
        final NumberPicker picker_end = customView.findViewById(R.id.picker_end);

        picker_start.setMinValue(0);
        picker_start.setMaxValue(24);

        picker_end.setMinValue(0);
        picker_end.setMaxValue(24);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.pw_settings_record))
                .setView(customView)
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The fields change only when OK is pressed; cancelling leaves the previous custom
                // hours in place.
                CameraRecordTimeActivity.this.picker_start = picker_start.getValue();
                CameraRecordTimeActivity.this.picker_end = picker_end.getValue();
                tv_custom.setText(String.format(Locale.CHINA, "%02d:00 - %02d:00", picker_start.getValue(),
                        picker_end.getValue()));
                dialog.dismiss();
            }
        });
        // With setCancelable(false) and setCanceledOnTouchOutside(false), only the OK and cancel
        // buttons close the dialog.
        builder.setCancelable(false);
        Dialog timeDialog = builder.create();
        timeDialog.setCanceledOnTouchOutside(false); // Prevent dismiss when tapping outside
        timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return timeDialog;
    }

    private enum Handler_key {
        /**
         * Message codes travel as ordinals, so handleMessage relies on this enum being the one the
         * senders use.
         */
        SET_SUCC, SET_FAIL, GET_DATA
    }
}
