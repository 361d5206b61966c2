/*
 * Opens the WD3 main screen against CloudScreens and checks three things: arming and disarming
 * through the stored device's "state", device events shown on screen, and the device password
 * prompt and its saved value. It also checks that a status poll with no answer gives up. Each test
 * waits on the screen text or the SDK's current device before it reads the stored record, because
 * answers come back asynchronously.
 */
package com.selbenix.cloud.module.d3;

import android.app.Application;
import android.widget.TextView;

import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.selbenix.cloud.module.d3.CloudScreens.asking;
import static com.selbenix.cloud.module.d3.CloudScreens.dialog;
import static com.selbenix.cloud.module.d3.CloudScreens.later;
import static com.selbenix.cloud.module.d3.CloudScreens.toast;
import static com.selbenix.cloud.module.d3.CloudScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/* The WD3 panel's main screen against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WD3MainTest {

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
     * Shown text of a TextView on the main screen, read fresh on every poll of until.
     */
    private static String text(WD3_MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void armAndDisarmChangeTheDeviceAndTheScreenShowsItsReports() {
        WD3_MainActivity a = s.openDevice(WD3);
        // The first status to appear is disarmed.
        until(() -> text(a, R.id.tv_status).equals(a.getString(R.string.kr_disarm)));
        // the first visit sets the phone's timezone on the device; a tap before that settles races its whole-state write
        double phone = -new java.util.Date().getTimezoneOffset() / 60.0;
        until(() -> s.device(WD3).info.optDouble("timezone") == phone && s.sdk.getCurrentDevice().getWd3_timezone() == phone);
        // Arming clears bit 0 of "state"; disarming sets it again.
        a.findViewById(R.id.iv_arm_disarm).performClick();
        until(() -> text(a, R.id.tv_status).equals(a.getString(R.string.kr_arm)));
        assertEquals(0, s.device(WD3).info.optInt("state") & 1);
        a.findViewById(R.id.iv_arm_disarm).performClick();
        until(() -> text(a, R.id.tv_status).equals(a.getString(R.string.kr_disarm)));
        assertEquals(1, s.device(WD3).info.optInt("state") & 1);

        // Events pushed as if from the device, with the device id first and the event after it.
        s.cloud.deviceEvent(WD3 + " door-open");
        until(() -> text(a, R.id.tv_door_status).equals(a.getString(R.string.kr_w10c_door_status_open)));
        s.cloud.deviceEvent(WD3 + " battery 30");
        // The battery report reaches the SDK copy first; idle then lets the main looper redraw the
        // icon.
        until(() -> s.sdk.getCurrentDevice().getWd3_battery() == 30);
        CloudScreens.idle();
        // A battery of 30 is drawn at level 4 of the icon's level list.
        assertEquals(4, ((android.widget.ImageView) a.findViewById(R.id.iv_battery)).getDrawable().getLevel());
    }

    /* A device password other than the default is asked for once; the right one is kept for the device. */
    @Test
    public void anotherDevicePasswordIsAskedForAndKept() throws Exception {
        // Changes the stored password so that it no longer matches the one the app tries first.
        s.device(WD3).info.put("pwd", "4321");
        WD3_MainActivity a = s.openDevice(WD3);
        until(() -> asking() != null);
        // A wrong password keeps the prompt open.
        s.answer("1111");
        assertNotNull(asking());
        s.answer("4321");
        assertNull(asking());
        String uid = s.sdk.getCurrentDevice().getUniqueDeviceId();
        // The accepted password is saved under the device's unique id in SettingManager.
        assertEquals("4321", SettingManager.getInstance(a).getDevicePwd(uid));
        s.back();
        // The second visit uses the saved password, so no prompt comes up.
        WD3_MainActivity again = s.openDevice(WD3);
        until(() -> text(again, R.id.tv_status).length() > 0);
        assertNull(asking());
    }

    /* No answer to the status poll: three tries, then the failure shows after 9 s. */
    @Test
    public void statusPollGivesUpWithoutAnAnswer() {
        // The cloud is stopped before the screen opens, so the first poll already gets no answer.
        s.cloud.stop();
        WD3_MainActivity a = s.openDevice(WD3);
        // At 8 s the loading dialog is still up, so the tries have not all failed yet.
        later(8);
        assertNotNull(dialog());
        // At 9 s the dialog is gone and the failure text is toasted.
        later(1);
        assertNull(dialog());
        assertEquals(a.getString(R.string.kr_loading_data_failed), toast());
    }
}
