/*
 * Runs the WSD05 alarm from end to end. A logged-in user and a chosen alarm sound come first. A
 * cloud device event makes the SDK report the device sounding. The push then starts
 * WSD05AliPushPopupActivity, which plays sound001. The did saved under WSD05PushUtils.DID marks
 * the pending alarm: a cloud-accepted slide empties it, a refused clear keeps it, and screen-on
 * reopens the pop-up from it. A clear made at the device shows a dialog whose OK leads to the main
 * screen.
 */
package com.selbenix.cloud.push;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.elnodor.base.CrashApplication;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.sdk.control.CloudTestBase;
import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/* An alarm push of a WSD05, NSD05 or NGD33 opens the alarm pop-up, which sounds; the slider clears the alarm. */
public class WSD05PushTest extends CloudTestBase {

    /**
     * Flag "e" with sno 111 is what WSD05PushUtils.isArmState counts as an alarm, so this push
     * opens the pop-up rather than only sounding.
     */
    private static final String ALARM = "{\"devtype\":\"KR-WSD05\",\"did\":\"2002\",\"sno\":\"111\",\"flag\":\"e\"}";

    private Application app;
    private SettingManager settings;
    private ShadowSoundPool speaker;

    @Before
    public void phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        speaker = PushRig.start(app, sdk);
        // The clear goes to the cloud as this user's; a device no longer listed under the user's
        // account gets it refused.
        login("13800138000", "123456");
        settings = SettingManager.getInstance(app);
        // the alarm sound the user picked on the push settings screen
        settings.setAlarmPushSoundAndTime(1, 0);
    }

    @After
    public void noSdk() {
        CrashApplication.sSelbenixWifiSDK = null;
    }

    /* The pop-up the push opened, once the cloud said the device is sounding. */
    private WSD05AliPushPopupActivity alarm() throws Exception {
        cloud.deviceEvent("WSD05 alarm");
        // Waits for the SDK's callback, so the device is sounding in the SDK before the push
        // arrives.
        await("didSuperEventResponse");
        PushRig.push(app, ALARM);
        // Robolectric only records the start, so the activity is built from that same intent
        // below.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(WSD05AliPushPopupActivity.class.getName(), popup.getComponent().getClassName());
        WSD05AliPushPopupActivity a = Robolectric.buildActivity(WSD05AliPushPopupActivity.class, popup).setup().get();
        // The sound is played off the main looper, hence polling.
        PushRig.until(() -> speaker.wasResourcePlayed(R.raw.sound001));
        return a;
    }

    @Test
    public void anAlarmPushOpensThePopUpThatSoundsAndTheSliderClearsTheAlarm() throws Exception {
        WSD05AliPushPopupActivity popup = alarm();
        assertEquals("KR-WSD05", popup.getIntent().getStringExtra("devtype"));
        // The push saved the did as the pending alarm.
        assertEquals("2002", settings.getCustomStringKeyValue(WSD05PushUtils.DID));
        assertEquals(app.getString(R.string.alarm_state),
                ((android.widget.TextView) popup.findViewById(com.selbenix.cloud.R.id.tv_title)).getText().toString());

        PushRig.slide(popup.findViewById(R.id.stuv));
        // The did empties only after the cloud accepted the clear, so this waits on it rather than
        // on the slide.
        PushRig.until(() -> settings.getCustomStringKeyValue(WSD05PushUtils.DID).isEmpty());
        // The cloud's own record shows the device disarmed.
        assertEquals("", cloud.store.device("2002").info.optString("armstate"));
    }

    /* The cloud refuses the clear (the device left the account meanwhile): the alarm and its pop-up stay. */
    @Test
    public void aRefusedClearKeepsTheAlarm() throws Exception {
        WSD05AliPushPopupActivity popup = alarm();
        // With the account gone from the device's users, the cloud refuses the clear.
        cloud.store.device("2002").users.clear();
        PushRig.slide(popup.findViewById(R.id.stuv));
        // A toast is the only sign of the refusal.
        PushRig.until(() -> app.getString(R.string.kr_loading_data_timeout).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2002", settings.getCustomStringKeyValue(WSD05PushUtils.DID));
        assertFalse(popup.isFinishing());
    }

    /* Cleared at the device: the pop-up says so, and its OK leads to the main screen. */
    @Test
    public void aClearDoneElsewhereClosesThePopUp() throws Exception {
        WSD05AliPushPopupActivity popup = alarm();
        // The clear comes from the cloud, not from the slider; the pop-up answers with an
        // AlertDialog.
        cloud.deviceEvent("WSD05 clear");
        PushRig.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PushRig.until(popup::isFinishing);
        assertEquals(MainActivity_GIZ.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /* The user left the pop-up without clearing: the screen coming on opens it again, once. */
    @Test
    public void aPendingAlarmReopensWhenTheScreenComesOn() throws Exception {
        PushRig.push(app, ALARM);
        // The first pop-up start is discarded, so the next intent read can only be the reopen.
        shadowOf(app).getNextStartedActivity();
        // as CrashApplication registers it
        app.registerReceiver(new MyScreenStateBroadcastReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(WSD05AliPushPopupActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("2002", again.getStringExtra("did"));
        assertEquals("KR-WSD05", again.getStringExtra("devtype"));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // A second screen-on starts nothing: the pending alarm reopens once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
