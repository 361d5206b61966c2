/* Stands in for the vendor cloud's HTTP side on 127.0.0.1: registering and resetting a password by phone (an SMS
 * verify code) or e-mail (a mailed link with the code), answered as {"result":{"code","msg"}}, and the WeChat pay
 * order of a recharge. The SMS and mails go to the outbox and are printed. */
package com.velrevia.stub.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velrevia.stub.cloud.CloudStore.Account;
import com.velrevia.stub.cloud.CloudStore.Device;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

final class CloudHttp {

    private final HttpServer server;
    private final CloudStore store;
    private final UnaryOperator<String> encryptPwd;
    private final Random random = new Random();
    /* phone or mail -> the code sent last */
    private final Map<String, String> codes = new HashMap<>();
    /* {to, text} of each SMS and mail sent */
    final List<String[]> outbox = new CopyOnWriteArrayList<>();

    CloudHttp(int port, CloudStore store, UnaryOperator<String> encryptPwd) throws IOException {
        this.store = store;
        this.encryptPwd = encryptPwd;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/ChargeSys/registerserv", x -> answer(x, account(query(x), true)));
        server.createContext("/ChargeSys/resetpwd", x -> answer(x, account(query(x), false)));
        server.createContext("/IWechatObj/", x -> answer(x, order(query(x))));
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange x) {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                String k = eq < 0 ? kv : kv.substring(0, eq);
                q.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void answer(HttpExchange x, JSONObject body) throws IOException {
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(200, b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }

    private static JSONObject result(int code, String msg) {
        return CloudStore.obj("result", CloudStore.obj("code", code, "msg", msg));
    }

    private void send(String to, String text) {
        outbox.add(new String[]{to, text});
        System.out.println("cloud " + (to.contains("@") ? "mail" : "SMS") + " to " + to + ": " + text);
    }

    private String newCode(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to.toLowerCase(), code);
        return code;
    }

    private boolean codeOk(String to, String code) {
        return code != null && code.equals(codes.get(to.toLowerCase()));
    }

    /* 0 done, 1 account exists, 2 wrong verify code, 101 no such account */
    private JSONObject account(Map<String, String> q, boolean register) {
        synchronized (store) {
            String func = q.getOrDefault("func", "");
            String to = q.containsKey("mail") ? q.get("mail") : q.getOrDefault("phone", "");
            Account a = store.account(to);
            boolean exists = a != null && a.active;
            if (to.isEmpty()) {
                return result(5, "no phone or mail");
            }
            switch (func) {
                case "phone_verify":
                    if (register == exists) {
                        return register ? result(1, "account exists") : result(101, "account does not exist");
                    }
                    send(to, "Your verify code is " + newCode(to));
                    return result(0, "verify code sent");
                case "phone_reg":
                case "phone_reset":
                    if (register == exists) {
                        return register ? result(1, "account exists") : result(101, "account does not exist");
                    }
                    if (!codeOk(to, q.get("verify"))) {
                        return result(2, "wrong verify code");
                    }
                    codes.remove(to.toLowerCase());
                    if (register) {
                        store.addAccount(to, encryptPwd.apply(q.getOrDefault("pwd", "")));
                    } else {
                        a.pwd = encryptPwd.apply(q.getOrDefault("pwd", ""));
                    }
                    return result(0, register ? "registered" : "password reset");
                case "email_verify": {
                    if (register == exists) {
                        return register ? result(1, "account exists") : result(101, "account does not exist");
                    }
                    if (register && a == null) {
                        a = store.addAccount(to, encryptPwd.apply(q.getOrDefault("pwd", "")));
                        a.active = false;
                    } else if (register) {
                        a.pwd = encryptPwd.apply(q.getOrDefault("pwd", ""));
                    } else {
                        a.pendingPwd = encryptPwd.apply(q.getOrDefault("pwd", ""));
                    }
                    String link = String.format("http://127.0.0.1:%d/ChargeSys/%s?func=%s&mail=%s&verify=%s", port(),
                            register ? "registerserv" : "resetpwd", register ? "email_active" : "email_reset",
                            URLEncoder.encode(to, StandardCharsets.UTF_8), newCode(to));
                    send(to, (register ? "Activate your account: " : "Confirm the new password: ") + link);
                    return result(0, "mail sent");
                }
                case "email_active":
                case "email_reset":
                    if (a == null || (!register && a.pendingPwd == null)) {
                        return result(101, "account does not exist");
                    }
                    if (!codeOk(to, q.get("verify"))) {
                        return result(2, "wrong verify code");
                    }
                    codes.remove(to.toLowerCase());
                    if (register) {
                        a.active = true;
                    } else {
                        // the link's page may take the new password (the reset screen sends none)
                        a.pwd = q.containsKey("pwd") ? encryptPwd.apply(q.get("pwd")) : a.pendingPwd;
                        a.pendingPwd = null;
                    }
                    return result(0, register ? "account active" : "password reset");
                default:
                    return result(5, "unknown func");
            }
        }
    }

    /* A WeChat pay order for a recharge; it stays unpaid. */
    private JSONObject order(Map<String, String> q) {
        synchronized (store) {
            Device d = store.device(q.get("did"));
            Account a = store.accountById(q.get("mngid"));
            int fen;
            try {
                fen = Integer.parseInt(q.getOrDefault("money", ""));
            } catch (NumberFormatException e) {
                fen = 0;
            }
            if (!"order".equals(q.get("func")) || d == null || a == null || !d.users.contains(a.managerid) || fen <= 0) {
                return CloudStore.obj("code", 1, "msg", "order refused");
            }
            String id = store.addOrder(d, a.managerid, fen);
            String nonce = Long.toHexString(random.nextLong());
            return CloudStore.obj("code", 0, "msg", "ok", "orderid", id, "appid", "wx0000000000000000", "partnerid",
                    "1900000000", "prepayid", "wx" + id, "package", "Sign=WXPay", "noncestr", nonce, "timestamp",
                    String.valueOf(System.currentTimeMillis() / 1000), "sign", Integer.toHexString((id + nonce).hashCode()));
        }
    }
}
