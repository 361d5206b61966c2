package com.selbenix.cloud.module.n65;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calviza.settings.SettingsActivity;
import com.elnodor.base.CrashApplication;
import com.selbenix.sdk.control.CloudTestBase;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.velrevia.stub.cloud.CloudStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/* The N65 panel's screens as the app opens them: the demo user logged in, the camera settings of "Hall panel"
 * fetched the panel's page into ACache, then the screens started from there; the cloud stand-in answers. A tall
 * screen shows every row of the lists. */
@Config(qualifiers = "h2000dp")
public abstract class N65Screens extends CloudTestBase {

    protected APPDeviceInfoEntity panel;
    protected CloudStore.Device device;
    /* the screens open, the top last, with the request code each was started for (-1: none) */
    private final List<ActivityController<?>> stack = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void openPanel() throws Exception {
        login("13800138000", "123456");
        panel = device("KR-N65");
        device = cloud.store.device(panel.getImeaOrMac());
        sdk.setCurrentDevice(panel);
        CrashApplication.sSelbenixWifiSDK = sdk;
        // a screen asks in onCreate and hears once resumed, as over a network
        cloud.latency(200);
    }

    @After
    public void closeScreens() throws InterruptedException {
        // the answers still on their way reach the screens that asked
        Thread.sleep(200);
        idle();
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        CrashApplication.sSelbenixWifiSDK = null;
    }

    /* The camera settings of the panel, once its page is in ACache. */
    protected SettingsActivity settings() throws Exception {
        Intent intent = new Intent().putExtra("uid", panel.getImeaOrMac()).putExtra("CameraId", 0)
                .putExtra("owner", panel.getCalvizaOwner());
        SettingsActivity a = open(SettingsActivity.class, intent);
        waitFor(() -> ACache.get(a).getAsString("ringtime") != null);
        return a;
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        return open(cls, intent, -1);
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent, int requestCode) {
        if (!stack.isEmpty()) {
            top().pause();
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, parcelled(intent)).setup();
        if (!stack.isEmpty()) {
            top().stop();
        }
        stack.add(c);
        requests.add(intent);
        codes.add(requestCode);
        return c.get();
    }

    /* An intent as the system hands it over: written to a parcel and read back, so extras are copies. */
    private static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    private ActivityController<?> top() {
        return stack.get(stack.size() - 1);
    }

    /* Clicks the view and opens the screen the click starts. */
    protected <T extends Activity> T clickOpens(Activity from, View v, Class<T> cls) throws Exception {
        v.performClick();
        idle();
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started", next);
        return open(cls, next.intent, next.requestCode);
    }

    /* Leaves the top screen (it finished itself, or the user went back); the one below gets its result. */
    protected void back() {
        ActivityController<?> c = stack.remove(stack.size() - 1);
        Intent request = requests.remove(requests.size() - 1);
        int code = codes.remove(codes.size() - 1);
        Activity a = c.get();
        c.pause().stop().destroy();
        Activity below = top().get();
        if (code >= 0) {
            Intent result = shadowOf(a).getResultIntent();
            shadowOf(below).receiveResult(request, shadowOf(a).getResultCode(), result == null ? null : parcelled(result));
        }
        top().restart().resume();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /* The view that shows text. */
    protected static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /* A tap on the view: the nearest of it and its parents that takes clicks gets it. */
    protected static void tap(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /* The view with that id in the list row that shows text. */
    protected static View inRow(View root, String text, int id) {
        for (View p = byText(root, text); p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            View v = p.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
