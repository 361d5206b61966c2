/* Starts and stops the stand-ins for the devices and servers the app reaches, for the start and the tests. */
package com.velrevia.stub;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import com.selbenix.cloud.biz.wechatbiz.WXBiz;
import com.selbenix.cloud.config.NetFunc;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.SettingManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velrevia.stub.cloud.CloudStandIn;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.selbenix.zxing.activity.CaptureActivity;
import com.velrevia.stub.xm.XmCloud;

public final class StandIns {

    private static CloudStandIn cloud;
    private static WeChatSignIn wechat;

    private StandIns() {
    }

    public static void start(Application app) {
        N66Cameras.start();
        XmCloud.start();
        Pairing.start(app);
        cloud = startCloud(Integer.getInteger("cloud.tcp.port", CloudStandIn.TCP_PORT),
                Integer.getInteger("cloud.http.port", 80));
        try {
            wechat = new WeChatSignIn();
            WXBiz.API_URL = wechat.url();
        } catch (IOException e) {
            throw new IllegalStateException("wechat sign-in stand-in: " + e, e);
        }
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
        if (wechat != null) {
            wechat.stop();
            wechat = null;
        }
    }

    /* The running cloud stand-in, or null. */
    public static CloudStandIn cloud() {
        return cloud;
    }

    /*
     * A host event the start delivers (push, WeChat's answer, a scanned code, a device event); false if unknown.
     * device-event DEVICE KIND [VALUE]: a change a device reports to the cloud (see CloudStandIn.deviceEvent).
     * sms-code VIEW: the user types the code of the last SMS or mail into a view. mail-link [PASSWORD]: the user opens
     * the link of the last mail (and types a new password on its page). wechat CODE|cancel|denied: the WeChat app
     * answers the app's sign-in request (CODE: the user approved, WeChat hands out that code). cloud-silent on|off:
     * the cloud stops or resumes answering. cloud-latency MS: the cloud answers each request MS later, as over a
     * real network.
     */
    public static boolean event(String verb, String arg, Activity top) {
        if ("scan".equals(verb) && top instanceof CaptureActivity) {
            ((CaptureActivity) top).handleDecode(arg);
            return true;
        }
        if ("wechat".equals(verb)) {
            wechatAnswers(top, arg.trim());
            return true;
        }
        if ("cloud-silent".equals(verb) && cloud != null) {
            cloud.silent("on".equals(arg.trim()));
            return true;
        }
        if (Pairing.event(verb, arg)) {
            return true;
        }
        if (XmCloud.event(verb, arg) || N66Cameras.event(verb, arg)) {
            return true;
        }
        if (top != null && Pushes.event(verb, arg, top.getApplicationContext())) {
            return true;
        }
        if (cloud == null) {
            return false;
        }
        switch (verb) {
            case "cloud-latency":
                cloud.latency(Integer.parseInt(arg.trim()));
                return true;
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
                    URL link = new URL(lastMessage("(http://\\S+)").group(1)
                            + (arg.trim().isEmpty() ? "" : "&pwd=" + URLEncoder.encode(arg.trim(), "UTF-8")));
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

    /* As the WeChat app answers a sign-in request: a message to the app's <package>.wxapi.WXEntryActivity. */
    private static void wechatAnswers(Activity top, String answer) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = "cancel".equals(answer) ? BaseResp.ErrCode.ERR_USER_CANCEL
                : "denied".equals(answer) ? BaseResp.ErrCode.ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_OK;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            resp.code = answer;
            wechat.issue(answer);
        }
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = top.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = b;
        System.out.println("wechat: the WeChat app answers " + answer);
        MMessageActV2.send(top, args);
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
