package com.selbenix.cloud.module.d3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;

import com.elnodor.base.CrashApplication;
import com.elnodor.main.CameraFragment_selbenix;
import com.selbenix.cloud.config.NetFunc;
import com.selbenix.cloud.net.PacketParser;
import com.selbenix.cloud.service.TCPClientService;
import com.selbenix.sdk.control.SelbenixWifiSDK;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.net.VolleyHelper;
import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.R;
import com.velrevia.stub.cloud.CloudStandIn;
import com.velrevia.stub.cloud.CloudStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/*
 * The alarm devices' screens as the app runs them: the Wi-Fi SDK bound to its service, CrashApplication's SDK set,
 * the cloud stand-in on 127.0.0.1, the demo user logged in and a device chosen as the device list chooses it.
 */
public final class CloudScreens {

    public final Application app = RuntimeEnvironment.getApplication();
    public CloudStandIn cloud;
    public SelbenixWifiSDK sdk;
    private ServiceController<TCPClientService> service;
    /**
     * Ordered bottom to top; only open adds to it, and only back and stop take screens down.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public CloudScreens start() throws Exception {
        // These static fields are nulled so the getInstance calls below build new objects for this
        // run instead of reusing ones left from an earlier test.
        clear(SelbenixWifiSDK.class, "sSelbenixWifiSDK");
        clear(PacketParser.class, "instance");
        clear(SettingManager.class, "manager");
        clear(VolleyHelper.class, "sInstance");
        clear(VolleyHelper.class, "queue");
        // Port 0 for both lets the system choose free TCP and HTTP ports; the password function
        // given here is the one login uses below, so the stored and the sent password match.
        cloud = new CloudStandIn(0, 0, StringUtils::encryptPwd, NetFunc.CLEAR_ARMING.getRequestFunc(),
                NetFunc.GET_ARM_STATE.getRequestFunc());
        SettingManager.getInstance(app).setServerParam("127.0.0.1", String.valueOf(cloud.tcpPort()));
        service = Robolectric.buildService(TCPClientService.class).create();
        // Robolectric hands this binder to any bindService call for TCPClientService, so the SDK
        // binds to the service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCPClientService.class),
                service.get().onBind(null));
        sdk = SelbenixWifiSDK.getInstance(app);
        CrashApplication.sSelbenixWifiSDK = sdk;
        // The connection is awaited and then the looper idled, so its callbacks have run before
        // login.
        until(() -> cloud.connections() > 0);
        idle();
        sdk.login("13800138000", StringUtils.encryptPwd("123456"));
        until(() -> SettingManager.getInstance(app).getLoginState());
        // Asks for the first page of the device list; openDevice relies on the cache this fills.
        sdk.getAllDeviceList(CrashApplication.PAGE_SIZE, 1);
        until(() -> !sdk.getSuperDeviceCache().isEmpty());
        return this;
    }

    public void stop() throws Exception {
        // Screens are destroyed top first, the reverse of how open stacked them.
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        CrashApplication.sSelbenixWifiSDK = null;
        service.destroy();
        cloud.stop();
    }

    public CloudStore.Device device(String imei) {
        return cloud.store.device(imei);
    }

    /* A tap on the device's row: it becomes the current device and its screen opens (goDeviceDetail). */
    public <T extends Activity> T openDevice(String imei) {
        APPDeviceInfoEntity chosen = null;
        // The IMEI match ignores case; if two entries match, the last one wins.
        for (APPDeviceInfoEntity d : sdk.getSuperDeviceCache()) {
            if (imei.equalsIgnoreCase(d.getImeaOrMac())) {
                chosen = d;
            }
        }
        assertNotNull(imei, chosen);
        sdk.setCurrentDevice(chosen);
        // A plain Activity plays the device list that goDeviceDetail starts from; it is not put on
        // the stack, only the screen it starts is.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CameraFragment_selbenix.goDeviceDetail(chosen.getDeviceType(), list);
        return open(shadowOf(list).getNextStartedActivity());
    }

    /* The screen that the top screen started last. */
    public <T extends Activity> T next() {
        // Needs at least one screen on the stack; getNextStartedActivity consumes the intent, so
        // the same start cannot be opened twice.
        Intent i = shadowOf(stack.get(stack.size() - 1).get()).getNextStartedActivity();
        assertNotNull("no screen started", i);
        return open(i);
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) {
        if (!stack.isEmpty()) {
            // The current top is paused as a real start would pause it, and open's idle then lets
            // it settle.
            stack.get(stack.size() - 1).pause();
        }
        try {
            // The class named in the intent's component must exist and be an Activity; otherwise
            // asSubclass throws, or an AssertionError is raised.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            stack.add(c);
            idle();
            // The unchecked cast means a wrong expected type fails with a ClassCastException where
            // the caller assigns the result.
            return (T) c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /* Closes the top screen; the one below resumes. */
    public void back() {
        // Needs a non-empty stack; the screen below only gets a resume, because open paused it
        // without stopping it.
        stack.remove(stack.size() - 1).pause().stop().destroy();
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).resume();
        }
        idle();
    }

    /* The showing dialog's edit field gets the text, then OK. */
    public void answer(String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null text only presses OK, which is how plain confirmation dialogs are answered.
        if (text != null) {
            ((EditText) d.findViewById(R.id.sdk_et_input)).setText(text);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /* Picks an item of the showing list dialog by its text, then OK. */
    public void pick(String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = d.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared by their String.valueOf text, and the first exact match is
            // clicked, then confirmed with OK.
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                answer(null);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /* The view of a list's row, as laid out on the screen. */
    public static View row(ListView list, int position) {
        // Pending layout is run first; a row scrolled out of view has no child, so the assertion
        // fails for it.
        idle();
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position, v);
        return v;
    }

    public static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    public static void longTap(ListView list, int position) {
        // The long-press listener is called directly with the row's view, as the list would call
        // it.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /* Lets the phone's clock run on. */
    public static void later(long seconds) {
        // Advances Robolectric's main-looper clock and runs tasks due in that time; for example,
        // later(1) runs anything posted with a delay of up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    /* The showing dialog that asks for a text. */
    public static Dialog asking() {
        Dialog d = dialog();
        // Returns only a showing dialog that has the SDK's text input, otherwise null.
        return d != null && d.findViewById(R.id.sdk_et_input) != null ? d : null;
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when nothing has been shown or the latest dialog has been dismissed.
        return d != null && d.isShowing() ? d : null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* Waits up to 5 s for the stand-in's answer to reach the screen. */
    public static void until(BooleanSupplier done) {
        // At most 500 rounds of 20 ms sleep plus a looper idle, so about 10 s of sleeping in
        // total; the loop stops early once the condition holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        assertTrue(done.getAsBoolean());
    }

    private static void clear(Class<?> c, String field) throws Exception {
        // getDeclaredField only finds fields declared on c itself, and setting null on a static
        // field needs no instance.
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
