/*
 * A thread on a loopback server socket acts as the cloud. It reads framed, deflated JSON requests
 * and puts each function name on requests, plus the decrypted password for logins. It answers
 * login and change-password requests, and cloudPwd is the state those two share. The test clears
 * SDK singletons, points the serverIP/serverPort preferences at this server and binds a real
 * TCPClientService through the shadow. A proxy listener queues every didSuper callback on answers.
 * The test then reads both queues in step through a wrong login, a right login, a password change
 * and a refused port.
 */
package com.selbenix.sdk.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.selbenix.cloud.crypto.DeflateUtil;
import com.selbenix.cloud.net.JsonRequest;
import com.selbenix.cloud.net.PacketParser;
import com.selbenix.cloud.service.TCPClientService;
import com.selbenix.sdk.listener.DeviceResponseListener;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.SettingManager;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/*
 * Log in and change the password through SelbenixWifiSDK and TCPClientService against a small
 * cloud on 127.0.0.1 (the serverIP/serverPort settings): the listener set before the service is
 * bound gets the answers, after a change the next login uses the new password, and a refused
 * custom server is reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSessionTest {

    /**
     * The server thread fills this queue and the test thread reads it with timeouts, so it must be
     * a blocking queue.
     */
    private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
    private volatile String cloudPwd = "secret";


    @Test
    public void loginPasswordChangeAndARefusedCustomServer() throws Exception {
        // serve accepts a single connection, so both logins and the password change must travel
        // over one session.
        final ServerSocket cloud = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> serve(cloud)).start();
        // Nulling these static fields stops the SDK from reusing objects tied to an earlier test's
        // Application.
        clear(SelbenixWifiSDK.class, "sSelbenixWifiSDK");
        clear(SettingManager.class, "manager");
        clear(PacketParser.class, "instance");
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the server address is stored before the service or the
        // SDK reads it.
        app.getSharedPreferences("sp_setting", 0).edit().putString("serverIP", "127.0.0.1")
                .putInt("serverPort", cloud.getLocalPort()).commit();

        TCPClientService service = Robolectric.setupService(TCPClientService.class);
        // Robolectric does not run a real bind. Registering the service's binder makes a
        // bindService call for this component receive it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCPClientService.class),
                service.onBind(null));
        SelbenixWifiSDK sdk = SelbenixWifiSDK.getInstance(app);
        // The proxy takes every listener method but queues only didSuper callbacks, as {name,
        // first argument}. Methods returning boolean get false, because null cannot be unboxed to
        // a primitive.
        sdk.setDeviceListener((DeviceResponseListener) Proxy.newProxyInstance(
                DeviceResponseListener.class.getClassLoader(), new Class<?>[]{DeviceResponseListener.class},
                (proxy, method, args) -> {
                    if (method.getName().startsWith("didSuper")) {
                        answers.add(new Object[]{method.getName(), args[0]});
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        // Running the main looper delivers the pending bind, so the SDK has the service before
        // login.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The password is encrypted as the app sends it. The server decrypts it, so the queue
            // holds "wrong" in plain text.
            sdk.login("ann@mail.example", StringUtils.encryptPwd("wrong"));
            assertEquals("login_request", requests.poll(10, TimeUnit.SECONDS));
            assertEquals("wrong", requests.poll(1, TimeUnit.SECONDS));
            Object[] a = answers.poll(10, TimeUnit.SECONDS);
            assertEquals("didSuperLogin", a[0]);
            assertEquals(2, a[1]);

            sdk.login("ann@mail.example", StringUtils.encryptPwd("secret"));
            // The function name is taken off unchecked so the next poll reaches the password.
            requests.poll(10, TimeUnit.SECONDS);
            assertEquals("secret", requests.poll(1, TimeUnit.SECONDS));
            assertEquals(0, answers.poll(10, TimeUnit.SECONDS)[1]);

            // After the change, cloudPwd becomes "n3w", so the repeated login is accepted only if
            // it carries the new password.
            sdk.setUserPwd(StringUtils.encryptPwd("secret"), StringUtils.encryptPwd("n3w"));
            assertEquals("app_changepwd_request", requests.poll(10, TimeUnit.SECONDS));
            // the service logs in again at once, with the new password
            assertEquals("login_request", requests.poll(10, TimeUnit.SECONDS));
            assertEquals("n3w", requests.poll(1, TimeUnit.SECONDS));
            // The new password must also be stored in settings, in encrypted form.
            assertEquals("n3w", StringUtils.decryptPwd(SettingManager.getInstance(app).getUserPwd()));

            // a custom server that refuses the connection is reported (ServerParamActivity's reason 2)
            ServerSocket closed = new ServerSocket(0);
            // Opening and then closing a socket gives a port that nothing listens on, so
            // connecting to it is refused.
            int refused = closed.getLocalPort();
            closed.close();
            // Clearing the queue drops earlier callbacks, so the next poll sees only the result of
            // initTCP.
            answers.clear();
            sdk.initTCP("127.0.0.1", refused, true);
            Object[] e = answers.poll(10, TimeUnit.SECONDS);
            assertEquals("didSuperServerParamSetError", e[0]);
            assertEquals(2, e[1]);
        } finally {
            cloud.close();
            // Closing the server socket makes serve's blocked read throw, which ends its thread.
            service.onUnbind(null);
        }
    }

    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * kv is read as key, value pairs. For example, "code", 0, "msg", "ok" becomes {code: 0, msg:
     * "ok"}.
     */
    private static void answer(OutputStream out, String func, Object... kv) throws Exception {
        ArrayMap<String, Object> data = new ArrayMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            data.put((String) kv[i], kv[i + 1]);
        }
        out.write(new JsonRequest(func, data).build());
        out.flush();
    }

    private void serve(ServerSocket server) {
        try (Socket s = server.accept()) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            // The loop ends only when a read throws, which happens once the test closes the cloud.
            while (true) {
                byte[] head = new byte[10];
                in.readFully(head);
                // Bytes 6 to 9 of the 10-byte header hold the frame's total length, big-endian and
                // counting the header. For example, 00 00 00 50 gives 80, which leaves a 70-byte
                // body.
                int len = ((head[6] & 0xFF) << 24) | ((head[7] & 0xFF) << 16) | ((head[8] & 0xFF) << 8) | (head[9] & 0xFF);
                byte[] body = new byte[len - 10];
                in.readFully(body);
                // The body is deflated UTF-8 JSON, with the function name in head.func and the
                // parameters in data.
                JSONObject json = new JSONObject(new String(DeflateUtil.inflate(body), "UTF-8"));
                String func = json.getJSONObject("head").getString("func");
                JSONObject data = json.getJSONObject("data");
                requests.add(func);
                if (func.equals("login_request")) {
                    // The password is compared in encrypted form. The decrypted copy queued next
                    // is what the test checks, and it is read with a short timeout because it
                    // follows the name at once.
                    boolean ok = data.getString("password").equals(StringUtils.encryptPwd(cloudPwd));
                    requests.add(StringUtils.decryptPwd(data.getString("password")));
                    answer(out, "login_response", "code", ok ? 0 : 2, "msg", ok ? "ok" : "wrong password",
                            "managerid", "77", "mtype", "1", "usercode", data.getString("usercode"));
                } else if (func.equals("app_changepwd_request")) {
                    // Any other function is recorded on requests but gets no answer.
                    cloudPwd = StringUtils.decryptPwd(data.getString("newpwd"));
                    answer(out, "app_changepwd_response", "code", 0, "msg", "ok");
                }
            }
        } catch (Exception e) {
            // the test closed the cloud
        }
    }
}
