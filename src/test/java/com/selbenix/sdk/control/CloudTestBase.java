package com.selbenix.sdk.control;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.selbenix.cloud.config.NetFunc;
import com.selbenix.cloud.net.PacketParser;
import com.selbenix.cloud.service.TCPClientService;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.listener.AccountListener;
import com.selbenix.sdk.listener.DeviceResponseListener;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.net.VolleyHelper;
import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.stub.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/* Runs the Wi-Fi SDK as the app does (service bound, listeners set) against the cloud stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class CloudTestBase {

    protected CloudStandIn cloud;
    private ServiceController<TCPClientService> service;
    protected SelbenixWifiSDK sdk;
    /* each callback the SDK made: {name, args...} */
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the SDK's singletons outlive a test's Application
        clear(SelbenixWifiSDK.class, "sSelbenixWifiSDK");
        clear(PacketParser.class, "instance");
        clear(SettingManager.class, "manager");
        clear(VolleyHelper.class, "sInstance");
        clear(VolleyHelper.class, "queue");
        Application app = RuntimeEnvironment.getApplication();
        cloud = new CloudStandIn(0, 0, StringUtils::encryptPwd, NetFunc.CLEAR_ARMING.getRequestFunc(),
                NetFunc.GET_ARM_STATE.getRequestFunc());
        SettingManager.getInstance(app).setServerParam("127.0.0.1", String.valueOf(cloud.tcpPort()));
        service = Robolectric.buildService(TCPClientService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCPClientService.class),
                service.get().onBind(null));
        sdk = SelbenixWifiSDK.getInstance(app);
        Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DeviceResponseListener.class, AccountListener.class}, (p, m, args) -> {
                    // equals, hashCode and toString are answered directly, so the SDK can store
                    // and compare the proxy. Returning null from hashCode would fail to unbox.
                    if (m.getDeclaringClass() == Object.class) {
                        return m.getName().equals("equals") ? p == args[0]
                                : m.getName().equals("hashCode") ? (Object) System.identityHashCode(p) : "recorder";
                    }
                    // The name goes at index 0, so a callback's first argument is at index 1 in
                    // every recorded entry.
                    Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                    call[0] = m.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, call, 1, args.length);
                    }
                    calls.add(call);
                    return null;
                });
        sdk.setDeviceListener((DeviceResponseListener) recorder);
        sdk.setAccountListener((AccountListener) recorder);
        // This polls up to 100 times, 50 ms apart, for 5 s in all. It goes on even if no
        // connection arrives, and the test's first await then reports the failure.
        for (int i = 0; i < 100 && cloud.connections() == 0; i++) {
            Thread.sleep(50);
        }
        // Running the main looper delivers work posted during setup, such as the bind.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        service.destroy();
        cloud.stop();
    }

    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /* The next callback of that name, waited for up to 15 s. */
    protected Object[] await(String name) throws InterruptedException {
        // The loop makes 300 rounds 50 ms apart, for 15 s. Each round runs the main looper first
        // so callbacks posted there are recorded. Only the earliest match is taken and removed, so
        // a second await for the same name waits for a later call.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] c : calls) {
                if (c[0].equals(name)) {
                    calls.remove(c);
                    return c;
                }
            }
            Thread.sleep(50);
        }
        fail("no " + name);
        // fail always throws; the return only satisfies the compiler.
        return null;
    }

    protected void login(String user, String pwd) throws InterruptedException {
        sdk.login(user, StringUtils.encryptPwd(pwd));
        // The first callback argument must be 0 for the login to count.
        assertEquals(0, await("didSuperLogin")[1]);
    }

    @SuppressWarnings("unchecked")
    protected List<APPDeviceInfoEntity> devices() throws InterruptedException {
        sdk.getAllDeviceList(1000, 1);
        Object[] r = await("didSuperGetAllDecides_APP");
        assertEquals(0, r[1]);
        // r[9] is the callback's ninth argument, because index 0 holds the name.
        return (List<APPDeviceInfoEntity>) r[9];
    }

    protected APPDeviceInfoEntity device(String type) throws InterruptedException {
        for (APPDeviceInfoEntity d : devices()) {
            if (d.getDeviceType().equals(type)) {
                return d;
            }
        }
        // Returns null when no device has that type.
        return null;
    }

}
