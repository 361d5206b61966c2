/*
 * Shows and sets a camera's prompt language and time zone through its info manager. On opening,
 * the zone list is built from ZONES and set to the phone's offset. Two reads then ask the camera
 * for its own language and zone, and their results reach the handler as messages that move the
 * radio group and spinner. Confirm chains two writes: the language, then the zone only once the
 * language succeeds, then a toast closes the screen; a failed write shows its error and leaves the
 * screen open.
 */
package com.calviza.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.TitleView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.TimeZone;

/**
 * 摄像机语言和时区: the camera's prompt language (codes as in CameraLanguageActivity) and its time
 * zone, the offset from UTC in minutes. Confirm sets the language, then the time zone.
 */
public class LanTimeZoneActivity extends BaseActivity {
    /** The offsets the zone list offers, in minutes east of UTC. */
    private static final int[] ZONES = {-720, -660, -600, -570, -540, -480, -420, -360, -300, -240, -210, -180,
            -120, -60, 0, 60, 120, 180, 210, 240, 270, 300, 330, 345, 360, 390, 420, 480, 525, 540, 570, 600,
            630, 660, 720, 765, 780, 840};

    /**
     * Read from the "uid" extra, 0 when it is missing; it picks the info manager and tags every
     * log line.
     */
    private int cameraId;
    private IXmInfoManager mXmInfoManager;
    private RadioGroup rg_view;
    private Spinner sp_zone;

    /**
     * A message carries a key's ordinal in what, and handleMessage turns it back with values();
     * both ends use ordinal, so the order of the keys does not matter.
     */
    private enum Handler_key {GOT_LANGUAGE, GOT_ZONE, SET_LANGUAGE_SUCC, SET_SUCC, SET_FAIL}

    /**
     * Made while the activity is built on the main thread, so each message, whatever thread posted
     * it, is handled there and may touch the views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (Handler_key.values()[msg.what]) {
                case GOT_LANGUAGE:
                    showLanguage(((XmLanguage) msg.obj).getLanguageType());
                    break;
                case GOT_ZONE:
                    showZone(((XmTimezone) msg.obj).getZoneType());
                    break;
                case SET_LANGUAGE_SUCC:
                    setZone();
                    break;
                case SET_SUCC:
                    ToastUtils.showShort(LanTimeZoneActivity.this, getString(R.string.kr_device_set_success));
                    finish();
                    break;
                // The error info is appended in brackets; the screen stays open, and a language
                // already written is not undone when the zone write fails.
                case SET_FAIL:
                    ToastUtils.showShort(LanTimeZoneActivity.this, getString(R.string.kr_device_set_failed) + "(" + msg.obj + ")");
                    break;
            }
        }
    };

    /** Ends a set call: the next step on success, the failure toast otherwise. */
    private class SetListener implements OnXmSimpleListener {
        /**
         * The key posted on success: SET_LANGUAGE_SUCC after the language write, SET_SUCC after
         * the zone write; it also names the step in the failure log.
         */
        private final Handler_key next;

        SetListener(Handler_key next) {
            this.next = next;
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            LogUtils.w("PW_SDK", "LanTimeZoneActivity set " + next + " Error = " + xmErrInfo + "; cameraId = " + cameraId);
            Message.obtain(handler, Handler_key.SET_FAIL.ordinal(), xmErrInfo).sendToTarget();
        }

        @Override
        public void onSuc() {
            Message.obtain(handler, next.ordinal()).sendToTarget();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_lan_time_zone);
        cameraId = getIntent().getIntExtra("uid", 0);
        mXmInfoManager = XmSystem.getInstance().xmGetInfoManager(cameraId);

