/*
 * Walks from the WD3 main screen to its settings screen and sets each picker-backed value there.
 * Each value is checked on screen, in the stored device's info, and again after the settings
 * screen is rebuilt. The set helper clicks a row, picks an item in the picker that opens and waits
 * for the row's text. The JSON keys do not follow the row names: the delay-arm row writes
 * "delayarming", the delay-alarm row writes "delayarm", and the alarm-time row writes "arm".
 */
package com.selbenix.cloud.module.d3;

import android.app.Application;
import android.widget.TextView;

import com.velrevia.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.selbenix.cloud.module.d3.CloudScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/* The WD3 panel's settings, each saved on the device (the stand-in) and shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WD3SettingsTest {

    private static final String WD3 = "A0B1C2D3E401";
    private final CloudScreens s = new CloudScreens();

    @Before
    public void start() throws Exception {
        s.start();
    }

    @After
    public void stop() throws Exception {
        s.stop();
    }

    /**
     * Current text of a TextView on the settings screen.
     */
    private static String text(WD3_SettingsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits for a status on the main screen before opening settings, so the device's values are
     * already loaded.
     */
    private WD3_SettingsActivity settings() {
        WD3_MainActivity main = s.openDevice(WD3);
        until(() -> ((TextView) main.findViewById(R.id.tv_status)).length() > 0);
        main.findViewById(R.id.iv_settings).performClick();
        return s.next();
    }

    /**
     * The item shown in the picker and the text shown in the row can differ, so both are passed
     * in.
     */
    private void set(WD3_SettingsActivity a, int row, String item, int shown, String text) {
        a.findViewById(row).performClick();
        s.pick(item);
        until(() -> text(a, shown).equals(text));
    }

    @Test
    public void eachSettingIsSavedAndShownAgain() {
        WD3_SettingsActivity a = settings();
        // the call log, balance and recharge rows show only on a phone in China
        assertFalse(a.findViewById(R.id.ll_cn).isShown());
        set(a, R.id.rl_device_volume, "3", R.id.tv_device_volume, "3");
        set(a, R.id.rl_delay_arm, "7", R.id.tv_delay_arm, "7");
        set(a, R.id.rl_delay_alarm, "9", R.id.tv_delay_alarm, "9");
        set(a, R.id.rl_alarm_time, "62", R.id.tv_alarm_time, "62");
        String saving = a.getString(R.string.kr_wd3_heart_beat_power_saving);
        set(a, R.id.rl_heartbeat_time, saving, R.id.tv_heartbeat_time, saving);
        // Reads the stored device record that the screen's saves went to.
        JSONObject info = s.device(WD3).info;
        assertEquals(3, info.optInt("volume"));
        assertEquals(7, info.optInt("delayarming"));
        assertEquals(9, info.optInt("delayarm"));
        assertEquals(62, info.optInt("arm"));
        // The power-saving heartbeat choice is saved as 24.
        assertEquals(24, info.optInt("hbtime"));

        // Two backs leave both settings and main, so settings() opens a fresh main screen that
        // loads from the device again.
        s.back();
        s.back();
        WD3_SettingsActivity again = settings();
        assertEquals("3", text(again, R.id.tv_device_volume));
        assertEquals("7", text(again, R.id.tv_delay_arm));
        assertEquals("9", text(again, R.id.tv_delay_alarm));
        assertEquals("62", text(again, R.id.tv_alarm_time));
        assertEquals(saving, text(again, R.id.tv_heartbeat_time));
    }

    /* A delay outside the pickers' range (5-255) is shown as the device has it and replaced by a value in range. */
    @Test
    public void outOfRangeDelayIsShownAndReplacedInRange() throws Exception {
        // 300 is above the pickers' range; an hbtime of 6 is shown as the normal heartbeat.
        s.device(WD3).info.put("delayarming", 300).put("hbtime", 6);
        WD3_SettingsActivity a = settings();
        assertEquals("300", text(a, R.id.tv_delay_arm));
        assertEquals(a.getString(R.string.kr_wd3_heart_beat_normal), text(a, R.id.tv_heartbeat_time));
        a.findViewById(R.id.rl_delay_arm).performClick();
        // Closing the picker with no item still saves: 300 is replaced by 255, the top of the
        // range.
        s.answer(null);
        until(() -> text(a, R.id.tv_delay_arm).equals("255"));
        assertEquals(255, s.device(WD3).info.optInt("delayarming"));
    }
}
