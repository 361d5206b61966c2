package com.selbenix.cloud.module.d3;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.cloud.module.wsd05.WSD05_DeviceInfoActivity;
import com.selbenix.cloud.module.wsd05.WSD05_MainActivity;
import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.R;
import com.velrevia.stub.cloud.CloudStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.selbenix.cloud.module.d3.CloudScreens.later;
import static com.selbenix.cloud.module.d3.CloudScreens.toast;
import static com.selbenix.cloud.module.d3.CloudScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* Device information of the WD3 panel and the WSD05 door sensor: rename, address, password, share, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceInfoTest {

    private final CloudScreens s = new CloudScreens();

    @Before
    public void start() throws Exception {
        s.start();
    }

    @After
    public void stop() throws Exception {
        s.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private WD3_DeviceInfoActivity wd3Info() {
        WD3_MainActivity main = s.openDevice("A0B1C2D3E401");
        // Settings is opened only after the main screen has filled its status text, so the main
        // screen's first load has finished.
        until(() -> text(main, R.id.tv_status).length() > 0);
        main.findViewById(R.id.iv_settings).performClick();
        // s.next infers the screen type from the assignment; a different screen fails with a
        // ClassCastException.
        WD3_SettingsActivity settings = s.next();
        settings.findViewById(R.id.tv_alarm_set).performClick();
        return s.next();
    }

    @Test
    public void renameAddressPasswordShareAndDeleteBackToTheMainScreen() {
        WD3_DeviceInfoActivity a = wd3Info();
        CloudStore.Device wd3 = s.device("A0B1C2D3E401");
        a.findViewById(R.id.rl_device_name).performClick();
        s.answer("Front gate");
        until(() -> text(a, R.id.tv_device_name).equals("Front gate"));
        a.findViewById(R.id.rl_alarm_address).performClick();
        s.answer("5 Elm Road");
        until(() -> text(a, R.id.tv_alarm_address).equals("5 Elm Road"));
        a.findViewById(R.id.rl_device_pwd).performClick();
        s.answer("4321");
        until(() -> text(a, R.id.tv_device_pwd).equals("4321"));
        assertEquals("Front gate", wd3.name);
        assertEquals("5 Elm Road", wd3.info.optString("addr"));
        assertEquals("4321", wd3.info.optString("pwd"));
        // the main screen's password check reads what this screen kept
        assertEquals("4321", SettingManager.getInstance(a).getDevicePwd(s.sdk.getCurrentDevice().getUniqueDeviceId()));

        a.findViewById(R.id.tv_share).performClick();
        s.answer("13900139000");
        until(() -> a.getString(R.string.w10c_share_device_success).equals(toast()));
        // The shared account must exist in the store; sharing adds its managerid to the device's
        // users.
        assertTrue(wd3.users.contains(s.cloud.store.account("13900139000").managerid));

        a.findViewById(R.id.tv_delete).performClick();
        // The delete dialog has no text field, so only OK is pressed.
        s.answer(null);
        // peekNextStartedActivity waits without consuming; getNextStartedActivity then takes the
        // intent.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity_GIZ.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP means that returning to MainActivity_GIZ closes the screens above it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Both the demo user and the shared user are gone after the delete.
        assertTrue(wd3.users.isEmpty());
    }

    /* The password must be four digits, each 1 to 4; sharing with an unknown user fails. */
    @Test
    public void wrongPasswordsAreRefusedAndAnUnknownUserGetsNoShare() {
        WD3_DeviceInfoActivity a = wd3Info();
        a.findViewById(R.id.rl_device_pwd).performClick();
        // "12" has only two digits, so the length toast shows; "1256" has four digits, but 5 and 6
        // are outside 1 to 4, so the error toast shows.
        s.answer("12");
        assertEquals(a.getString(R.string.kr_w10c_device_pwd_len), toast());
        a.findViewById(R.id.rl_device_pwd).performClick();
        s.answer("1256");
        assertEquals(a.getString(R.string.kr_w10c_device_pwd_error), toast());
        // One second of clock lets any delayed send run before checking that the record still
        // holds 1234.
        later(1);
        assertEquals("1234", s.device("A0B1C2D3E401").info.optString("pwd"));

        a.findViewById(R.id.tv_share).performClick();
        s.answer("13700000000");
        // startsWith is used because the failure toast carries more text after the failure string.
        until(() -> toast().startsWith(a.getString(R.string.w10c_share_device_failed)));
    }

    /* The WSD05 screen shares and deletes the device as the WSD05 it is. */
    @Test
    public void wsd05IsSharedAndDeletedWithItsOwnType() {
        WSD05_MainActivity main = s.openDevice("A0B1C2D3E402");
        // The WSD05 screen is awaited by its settings icon being shown, not by a status text.
        until(() -> main.findViewById(R.id.iv_settings).isShown());
        main.findViewById(R.id.iv_settings).performClick();
        Activity settings = s.next();
        settings.findViewById(R.id.tv_alarm_set).performClick();
        WSD05_DeviceInfoActivity a = s.next();
        CloudStore.Device wsd = s.device("A0B1C2D3E402");
        a.findViewById(R.id.tv_share).performClick();
        s.answer("13900139000");
        until(() -> a.getString(R.string.w10c_share_device_success).equals(toast()));
        assertTrue(wsd.users.contains(s.cloud.store.account("13900139000").managerid));
        a.findViewById(R.id.tv_delete).performClick();
        s.answer(null);
        until(() -> wsd.users.isEmpty());
        assertFalse(wsd.users.contains(s.cloud.demo().managerid));
    }
}