        TitleView titleView = (TitleView) findViewById(R.id.title_top);
        titleView.setTitle(getString(R.string.lbl_language_and_time_zone));
        // Button 0 goes back and button 4 starts the writes, as the listener below shows.
        titleView.setButton(0);
        titleView.setButton(4);
        titleView.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                if (which == 0) {
                    finish();
                } else if (which == 4) {
                    setLanguage();
                }
            }
        });
        rg_view = (RadioGroup) findViewById(R.id.rg_view);
        sp_zone = (Spinner) findViewById(R.id.sp_zone);
        String[] names = new String[ZONES.length];
        for (int i = 0; i < ZONES.length; i++) {
            // Sign and size are split so the minutes read as hours and minutes: -570 gives m =
            // 570, 570 / 60 = 9 and 570 % 60 = 30, so "UTC-09:30"; 345 gives "UTC+05:45".
            int m = Math.abs(ZONES[i]);
            names[i] = String.format("UTC%s%02d:%02d", ZONES[i] < 0 ? "-" : "+", m / 60, m % 60);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_zone.setAdapter(adapter);
        // The phone's own zone until the camera tells its own.
        showZone(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);

        // Read errors are only logged, so the spinner keeps the phone's zone and the radio group
        // its state from the layout.
        mXmInfoManager.xmGetLanguage(new OnXmListener<XmLanguage>() {
            @Override
            public void onSuc(XmLanguage result) {
                Message.obtain(handler, Handler_key.GOT_LANGUAGE.ordinal(), result).sendToTarget();
            }

            @Override
            public void onErr(XmErrInfo err) {
                LogUtils.w("PW_SDK", "LanTimeZoneActivity GetLanguage Error = " + err + "; cameraId = " + cameraId);
            }
        });
        mXmInfoManager.xmGetTimezoneType(new OnXmListener<XmTimezone>() {
            @Override
            public void onSuc(XmTimezone result) {
                Message.obtain(handler, Handler_key.GOT_ZONE.ordinal(), result).sendToTarget();
            }

            @Override
            public void onErr(XmErrInfo err) {
                LogUtils.w("PW_SDK", "LanTimeZoneActivity GetTimezone Error = " + err + "; cameraId = " + cameraId);
            }
        });
    }

    /**
     * Maps the camera's code to a button: 1 lan_cn, 0 lan_us, 5 lan_ja, and any other code lan_pt.
     */
    private void showLanguage(int language) {
        if (language == 1) {
            rg_view.check(R.id.lan_cn);
        } else if (language == 0) {
            rg_view.check(R.id.lan_us);
        } else if (language == 5) {
            rg_view.check(R.id.lan_ja);
        } else {
            rg_view.check(R.id.lan_pt);
        }
    }

    /**
     * An offset missing from ZONES leaves the selection as it was. The phone's offset is getOffset
     * in ms, daylight saving included, divided by 60000: UTC+05:30 gives 19800000 / 60000 = 330.
     */
    private void showZone(int minutes) {
        for (int i = 0; i < ZONES.length; i++) {
            if (ZONES[i] == minutes) {
                sp_zone.setSelection(i);
                return;
            }
        }
    }

    /**
     * The reverse map: lan_pt, or no button checked, sends 9, so a code other than 0, 1, 5 or 9
     * read in showLanguage is written back as 9.
     */
    private void setLanguage() {
        int ln = 9;
        if (rg_view.getCheckedRadioButtonId() == R.id.lan_cn) {
            ln = 1;
        } else if (rg_view.getCheckedRadioButtonId() == R.id.lan_us) {
            ln = 0;
        } else if (rg_view.getCheckedRadioButtonId() == R.id.lan_ja) {
            ln = 5;
        }
        mXmInfoManager.xmSetLanguageType(new SetListener(Handler_key.SET_LANGUAGE_SUCC), new XmLanguage(ln));
    }

    /**
     * Runs only from SET_LANGUAGE_SUCC; the selected position indexes ZONES directly because the
     * spinner items were built from it in the same order.
     */
    private void setZone() {
        mXmInfoManager.xmSetTimezoneType(new SetListener(Handler_key.SET_SUCC),
                new XmTimezone(ZONES[sp_zone.getSelectedItemPosition()]));
    }
}
