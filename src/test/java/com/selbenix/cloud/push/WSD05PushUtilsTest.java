package com.selbenix.cloud.push;

import android.app.Application;
import android.content.Intent;

import com.elnodor.base.CrashApplication;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.sdk.control.CloudTestBase;
import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The rules of WSD05PushUtils and WSD05SoundPoolUtlis: which flags and event numbers are alarms, the play window. */
public class WSD05PushUtilsTest extends CloudTestBase {

    private Application app;
    private ShadowSoundPool speaker;
    private final WSD05SoundPoolUtlis sound = WSD05SoundPoolUtlis.getInstance();

    @Before
    public void phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        speaker = PushRig.start(app, sdk);
        SettingManager.getInstance(app).setAlarmPushSoundAndTime(1, 0);
    }

    @After
    public void noSdk() {
        CrashApplication.sSelbenixWifiSDK = null;
    }

    private static Map<String, String> ext(String sno, String flag) {
        Map<String, String> m = new HashMap<>();
        m.put("devtype", "KR-NSD05");
        m.put("did", "2003");
        m.put("sno", sno);
        m.put("flag", flag);
        return m;
    }

    private int alarms() {
        return speaker.getResourcePlaybacks(R.raw.sound001).size();
    }

    /* "e" with 111 (door sensors) or 151 (gas) is an alarm; "r" with them is its clear. */
    @Test
    public void alarmFlagsAndNumbers() {
        assertTrue(WSD05PushUtils.isArmState("e", "111"));
        assertTrue(WSD05PushUtils.isArmState("e", "151"));
        assertFalse(WSD05PushUtils.isArmState("r", "111"));
        assertFalse(WSD05PushUtils.isArmState("e", "601"));
        assertTrue(WSD05PushUtils.isArmClear("r", "151"));
        assertFalse(WSD05PushUtils.isArmClear("e", "151"));
    }

    /* An alarm opens the pop-up and stays pending; 601 "e" only sounds the alarm; anything else the push sound. */
    @Test
    public void notificationsByFlagAndNumber() {
        WSD05PushUtils.onNotification(app, "t", "s", ext("601", "e"));
        assertEquals(1, alarms());
        assertNull(shadowOf(app).getNextStartedActivity());

        sound.pausePlay();
        WSD05PushUtils.onNotification(app, "t", "s", ext("006", "e"));
        assertEquals(1, alarms());
        assertEquals(1, PushRig.ringtones.get());

        WSD05PushUtils.onNotification(app, "t", "s", ext("151", "e"));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(WSD05AliPushPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("2003", popup.getStringExtra("did"));
        assertEquals("KR-NSD05", popup.getStringExtra("devtype"));
        assertEquals("2003", SettingManager.getInstance(app).getCustomStringKeyValue(WSD05PushUtils.DID));
    }

    /* A tapped notification: an alarm opens its pop-up; other events, or extras that are not JSON, the main screen. */
    @Test
    public void openedNotifications() {
        WSD05PushUtils.openNotification(app, "{\"devtype\":\"KR-WSD05\",\"did\":\"2002\",\"sno\":\"111\",\"flag\":\"e\"}");
        assertEquals("KR-WSD05", shadowOf(app).getNextStartedActivity().getStringExtra("devtype"));
        for (String extras : new String[]{"{\"did\":\"2002\",\"sno\":\"111\",\"flag\":\"r\"}", "not json", null}) {
            WSD05PushUtils.openNotification(app, extras);
            Intent main = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity_GIZ.class.getName(), main.getComponent().getClassName());
            assertTrue(main.getBooleanExtra("AutoLogin", false));
        }
    }

    /* An alarm sounds once for 5 s (30 s when the user picked more times): a second alarm or the push sound inside
     * that window is not played; pausing or a removed notification ends the window at once. */
    @Test
    public void thePlayWindow() {
        assertEquals(5000, sound.getPlayTime());
        sound.play();
        sound.play();
        sound.playPushSound();
        assertEquals(1, alarms());
        assertEquals(0, PushRig.ringtones.get());
        sound.pausePlay();
        sound.play();
        assertEquals(2, alarms());
        sound.restPlayCompleteTime();
        sound.playPushSound();
        assertEquals(1, PushRig.ringtones.get());

        SettingManager.getInstance(app).setAlarmPushSoundAndTime(1, 2);
        assertEquals(30000, sound.getPlayTime());
    }
}
