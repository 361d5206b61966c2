package com.selbenix.cloud.biz.wechatbiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selbenix.sdk.control.SelbenixWifiSDK;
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
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
                body = q.contains("money=500&")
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

    /* Recharge: the order comes from the pay server setting; a refused order says payment failed. */
    @Test
    public void orderComesFromThePayServer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXBiz.getInstance(activity).appPayFromWX(activity, "https://cloud.example/IWechatObj/wsd05?func=order&did=7&money=500&language=en");
        waitFor(() -> activity.getString(R.string.selui_wx_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("/IWechatObj/wsd05?func=order&did=7&money=500&language=en", asked.get(0));

        WXBiz.getInstance(activity).appPayFromWX(activity, "https://cloud.example/IWechatObj/wsd05?func=order&did=7&money=0&language=en");
        waitFor(() -> activity.getString(R.string.kr_wd3_order_pay_failed).equals(ShadowToast.getTextOfLatestToast()));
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
