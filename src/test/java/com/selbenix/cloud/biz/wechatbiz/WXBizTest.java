package com.selbenix.cloud.biz.wechatbiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnodor.base.CrashApplication;
import com.selbenix.cloud.module.d3.WD3_ChargeActivity;
import com.selbenix.cloud.net.PacketParser;
import com.selbenix.cloud.service.TCPClientService;

import com.selbenix.sdk.control.SelbenixWifiSDK;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.ui.SettingManager;
import com.sun.net.httpserver.HttpServer;
import com.velrevia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXBizTest {

    private HttpServer server;
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", x -> {
            String q = x.getRequestURI().getRawQuery();
            asked.add(x.getRequestURI().getPath() + "?" + q);
            String body;
            if (x.getRequestURI().getPath().equals("/sns/oauth2/access_token")) {
                body = q.contains("code=C1&")
                        ? "{\"access_token\":\"AT\",\"expires_in\":7200,\"refresh_token\":\"RT\",\"openid\":\"OID\"}"
                        : "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
            } else {
                body = !q.contains("money=0&")
                        ? "{\"code\":0,\"appid\":\"wx1\",\"partnerid\":\"1900\",\"prepayid\":\"wx9\",\"package\":\"Sign=WXPay\","
                                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}"
                        : "{\"code\":1,\"msg\":\"order refused\"}";
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        WXBiz.API_URL = local;
        WXBiz.PAY_SERVER = local;
        clear(WXBiz.class, "sInstance");
        clear(SettingManager.class, "manager");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /* WeChat sign-in: the code becomes a saved token and open id, and the login screen is told. */
    @Test
    public void codeBecomesASavedToken() {
        Application app = RuntimeEnvironment.getApplication();
        WXBiz.getInstance(app).getAccessToken("C1");
        waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent told = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(SelbenixWifiSDK.WX_GET_TOKEN_OK, told.getAction());
        SettingManager settings = SettingManager.getInstance(app);
        assertEquals("OID", settings.getWXOpenID());
        assertEquals("AT", settings.getWXToken());
        assertEquals("RT", settings.getWXRefreshToken());
        assertTrue(settings.getWXRefreshTokenExpiryTime() > System.currentTimeMillis());

        WXBiz.getInstance(app).getAccessToken("bad");
        waitFor(() -> app.getString(R.string.selui_wx_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    /* D8 recharge: the amount typed on the recharge screen is ordered, in fen, from the pay server setting. */
    @Test
    public void rechargeOrdersTheTypedAmount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerSocket cloud = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        clear(SelbenixWifiSDK.class, "sSelbenixWifiSDK");
        clear(PacketParser.class, "instance");
        app.getSharedPreferences("sp_setting", 0).edit().putString("serverIP", "127.0.0.1")
                .putInt("serverPort", cloud.getLocalPort()).commit();
        TCPClientService service = Robolectric.setupService(TCPClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCPClientService.class),
                service.onBind(null));
        SelbenixWifiSDK sdk = SelbenixWifiSDK.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        APPDeviceInfoEntity device = new APPDeviceInfoEntity();
        device.setDatebaseId("7");
        sdk.setCurrentDevice(device);
        CrashApplication.sSelbenixWifiSDK = sdk;
        try {
            Activity activity = Robolectric.buildActivity(WD3_ChargeActivity.class).setup().get();
            activity.findViewById(R.id.rb_other).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_input)).setText("8");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.btn_confirm).performClick();
            // No WeChat app here: the order is fetched, then WeChat cannot be asked.
            waitFor(() -> activity.getString(R.string.selui_wx_unavailable).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(asked.get(0), asked.get(0).matches("/IWechatObj/wsd05\\?func=order&did=7&mngid=.*&money=800&language=.*"));

            WXBiz.getInstance(activity).appPayFromWX(activity, "https://cloud.example/IWechatObj/wsd05?money=0&");
            waitFor(() -> activity.getString(R.string.kr_wd3_order_pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            CrashApplication.sSelbenixWifiSDK = null;
            service.onDestroy();
            cloud.close();
        }
    }

    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
