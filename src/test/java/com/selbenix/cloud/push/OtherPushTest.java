/*
 * Checks how pushes that are not WSD05 alarms reach the user. A WD3 event push plays its sound
 * from the SDK's sound pool and opens nothing until its notification is tapped. The tap then
 * starts MainActivity_GIZ. AliPushPopupActivity, built from a vendor body, shows the body's
 * content, sounds, and on btn_see starts the main or login screen before finishing. Each test
 * wires a fresh SDK into CrashApplication through PushRig.start, and @After clears it.
 */
package com.selbenix.cloud.push;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.elnodor.base.CrashApplication;
import com.selbenix.account.LoginActivity;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.sdk.control.CloudTestBase;
import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.R;
import com.velrevia.stub.Pushes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* Other pushes play their event's sound or open the main screen at the events tab; the vendor-channel pop-up. */
public class OtherPushTest extends CloudTestBase {

    /**
     * The first test expects sound006 for this ekey; the second test's "0_2_1" expects sound005.
     */
    private static final String WD3 = "{\"devtype\":\"KR-WD3\",\"did\":\"2001\",\"sno\":\"130\",\"flag\":\"e\",\"ekey\":\"0_3_1\"}";

    private Application app;
    private ShadowSoundPool speaker;

    @Before
    public void phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Gives the shadow of the SoundPool in the SDK's tcp field, with the pushes' raw sounds
        // already reported loaded, so the wasResourcePlayed checks below see the plays.
        speaker = PushRig.start(app, sdk);
    }

    @After
    public void noSdk() {
        // start put this test's SDK into the static field; clearing it stops that SDK from
        // reaching the next test.
        CrashApplication.sSelbenixWifiSDK = null;
    }

    @Test
    public void aPushPlaysItsEventsSoundAndItsNotificationOpensTheEventsTab() throws Exception {
        PushRig.push(app, WD3);
        assertTrue(speaker.wasResourcePlayed(R.raw.sound006));
        // A plain event push only sounds; nothing starts before the tap.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The tap is handled off the test thread, so the start is polled for below.
        Pushes.event("tap-notification", "Alarm", app);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
        // next line still returns it.
        PushRig.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity_GIZ.class.getName(), main.getComponent().getClassName());
        // Default 0 makes a missing extra fail; 1 is the events tab.
        assertEquals(1, main.getIntExtra("pageIndex", 0));
        assertTrue(main.getBooleanExtra("AutoLogin", false));
    }

    /* No device type: the receiver goes on as for any other device. */
    @Test
    public void aPushWithoutADeviceTypePlaysItsSound() {
        // Only the event key is given, with no devtype, did or sno.
        PushRig.push(app, "{\"ekey\":\"0_2_1\"}");
        assertTrue(speaker.wasResourcePlayed(R.raw.sound005));
    }

    /* A vendor channel's notification: the pop-up shows the alarm, sounds, and leads to the main or login screen. */
    @Test
    public void theVendorPopUpShowsTheAlarmAndGoesBackToMainOrLogin() throws Exception {
        // The extras travel as a quoted JSON string inside the body, not as a nested object.
        String body = "{\"title\":\"Front door\",\"content\":\"Alarm:KR-WD3(130)\",\"ext\":" + org.json.JSONObject.quote(WD3) + "}";
        for (boolean autoLogin : new boolean[]{false, true}) {
            // The pop-up's destination depends on this setting, so it is set before each pop-up is
            // built: false leads to LoginActivity, true to MainActivity_GIZ.
            SettingManager.getInstance(app).setAutoLogin(autoLogin);
            ActivityController<AliPushPopupActivity> c = Robolectric.buildActivity(AliPushPopupActivity.class,
                    new Intent(app, AliPushPopupActivity.class).putExtra("body", body)).setup();
            assertEquals("Alarm:KR-WD3(130)", ((TextView) c.get().findViewById(R.id.tv_alarm_text)).getText().toString());
            assertTrue(speaker.wasResourcePlayed(R.raw.sound006));
            c.get().findViewById(R.id.btn_see).performClick();
            assertEquals((autoLogin ? MainActivity_GIZ.class : LoginActivity.class).getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // Leaving for the next screen also closes the pop-up.
            assertTrue(c.get().isFinishing());
        }
        // a bracket in the text before the type
        String named = body.replace("Alarm:KR-WD3", "Hall (1F):Alarm:KR-WD3");
        // "(1F)" puts a bracket before the "(130)" serial; the assertion shows the whole content
        // is displayed unchanged.
        AliPushPopupActivity popup = Robolectric.buildActivity(AliPushPopupActivity.class,
                new Intent(app, AliPushPopupActivity.class).putExtra("body", named)).setup().get();
        assertEquals("Hall (1F):Alarm:KR-WD3(130)", ((TextView) popup.findViewById(R.id.tv_alarm_text)).getText().toString());
    }
}
