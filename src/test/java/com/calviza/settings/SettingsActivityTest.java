/*
 * Drives the camera settings screens under Robolectric against an XmCloud camera whose fields the
 * tests set and read directly. Each test opens the hub activity with the extras the devices tab
 * sends, follows a row into a sub-screen, changes a value and checks the camera's field. Most
 * tests then call forget so the info manager drops its cache, open a fresh hub and check that the
 * value comes back from the camera. Screens load on other threads, so waits go through until,
 * which advances the main looper while real time passes; open consumes the next started intent, so
 * each row tap is followed by exactly one open.
 */
package com.calviza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordaren.core.sys.XmRig;
import com.nordaren.core.sysInterface.IXmSystem;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.velrevia.R;
import com.velrevia.stub.xm.XmCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The N68 camera settings as the devices tab opens them: each value set reaches the stand-in camera and
 * is read back from it when its screen opens again with a fresh info manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsActivityTest {

    /**
     * Builds the intents and is asked, through its shadow, which activity was started last.
     */
    private Application app;
    /**
     * The logged-in system whose info manager forget clears between writing and reading back.
     */
    private IXmSystem sys;
    /**
     * The camera the screens talk to; tests set its fields before opening a screen and read them
     * after a save.
     */
    private XmCloud.Camera cam;

    /**
     * Runs before each test, so the helpers below always have a logged-in system and the LIVING
     * camera.
     */
    @Before
    public void login() throws Exception {
        app = RuntimeEnvironment.getApplication();
        sys = XmRig.loggedIn();
        cam = XmCloud.camera(XmCloud.LIVING);
    }

    /**
     * Polls ok up to 300 times, each round sleeping 30 ms of real time for the app's threads and
     * moving the main looper's clock 30 ms, so a wait tops out near 9 s. The condition is checked
     * once more after the loop, so one met on the last round still passes, and what becomes the
     * failure message.
     */
    private static void until(String what, BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.MILLISECONDS);
        }
        assertTrue(what, ok.getAsBoolean());
    }

    /** The hub with the devices tab's extras: "uid" is the camera's mac here. */
    private SettingsActivity hub() {
        // The hub reads the device type and the mac from this entity, sent under
        // "APPDeviceInfoEntity".
        APPDeviceInfoEntity device = new APPDeviceInfoEntity();
        device.setDeviceType("KR-N68");
        device.setImeaOrMac(cam.uuid);
        Intent i = new Intent(app, SettingsActivity.class).putExtra("uid", cam.uuid).putExtra("CameraId", cam.id)
                .putExtra("owner", XmCloud.OWNER).putExtra("APPDeviceInfoEntity", device);
        // setup runs the activity up to resumed, so the hub starts reading the camera at once.
        return Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
    }

    /** Taps a row of a screen and opens what it starts, with the intent it built ("uid": the camera id). */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from, int row, Class<T> cls) {
        // The click only queues the start; idling the main looper lets it be recorded before it is
        // read.
        from.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the oldest start not yet read, so an unread earlier start would come back here
        // and fail the class check.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        assertEquals(cam.id, i.getIntExtra("uid", 0));
        // The sub-screen is built from the hub's own intent, so it sees exactly the extras the hub
        // sent.
        return (T) Robolectric.buildActivity(cls, i).setup().get();
    }

    /** The info manager forgets its cache, so the next screen reads the camera. */
    private void forget() {
        // Without this the next screen could show its cached values instead of the camera's, and
        // every read-back check would pass without reaching the camera.
        sys.reMoveInfoManager(cam.id);
    }

    private static String text(Activity a, int id) {
        // String.valueOf turns a null text into "null", so the comparisons below never throw.
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    private static void done(Activity a) {
        // On the push, record-time and language screens this finish button is what saves.
        a.findViewById(R.id.title_finish).performClick();
    }

    /** The hub shows the camera's values; breath light and restart act on the camera. */
    @Test
    public void hubBreathLightAndRestart() throws Exception {
        // Set before the hub opens so its first read shows them; the test expects angle 270 as the
        // view-down text and alarm mode 0 as push off.
        cam.installAngle = 270;
        cam.alarmMode[0] = 0;
        final SettingsActivity s = hub();
        until("mounting", () -> text(s, R.id.tv_view).equals(s.getString(R.string.pw_settings_view_down)));
        until("push", () -> text(s, R.id.tv_push).equals(s.getString(R.string.pw_settings_push_off)));
        // Waiting for the light as well makes sure the load has finished before the switch is
        // tapped.
        until("light", () -> ((CompoundButton) s.findViewById(R.id.tb_light)).isChecked());

        s.findViewById(R.id.tb_light).performClick();
        until("saved", () -> s.getString(R.string.kr_device_set_success).equals(ShadowToast.getTextOfLatestToast()));
        forget();
        final SettingsActivity again = hub();
        // An unchecked light could also be the state before loading, so the non-empty push text is
        // what proves the camera was read.
        until("the light read back", () -> !((CompoundButton) again.findViewById(R.id.tb_light)).isChecked()
                && text(again, R.id.tv_push).length() > 0);
        assertFalse(((CompoundButton) again.findViewById(R.id.tb_light)).isChecked());

        // Restart finishes the hub, and the camera must count exactly one reboot.
        again.findViewById(R.id.tv_reboot).performClick();
        until("restarting", () -> again.isFinishing());
        assertEquals(1, cam.reboots);
    }

    /** Mounting and motion push. */
    @Test
    public void mountingAndMotionPush() throws Exception {
        SettingsActivity s = hub();
        until("push read", () -> text(s, R.id.tv_push).equals(s.getString(R.string.pw_settings_push_motion)));
        CameraViewActivity v = open(s, R.id.rl_view, CameraViewActivity.class);
        assertTrue(((CompoundButton) v.findViewById(R.id.cb_side_pos)).isChecked());
        v.findViewById(R.id.cb_bottom).performClick();
        // The bottom choice saves at once, with no finish tap, and writes angle 270.
        until("the angle", () -> cam.installAngle == 270);

        // Opened from the same hub s, which stays alive while the view screen is open.
        CameraPushActivity p = open(s, R.id.rl_push, CameraPushActivity.class);
        assertTrue(((CompoundButton) p.findViewById(R.id.tb_motion)).isChecked());
        p.findViewById(R.id.tb_motion).performClick();
        done(p);
        // Push is written only on finish, so the camera is checked together with the screen
        // closing.
        until("push off", () -> cam.alarmMode[0] == 0 && p.isFinishing());

        forget();
        SettingsActivity again = hub();
        until("both read back", () -> text(again, R.id.tv_view).equals(again.getString(R.string.pw_settings_view_down))
                && text(again, R.id.tv_push).equals(again.getString(R.string.pw_settings_push_off)));
    }

    /** The prompt switches and the volume sliders. */
    @Test
    public void volumes() throws Exception {
        final CameraVoiceActivity v = open(hub(), R.id.rl_volume, CameraVoiceActivity.class);
        final SeekBar mic = v.findViewById(R.id.seekbar_mic);
        until("the levels", () -> mic.getProgress() == cam.micVolume);
        // The video prompt switch saves as soon as it is tapped.
        v.findViewById(R.id.tb_video).performClick();
        mic.setProgress(80);
        // setProgress alone saves nothing; calling the release callback is what writes the level,
        // as lifting a finger would.
        v.onStopTrackingTouch(mic);
        // Each of the two saves shows one toast, so two toasts means both finished.
        until("both saved", () -> cam.micVolume == 80 && ShadowToast.shownToastCount() == 2);

        forget();
        final CameraVoiceActivity again = open(hub(), R.id.rl_volume, CameraVoiceActivity.class);
        until("read back", () -> ((SeekBar) again.findViewById(R.id.seekbar_mic)).getProgress() == 80);
        assertFalse(((CompoundButton) again.findViewById(R.id.tb_video)).isChecked());
        // The Wi-Fi prompt was never touched and must still be on after the read-back.
        assertTrue(((CompoundButton) again.findViewById(R.id.tb_wifi)).isChecked());
    }

    /** A custom key (letters and digits, 6 to 18), refused when it is digits only; then the camera's own key. */
    @Test
    public void encryption() throws Exception {
        CameraEncryptionActivity e = open(hub(), R.id.rl_encrypt, CameraEncryptionActivity.class);
        // Choosing custom and confirming loads the current key first; the dialog only shows once
        // that is done.
        e.findViewById(R.id.rb_custom).performClick();
        e.findViewById(R.id.tv_confirm).performClick();
        until("loaded", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        key((AlertDialog) ShadowDialog.getLatestDialog(), "123456");
        // "123456" is six characters but digits only, so it is refused with tip3 and the level
        // stays 1.
        assertEquals(e.getString(R.string.pw_settings_encrypt_custom_tip3), ShadowToast.getTextOfLatestToast());
        assertEquals(1, cam.encLevel);
        // Confirm opens a new dialog, which getLatestDialog returns in place of the refused one.
        e.findViewById(R.id.tv_confirm).performClick();
        key((AlertDialog) ShadowDialog.getLatestDialog(), "abc123");
        // "abc123" mixes letters and digits within 6 to 18 characters, so level 2 is saved with
        // that key and the screen closes.
        until("the custom key", () -> cam.encLevel == 2 && "abc123".equals(cam.customKey) && e.isFinishing());

        forget();
        SettingsActivity s = hub();
        until("read back", () -> text(s, R.id.tv_encrypt).equals(s.getString(R.string.pw_settings_encrypt_custom)));
        CameraEncryptionActivity back = open(s, R.id.rl_encrypt, CameraEncryptionActivity.class);
        assertTrue(((CompoundButton) back.findViewById(R.id.rb_custom)).isChecked());
        back.findViewById(R.id.rb_original).performClick();
        // Choosing the camera's own key loads before the confirm button is shown.
        until("loaded", () -> back.findViewById(R.id.tv_confirm).isShown());
        back.findViewById(R.id.tv_confirm).performClick();
        until("the camera's key", () -> cam.encLevel == 1 && back.isFinishing());
    }

    /**
     * Types the key into the dialog's input and presses OK; idling runs what the click posted, so
     * its toast is there when the call returns.
     */
    private static void key(AlertDialog d, String psw) {
        ((EditText) d.findViewById(R.id.sdk_et_input)).setText(psw);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Recording hours need a card; nights are 18 to 8. */
    @Test
    public void recordingTime() throws Exception {
        // Times are seconds from midnight: 6 * 3600 = 21600 and 22 * 3600 = 79200, shown as "06:00
        // - 22:00".
        cam.recordBegin = 6 * 3600;
        cam.recordEnd = 22 * 3600;
        SettingsActivity s = hub();
        // The record row only opens a screen once the hub knows there is a card, so the test waits
        // for the field itself.
        until("the card", () -> (Boolean) org.robolectric.util.ReflectionHelpers.getField(s, "hasTFCard"));
        // the camera's own window is kept when it is saved unchanged
        CameraRecordTimeActivity custom = open(s, R.id.rl_record, CameraRecordTimeActivity.class);
        until("its window", () -> text(custom, R.id.tv_custom).equals("06:00 - 22:00"));
        done(custom);
        until("saved", custom::isFinishing);
        assertEquals(6 * 3600, cam.recordBegin);
        assertEquals(22 * 3600, cam.recordEnd);
        // Opened from the same hub, since the tap and open pair can be repeated on it.
        CameraRecordTimeActivity r = open(s, R.id.rl_record, CameraRecordTimeActivity.class);
        r.findViewById(R.id.rl_night).performClick();
        done(r);
        // Night runs from 18 * 3600 = 64800 to 8 * 3600 = 28800, so the end is below the begin and
        // the window crosses midnight.
        until("nights", () -> cam.recordBegin == 18 * 3600 && cam.recordEnd == 8 * 3600 && r.isFinishing());

        cam.tfCard = false;
        forget();
        SettingsActivity none = hub();
        // A fixed pause in place of until, because a false hasTFCard would also hold before the
        // hub had read the camera.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        none.findViewById(R.id.rl_record).performClick();
        assertEquals(none.getString(R.string.n65_no_memory_card), ShadowToast.getTextOfLatestToast());
        // The refusal shows only a toast and starts no screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** The camera's Wi-Fi and firmware; the card's space, and its format. */
    @Test
    public void informationAndMemoryCard() throws Exception {
        SettingsActivity s = hub();
        CameraInfoActivity info = open(s, R.id.rl_camera, CameraInfoActivity.class);
        until("the Wi-Fi", () -> text(info, R.id.tv_wifi).equals(cam.ssid));
        // Firmware, mac and type are set once the Wi-Fi is shown, so they are asserted without
        // waiting.
        assertEquals(cam.version, text(info, R.id.tv_system));
        assertEquals(cam.uuid, text(info, R.id.tv_mac));
        assertEquals("KR-N68", text(info, R.id.tv_type));

        until("the card", () -> (Boolean) org.robolectric.util.ReflectionHelpers.getField(s, "hasTFCard"));
        CameraTFcardActivity card = open(s, R.id.rl_tfcard, CameraTFcardActivity.class);
        until("its space", () -> text(card, R.id.tv_video_remain).length() > 0);
        // Remaining differs from total while the card holds data.
        assertFalse(text(card, R.id.tv_video_remain).equals(text(card, R.id.tv_video_total)));
        card.findViewById(R.id.tv_format).performClick();
        // After formatting the camera stamps formattedAt and the screen shows the whole card as
        // remaining.
        until("formatted", () -> cam.formattedAt > 0 && text(card, R.id.tv_video_remain).equals(text(card, R.id.tv_video_total)));
    }

    /** The device language and the time zone, in minutes east of UTC. */
    @Test
    public void languageAndTimeZone() throws Exception {
        final LanTimeZoneActivity l = open(hub(), R.id.rl_language, LanTimeZoneActivity.class);
        // The spinner shows the camera's zone, here eight hours east.
        until("the camera's zone", () -> "UTC+08:00".equals(((Spinner) l.findViewById(R.id.sp_zone)).getSelectedItem()));
        assertTrue(((CompoundButton) l.findViewById(R.id.lan_cn)).isChecked());
        l.findViewById(R.id.lan_us).performClick();
        Spinner zone = l.findViewById(R.id.sp_zone);
        // Finds the "UTC+01:00" entry by its text, since its position in the spinner is not fixed
        // here.
        for (int i = 0; i < zone.getCount(); i++) {
            if ("UTC+01:00".equals(zone.getItemAtPosition(i))) {
                zone.setSelection(i);
            }
        }
        done(l);
        // English is saved as language 0, and UTC+01:00 as 60 minutes east.
        until("both set", () -> cam.language == 0 && cam.zone == 60 && l.isFinishing());

        forget();
        final LanTimeZoneActivity again = open(hub(), R.id.rl_language, LanTimeZoneActivity.class);
        until("read back", () -> ((CompoundButton) again.findViewById(R.id.lan_us)).isChecked()
                && "UTC+01:00".equals(((Spinner) again.findViewById(R.id.sp_zone)).getSelectedItem()));
    }

    /** A camera shared to this account: its settings are refused and the camera keeps its values. */
    @Test
    public void sharedCameraIsNotSet() throws Exception {
        // Starts over without the login from before, so the camera can be shared and another
        // account logged in.
        XmRig.fresh();
        cam = XmCloud.camera(XmCloud.LIVING);
        cam.sharedTo.add(XmCloud.FRIEND);
        sys = XmRig.loggedIn(XmCloud.FRIEND);
        // The view screen is built directly from its own intent, without the hub.
        Intent i = new Intent(app, CameraViewActivity.class).putExtra("uid", cam.id).putExtra("View", 0);
        final CameraViewActivity v = Robolectric.buildActivity(CameraViewActivity.class, i).setup().get();
        v.findViewById(R.id.cb_bottom).performClick();
        // Compared by prefix, since the failure toast may carry more text after the failure
        // message.
        until("refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(v.getString(R.string.kr_device_set_failed)));
        // Angle 0 shows the refused write never reached the camera.
        assertEquals(0, cam.installAngle);
    }
}
