/* Stands in for WeChat's sign-in service on 127.0.0.1 (/sns/oauth2/access_token): a code the WeChat app handed out
 * (issue) is traded once for an access token, refresh token and open id; any other code is refused as WeChat
 * refuses it (errcode 40029). The app reaches it through WXBiz's setting selbenix.wx.api. */
package com.velrevia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WeChatSignIn {

    private final HttpServer server;
    /* code -> the open id of the WeChat user who approved */
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    public WeChatSignIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/sns/oauth2/access_token", this::token);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /* The WeChat app hands the code to the app after the user approved. */
    public void issue(String code) {
        codes.put(code, "o" + UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
    }

    private void token(HttpExchange x) throws IOException {
        String query = x.getRequestURI().getRawQuery();
        String code = null, grant = null;
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int eq = kv.indexOf('=');
            String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
            if (kv.startsWith("code=")) {
                code = v;
            } else if (kv.startsWith("grant_type=")) {
                grant = v;
            }
        }
        String openid = code == null ? null : codes.remove(code);
        JSONObject body = new JSONObject();
        try {
            if (openid == null || !"authorization_code".equals(grant)) {
                body.put("errcode", 40029).put("errmsg", "invalid code");
            } else {
                body.put("access_token", "AT" + UUID.randomUUID().toString().replace("-", ""))
                        .put("expires_in", 7200)
                        .put("refresh_token", "RT" + UUID.randomUUID().toString().replace("-", ""))
                        .put("openid", openid)
                        .put("scope", "snsapi_userinfo");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        System.out.println("wechat sign-in: code " + code + " -> " + body);
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(200, b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }
}
