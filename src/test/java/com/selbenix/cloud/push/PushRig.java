package com.selbenix.cloud.push;

import android.app.Application;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.elnodor.base.CrashApplication;
import com.selbenix.sdk.control.SelbenixWifiSDK;
import com.velrevia.R;
import com.velrevia.stub.Pushes;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/* The phone around the push classes: the push SDK and the app's sound set up as CrashApplication does them, the
 * phone's speaker, pushes delivered as the push service delivers them. */
final class PushRig {

    /* Ringtones the phone made to play (its default notification sound). */
    static final AtomicInteger ringtones = new AtomicInteger();

    private PushRig() {
    }

    /* CrashApplication's part for the push classes; the speaker of the SDK's service, its sounds loaded. */
    static ShadowSoundPool start(Application app, SelbenixWifiSDK sdk) throws Exception {
        // frames come with the clock, so the pop-up's ring that animates forever does not hold the looper
        ShadowChoreographer.setPaused(true);
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND,
                "content://media/internal/audio/media/1");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ringtones.set(0);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ringtones.incrementAndGet());
        PushServiceFactory.init(app);
        CrashApplication.sSelbenixWifiSDK = sdk;
        WSD05SoundPoolUtlis.getInstance().init(app);
        WSD05SoundPoolUtlis.getInstance().restPlayCompleteTime();
        ShadowSoundPool speaker = shadowOf((SoundPool) field(field(sdk, "tcp"), "soundPool"));
        for (int raw : new int[]{R.raw.sound001, R.raw.sound005, R.raw.sound006, R.raw.sound007, R.raw.sound008, R.raw.sound009}) {
            speaker.notifyResourceLoaded(raw, true);
        }
        return speaker;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /* A notification push with these extras (JSON), as the push service sends it. */
    static void push(Application app, String ext) {
        Pushes.event("push", "1 " + ext + " Alarm | Alarm:test", app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* Lets the main looper and the SDK's threads run until the condition holds (at most 10 s). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(30);
        }
        fail("timed out");
    }

    /* A finger drags the slider from its left end to its right end. */
    static void slide(View v) {
        long t = SystemClock.uptimeMillis();
        float[] x = {1, v.getWidth() / 2f, v.getWidth() - 1};
        int[] action = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action[i], x[i], v.getHeight() / 2f, 0));
        }
    }
}
