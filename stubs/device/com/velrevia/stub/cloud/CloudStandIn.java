/* Stands in for the vendor cloud of the alarm devices (TCP commands and pushes, HTTP register/reset and WeChat
 * pay orders) and for the devices bound to it, on 127.0.0.1. Port 0 picks a free port. */
package com.velrevia.stub.cloud;

import com.velrevia.stub.cloud.CloudStore.Account;
import com.velrevia.stub.cloud.CloudStore.Device;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.function.UnaryOperator;

public final class CloudStandIn {

    /* The port the app's code names for the cloud. */
    public static final int TCP_PORT = 2017;

    public final CloudStore store = new CloudStore();
    private final CloudFuncs funcs;
    private final CloudTcp tcp;
    private final CloudHttp http;

    /*
     * encryptPwd is the app's password form for a login; clearArming and getArmState are the request funcs the app
     * names for clearing a WSD05 alarm and reading its state.
     */
    public CloudStandIn(int tcpPort, int httpPort, UnaryOperator<String> encryptPwd, String clearArming,
            String getArmState) throws IOException {
        store.seed(encryptPwd);
        funcs = new CloudFuncs(store, clearArming, getArmState);
        tcp = new CloudTcp(tcpPort, funcs);
        funcs.tcp = tcp;
        try {
            http = new CloudHttp(httpPort, store, encryptPwd);
        } catch (IOException e) {
            tcp.stop();
            throw e;
        }
    }

    public int tcpPort() {
        return tcp.port();
    }

    public int httpPort() {
        return http.port();
    }

    /* The app connections open now. */
    public int connections() {
        return tcp.sessions.size();
    }

    /* Answers each request ms later, as over a real network (a screen that asks in onCreate hears only after onResume). */
    public void latency(int ms) {
        tcp.latency = ms;
    }

    public void stop() {
        tcp.stop();
        http.stop();
    }

    /* A silent cloud takes the app's requests and answers them only when it answers again, as when the network to
     * it is lost for a while. */
    public void silent(boolean on) {
        List<Object[]> late = new java.util.ArrayList<>();
        synchronized (funcs.held) {
            funcs.silent = on;
            if (!on) {
                late.addAll(funcs.held);
                funcs.held.clear();
            }
        }
        System.out.println("cloud: " + (on ? "silent" : "answers again"));
        for (Object[] r : late) {
            funcs.handle((CloudTcp.Session) r[0], (String) r[1], (JSONObject) r[2]);
        }
    }

    /* The SMS and mails sent, oldest first: {to, text}. */
    public List<String[]> outbox() {
        return http.outbox;
    }

    /* The requests received but heartbeats, oldest first: {func, JSON body}. */
    public List<String[]> received() {
        return funcs.received;
    }

    /*
     * A device that got a user's managerid over its access point (WSD05 AP mode) reaches the cloud and binds itself
     * to that user; false when the user is unknown or another user owns the device.
     */
    public boolean deviceBinds(String devtype, String imei, String managerid) {
        synchronized (store) {
            Account a = store.accountById(managerid);
            Device d = store.device(imei);
            if (a == null || d != null && d.owner != null && !d.owner.equals(managerid)) {
                return false;
            }
            if (d == null) {
                d = store.addDevice(devtype, imei, devtype, null);
            }
            d.owner = managerid;
            d.users.add(managerid);
            funcs.report(d, "998", "e", 0, 0, "", null);
            return true;
        }
    }

    /*
     * A change on a device, as the device reports it: "DEVICE KIND [VALUE]", DEVICE an id, IMEI/MAC, name or type
     * (WD3, KR-N65 …); KIND alarm [gas level], clear, arm, disarm, stay, door-open, door-close, offline, online,
     * battery N, fault, socket N on|off. Returns a message for the start.
     */
    public String deviceEvent(String arg) {
        String[] w = arg.trim().split("\\s+");
        synchronized (store) {
            Device d = w.length < 2 ? null : find(w[0]);
            if (d == null) {
                return "no device " + (w.length > 0 ? w[0] : "");
            }
            String value = w.length > 2 ? w[2] : "";
            switch (w[1]) {
                case "alarm":
                    funcs.alarm(d, value.isEmpty() ? 1 : Integer.parseInt(value));
                    break;
                case "clear":
                    CloudStore.put(d.info, "armstate", "");
                    funcs.report(d, d.devtype.equals("KR-NGD33") ? "151" : "111", "r", 0, 0, "", null);
                    break;
                case "arm":
                case "disarm":
                case "stay":
                    funcs.arm(d, w[1].equals("arm") ? 0 : w[1].equals("disarm") ? 1 : 2, null);
                    break;
                case "door-open":
                case "door-close": {
                    int state = d.info.optInt("state");
                    CloudStore.put(d.info, "state", w[1].equals("door-open") ? state | 8 : state & ~8);
                    funcs.report(d, "006", w[1].equals("door-open") ? "e" : "r", 0, 0, "", null);
                    break;
                }
                case "offline":
                case "online":
                    d.mstate = w[1];
                    funcs.report(d, w[1].equals("online") ? "998" : "997", "e", 0, 0, "", null);
                    break;
                case "battery":
                    CloudStore.put(d.info, "battery", Integer.parseInt(value));
                    funcs.report(d, "00F", "e", 0, Integer.parseInt(value), "", null);
                    break;
                case "fault":
                    CloudStore.put(d.info, "armstate", "fault");
                    funcs.report(d, "342", "e", 0, 0, "", null);
                    break;
                case "socket": {
                    int n = Integer.parseInt(value);
                    boolean on = w.length > 3 && w[3].equals("on");
                    int bits = d.page.optInt("switchstatus");
                    if (n == 5) {
                        CloudStore.put(d.page, "linkswitchonoff", on ? 1 : 0);
                    } else {
                        CloudStore.put(d.page, "switchstatus", on ? bits | 1 << (n - 1) : bits & ~(1 << (n - 1)));
                    }
                    funcs.report(d, "00" + n, on ? "r" : "e", 0, 24 + n, "", null);
                    break;
                }
                default:
                    return "unknown device event " + w[1];
            }
            return d.devtype + " " + d.imei + ": " + w[1] + " reported";
        }
    }

    private Device find(String key) {
        Device d = store.device(key);
        if (d != null) {
            return d;
        }
        for (Device x : store.devices.values()) {
            if (x.name.equalsIgnoreCase(key) || x.devtype.equalsIgnoreCase(key) || x.devtype.equalsIgnoreCase("KR-" + key)) {
                return x;
            }
        }
        return null;
    }

    /* The seeded user with one device of each kind, and a second user to share with. */
    public Account demo() {
        return store.account("13800138000");
    }
}
