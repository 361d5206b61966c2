package com.selbenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calviza.base.PuweiSDK;
import com.elnodor.base.CrashApplication;
import com.nordaren.core.sys.XmRig;
import com.selbenix.cloud.biz.wechatbiz.WXBiz;
import com.selbenix.cloud.net.PacketParser;
import com.selbenix.sdk.control.SelbenixWifiSDK;
import com.selbenix.sdk.util.net.VolleyHelper;
import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.stub.StandIns;
import com.velrevia.stub.cloud.CloudStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The app as the phone starts it (CrashApplication.onCreate in full, the SDK's singletons fresh for each test) with
 * the start's stand-ins running, and the waits a test needs for the SDK's threads. */
public final class AccountRig {

    private AccountRig() {
    }

    /* The manifest's Application; the singletons the previous test left are dropped first. */
    public static class App extends CrashApplication {
        @Override
        public void onCreate() {
            XmRig.fresh();
            for (Class<?> c : new Class<?>[]{SelbenixWifiSDK.class, PacketParser.class, SettingManager.class,
                    VolleyHelper.class, WXBiz.class, PuweiSDK.class}) {
                for (String f : new String[]{"sSelbenixWifiSDK", "instance", "manager", "sInstance", "queue",
                        "sPuweiSDK"}) {
                    try {
                        ReflectionHelpers.setStaticField(c, f, null);
                    } catch (RuntimeException absent) {
                        // not a field of this class
                    }
                }
            }
            System.setProperty("elnodor.bugly.server", "http://127.0.0.1:9/rqd/async");
            super.onCreate();
        }
    }

    /* Starts the stand-ins; with http80 waits until the cloud's HTTP side has port 80 (the app's HTTP has no port). */
    static CloudStandIn standIns(boolean http80) throws InterruptedException {
        System.setProperty("cloud.tcp.port", "0");
        for (int i = 0; ; i++) {
            StandIns.start(RuntimeEnvironment.getApplication());
            if (!http80 || StandIns.cloud().httpPort() == 80 || i == 120) {
                break;
            }
            StandIns.stop();
            Thread.sleep(500);
        }
        idle();
        return StandIns.cloud();
    }

    static void stop() {
        if (CrashApplication.sSelbenixWifiSDK != null) {
            CrashApplication.sSelbenixWifiSDK.uninit();
        }
        StandIns.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* Waits up to 10 s for the app's threads and the cloud, the main looper's clock keeping pace. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    static void waitToast(Activity a, int text) {
        String want = a.getString(text);
        waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()));
    }

    /* The screen the app asks for next, created as the phone would. */
    static <T extends Activity> ActivityController<T> next(Class<T> cls) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (i != null && !cls.getName().equals(i.getComponent().getClassName())) {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue("no " + cls.getSimpleName() + " started", i != null);
        return Robolectric.buildActivity(cls, i).setup();
    }

    /* The launcher, as the phone opens it. */
    static ActivityController<LoginActivity> launcher() {
        Intent i = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, i).setup();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.performClick());
        idle();
    }
}
