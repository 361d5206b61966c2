/*
 * Drives the main screen of the WSD05, which the NSD05 and NGD33 share, through a CloudScreens
 * harness of its own. The harness is started before and stopped after every test. open() waits
 * until the settings icon is visible, which marks the screen as loaded. Alarms are raised with
 * cloud.deviceEvent and cleared with the iv_arm_clear button, and the result is checked on the
 * device's info record. Time is moved forward with later() so that the clear's 10 s wait can be
 * checked both with an answer and without one.
 */
package com.selbenix.cloud.module.wsd05;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.selbenix.cloud.module.d3.CloudScreens;
import com.velrevia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.selbenix.cloud.module.d3.CloudScreens.dialog;
import static com.selbenix.cloud.module.d3.CloudScreens.later;
import static com.selbenix.cloud.module.d3.CloudScreens.toast;
import static com.selbenix.cloud.module.d3.CloudScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/* The WSD05 main screen (also for the NSD05 and NGD33) and its settings against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WSD05MainTest {

    /**
     * The WSD05's identifier as the cloud knows it; the gas detector uses a second one.
     */
    private static final String WSD05 = "A0B1C2D3E402";
    /**
     * JUnit creates a new instance for each test, so each test gets its own harness.
     */
    private final CloudScreens s = new CloudScreens();

    @Before
    public void start() throws Exception {
        s.start();
    }

    @After
    public void stop() throws Exception {
        s.stop();
    }

    private WSD05_MainActivity open(String imei) {
        WSD05_MainActivity a = s.openDevice(imei);
        // The settings icon shows only once the device's data is loaded.
        until(() -> a.findViewById(R.id.iv_settings).getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void alarmIsShownAndClearedOnTheDeviceAndTheHeartbeatIsSaved() {
        WSD05_MainActivity a = open(WSD05);
        View clear = a.findViewById(R.id.iv_arm_clear);
        s.cloud.deviceEvent(WSD05 + " alarm");
        // The alarm event makes the clear button appear.
        until(() -> clear.getVisibility() == View.VISIBLE);
        clear.performClick();
        until(() -> clear.getVisibility() == View.GONE);
        // The clear reached the cloud and emptied armstate on the device's record.
        assertEquals("", s.device(WSD05).info.optString("armstate"));
        // the answer ends the wait: no timeout later
        later(11);
        // later(11) moves past the 10 s wait; the button stays usable and no timeout toast
        // appears.
        assertTrue(clear.isClickable());
        assertNotEquals(a.getString(R.string.kr_loading_data_timeout), toast());

        a.findViewById(R.id.iv_settings).performClick();
        // s.next() returns the activity that the settings tap started.
        WSD05_SettingsActivity settings = s.next();
        settings.findViewById(R.id.rl_heartbeat_time).performClick();
        String fast = a.getString(R.string.kr_wd3_heart_beat_fast);
        // Picks the list item whose text is fast.
        s.pick(fast);
        until(() -> ((TextView) settings.findViewById(R.id.tv_heartbeat_time)).getText().toString().equals(fast));
        // The fast choice is stored as hbtime 1.
        assertEquals(1, s.device(WSD05).info.optInt("hbtime"));
    }

    /* No answer to the clear: after 10 s the button works again and the wait ends with a timeout. */
    @Test
    public void clearWithoutAnAnswerTimesOut() {
        WSD05_MainActivity a = open(WSD05);
        View clear = a.findViewById(R.id.iv_arm_clear);
        s.cloud.deviceEvent(WSD05 + " alarm");
        until(() -> clear.getVisibility() == View.VISIBLE);
        // With the cloud stopped, the clear gets no answer.
        s.cloud.stop();
        clear.performClick();
        // The button is disabled for as long as the wait lasts.
        assertFalse(clear.isClickable());
        later(9);
        // After 9 s the wait is still running.
        assertFalse(clear.isClickable());
        later(2);
        // At 11 s the 10 s wait has ended and the button works again.
        assertTrue(clear.isClickable());
        // The wait leaves no dialog behind; only the timeout toast remains.
        assertNull(dialog());
        assertEquals(a.getString(R.string.kr_loading_data_timeout), toast());
    }

    /* The gas detector opens this screen with its gas label; its gas alarm (sno 151) and its clear show as they come. */
    @Test
    public void gasDetectorShowsItsAlarmAndClearsIt() {
        WSD05_MainActivity a = open("A0B1C2D3E404");
        // The gas label is shown before any alarm arrives.
        assertEquals(a.getString(R.string.alarm_state_gas), ((TextView) a.findViewById(R.id.tv_alarm)).getText().toString());
        View clear = a.findViewById(R.id.iv_arm_clear);
        // The gas detector's alarm event carries an extra value, and it still shows the clear
        // button.
        s.cloud.deviceEvent("A0B1C2D3E404 alarm 3");
        until(() -> clear.getVisibility() == View.VISIBLE);
        clear.performClick();
        until(() -> clear.getVisibility() == View.GONE);
        assertEquals("", s.device("A0B1C2D3E404").info.optString("armstate"));
    }
}
