/* Starts and stops the stand-ins for the devices and servers the app reaches, for the start and the tests. */
package com.velrevia.stub;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.selbenix.cloud.config.NetFunc;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.stub.cloud.CloudStandIn;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.selbenix.zxing.activity.CaptureActivity;
import com.velrevia.stub.xm.XmCloud;

public final class StandIns {

    private static CloudStandIn cloud;

    private StandIns() {
    }

    public static void start(Application app) {
        N66Cameras.start();
        XmCloud.start();
        Pairing.start(app);
        cloud = startCloud(Integer.getInteger("cloud.tcp.port", CloudStandIn.TCP_PORT),
                Integer.getInteger("cloud.http.port", 80));
        // the address a user types on the server screen
        SettingManager.getInstance(app).setServerParam("127.0.0.1", String.valueOf(cloud.tcpPort()));
        System.out.println("stand-in: alarm cloud on 127.0.0.1, TCP " + cloud.tcpPort() + ", HTTP " + cloud.httpPort()
                + "; user 13800138000 password 123456, second user 13900139000 password 654321");
    }

    private static CloudStandIn startCloud(int tcpPort, int httpPort) {
        try {
            return new CloudStandIn(tcpPort, httpPort, StringUtils::encryptPwd, NetFunc.CLEAR_ARMING.getRequestFunc(),
                    NetFunc.GET_ARM_STATE.getRequestFunc());
        } catch (IOException e) {
            if (tcpPort == 0 && httpPort == 0) {
                throw new IllegalStateException("cloud stand-in: " + e, e);
            }
            System.out.println("stand-in: ports " + tcpPort + "/" + httpPort + " taken (" + e + "), free ones instead");
            return startCloud(0, 0);
        }
    }

    public static void stop() {
        N66Cameras.stop();
        XmCloud.stop();
        Pairing.stop();
        if (cloud != null) {
            cloud.stop();
            cloud = null;
        }
    }

    /* The running cloud stand-in, or null. */
    public static CloudStandIn cloud() {
        return cloud;
    }

    /*
     * A host event the start delivers (push, WeChat's answer, a scanned code, a device event); false if unknown.
     * device-event DEVICE KIND [VALUE]: a change a device reports to the cloud (see CloudStandIn.deviceEvent).
     * sms-code VIEW: the user types the code of the last SMS or mail into a view. mail-link: the user opens the
     * link of the last mail.
     */
    public static boolean event(String verb, String arg, Activity top) {
        if ("scan".equals(verb) && top instanceof CaptureActivity) {
            ((CaptureActivity) top).handleDecode(arg);
            return true;
        }
        if (Pairing.event(verb, arg)) {
            return true;
        }
        if (XmCloud.event(verb, arg) || N66Cameras.event(verb, arg)) {
            return true;
        }
        if (cloud == null) {
            return false;
        }
        switch (verb) {
            case "device-event":
                System.out.println("stand-in: " + cloud.deviceEvent(arg));
                return true;
            case "sms-code": {
                Matcher m = lastMessage("\\b(\\d{6})\\b");
                TextView v = top.findViewById(top.getResources().getIdentifier(arg.trim(), "id", top.getPackageName()));
                v.setText(m.group(1));
                return true;
            }
            case "mail-link":
                try {
                    URL link = new URL(lastMessage("(http://\\S+)").group(1));
                    System.out.println("stand-in: mail link answers "
                            + new String(link.openStream().readAllBytes(), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            default:
                return false;
        }
    }

    private static Matcher lastMessage(String regex) {
        List<String[]> out = cloud.outbox();
        for (int i = out.size() - 1; i >= 0; i--) {
            Matcher m = Pattern.compile(regex).matcher(out.get(i)[1]);
            if (m.find()) {
                return m;
            }
        }
        throw new IllegalStateException("no such SMS or mail sent");
    }
}
