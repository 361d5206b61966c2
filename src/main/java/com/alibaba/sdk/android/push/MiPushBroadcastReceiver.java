/*
 * Connects the MiPush SDK's receiver callbacks to the push library. onCommandResult, in the main
 * process only, takes the first command argument as the vendor registration id and reports it
 * through a new NotifManager tagged "MI_TOKEN". onReceiveMessage passes the message content as
 * UTF-8 bytes into a freshly initialised AgooFactory with the source "xiaomi".
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;
import com.alibaba.sdk.android.push.common.util.AppInfoUtil;
import com.taobao.accs.base.TaoBaseService;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.android.agoo.control.AgooFactory;
import org.android.agoo.control.NotifManager;
import org.android.agoo.message.MessageService;

public class MiPushBroadcastReceiver extends PushMessageReceiver {
    public static final String TAG = "MPS:MiPushRegister";
    static AmsLogger logger = AmsLogger.getLogger(TAG);

    private AgooFactory agooFactory;

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // Only the main process reports the token; the callback in any other process returns here.
        if (!AppInfoUtil.isMainProcess(context)) {
            return;
        }
        logger.d("onCommandResult message: " + message.toString());
        List<String> arguments = message.getCommandArguments();
        // A null or empty argument list gives null, which the isEmpty check below skips, so
        // nothing is reported.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        logger.d("onCommandResult regid:" + cmdArg1);
        if (!TextUtils.isEmpty(cmdArg1)) {
            // 通过 NotifManager 上报厂商 regid
            NotifManager notifManager = new NotifManager();
            // A new NotifManager is made and initialised with the application context on every
            // non-empty result before the token is reported.
            notifManager.init(context.getApplicationContext());
            notifManager.reportThirdPushToken(cmdArg1, "MI_TOKEN");
            logger.i("[AMS]XiaoMi register success. regid=" + cmdArg1);
        }
    }

    /**
     * 接收服务器推送的透传消息后调用
     * context：上下文
     * message：服务器推送的消息
     */
    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        // 获取消息内容
        try {
            String msg = message.getContent();
            logger.i("[AMS]onReceiveMessage,msg=" + msg);
            // Each message replaces the field with a new factory, initialised with null
            // NotifManager and MessageService.
            agooFactory = new AgooFactory();
            agooFactory.init(context, (NotifManager) null, (MessageService) null);
            agooFactory.msgRecevie(msg.getBytes("UTF-8"), "xiaomi", (TaoBaseService.ExtraInfo) null);
        } catch (Throwable e) {
            // Any failure, including null content or a failed conversion, is only logged.
            logger.e("onReceiveMsg error:" + e);
        }
    }
}
