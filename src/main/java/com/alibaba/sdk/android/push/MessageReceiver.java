/*
 * Turns an incoming push intent into either a displayed notification or a custom message callback.
 * onHandleCall checks the intent's id and JSON body and reads the numeric type. It drops the
 * message inside the do-not-disturb window. For type 1 it parses a NotificationInfo and either
 * shows it through the shared PushNotificationManager or, when the app is in the foreground, calls
 * onNotificationReceivedInApp. For type 2 it parses a CPushMessage and calls onMessage. Both paths
 * report arrival through reportPushArrive before any callback, and the protected hooks are empty
 * so a subclass overrides only those it needs.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;
import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxService;
import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxServiceFactory;
import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.alibaba.sdk.android.push.report.PushReporter;
import com.alibaba.sdk.android.push.common.util.JSONUtils;
import com.alibaba.sdk.android.push.impl.DoNotDisturbManager;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.alibaba.sdk.android.push.notification.NotificationInfo;
import com.alibaba.sdk.android.push.notification.PushNotificationManager;
import com.alibaba.sdk.android.push.notification.ForegroundUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息接受者
 */
public class MessageReceiver extends AgooMessageReceiver {

    public static final String TAG = "MPS:MessageReceiver";

    static AmsLogger logger = AmsLogger.getLogger(TAG);

    /**
     * One manager per receiver instance; the type 1 branch reaches it as MessageReceiver.this
     * because a local variable of the same name shadows it there.
     */
    private PushNotificationManager messageNotification = new PushNotificationManager();

    @Override
    public void onHandleCall(Context context, Intent intent) {
        // The outer catch of Throwable keeps any failure, including one thrown from a subclass
        // hook, inside this method; it only logs.
        try {
            logger.d("handle message");
            //获取服务器发送过来的消息id
            String messageId = intent.getStringExtra("id");
            logger.d("messageId:" + messageId);
            // 如果是空的直接返回
            if (StringUtil.isEmpty(messageId)) {
                logger.e("Null messageId!");
                return;
            }

            String body = intent.getStringExtra("body");
            String taskId = intent.getStringExtra("task_id");
            String extData = intent.getStringExtra("extData");
            logger.i("[AMS]msg receive:" + body);
            // 如果消息内容是空的也直接返回
            if (StringUtil.isEmpty(body)) {
                logger.e("json body is Empty!");
                return;
            }
            // Stays null when the body is not valid JSON, and execution goes on; the type lookup
            // below then throws on the null map, and its Throwable catch logs and returns.
            Map<String, String> messageMap = null;
            try {
                messageMap = JSONUtils.toMap(new JSONObject(body));
            } catch (JSONException e) {
                logger.e("Parse json error:", e);
            }

            int msgType = 0;

            try {
                // A missing "type" key hands parseInt a null, and a value like "abc" is not
                // numeric; both throw and end handling here, while a body such as {"type":"1"}
                // yields 1.
                msgType = Integer.parseInt(messageMap.get("type"));
            } catch (Throwable e) {
                logger.e("Wrong message Type Define!", e);
                return;
            }

            // 勿扰模式时间窗口内，消息不处理直接忽略
            if (DoNotDisturbManager.getInstance().isInDoNotDisturbTime()) {
                logger.d("[AMS]Push received in DoNotDisturb time window, ignored.");
                return;
            }

            // 能走到这里就说明消息推送时并不处于静默时间内
            messageMap.put("task_id", taskId);
            // task_id and extData come from the intent, not the body, and replace any same-named
            // keys the body carried, so both parsers below see them.
            messageMap.put("extData", extData);

            SecurityBoxService securityBox = SecurityBoxServiceFactory.getSecurityBoxService();

            // Only 1 (notification) and 2 (custom message) are handled; any other number is logged
            // and dropped.
            switch (msgType) {
                case 1:    // 通知
                    try {
                        String appKey = securityBox.getAppKey();
                        // A null result means the body could not form a notification; nothing is
                        // reported or shown, only an error is logged.
                        NotificationInfo messageNotification = PushNotificationManager.parseNotification(context, messageMap, appKey, messageId);
                        if (null != messageNotification) {
                            if (securityBox != null) {
                                // Arrival is reported before display or any hook, using the id
                                // taken from the parsed notification.
                                reportPushArrive(context, securityBox.getMpsDeviceId(), messageNotification.getMessageId(), msgType);
                            }
                            // 如果当前应用在前台，可以不需要弹出通知
                            if (!messageNotification.isNotifyInForeground() && ForegroundUtil.isAppInForeground(context)) {
                                // Reached when the notification does not ask to show in the
                                // foreground and the app is in the foreground; no system
                                // notification is built, and the hook receives title, body,
                                // extras, notify id and open targets instead.
                                String notifTitle = messageNotification.getTitle();
                                String notifBody = messageNotification.getBody();
                                logger.i("do not build notification when app in foreground");
                                onNotificationReceivedInApp(context, notifTitle, notifBody, messageNotification.getExtras(), messageNotification.getNotifyId(), messageNotification.getOpenActivity(), messageNotification.getOpenUrl());
                            } else {
                                // Otherwise the notification is posted first and onNotification is
                                // called after showNotification returns.
                                MessageReceiver.this.messageNotification.showNotification(context, messageNotification);
                                onNotification(context, messageNotification.getTitle(), messageNotification.getBody(), messageNotification.getExtras());
                            }
                        } else {
                            // 如果消息体错误，直接忽略
                            logger.e("Notify title is null or server push data Error appId =  " + appKey);
                        }
                    } catch (RuntimeException e) {
                        // Only RuntimeException is caught here; any other throwable falls through
                        // to the outer handler.
                        logger.e("Notify message error:", e);
                    }
                    break;
                case 2:    // 消息
                    // Read outside the inner try, so a failure getting the app key goes to the
                    // outer catch, not the one below.
                    String appKey = securityBox.getAppKey();
                    try {
                        CPushMessage pushMessage = PushNotificationManager.parseMessage(messageMap, appKey, messageId);
                        if (null != pushMessage) {
                            if (securityBox != null) {
                                reportPushArrive(context, securityBox.getMpsDeviceId(), pushMessage.getMessageId(), msgType);
                            }

                            // 上报UT
                            try {
                                // This inner try keeps a failure in the info log from skipping the
                                // onMessage call that follows.
                                String deviceId = securityBox.getMpsDeviceId();
                                logger.i("messageId=" + pushMessage.getMessageId() + ";appId=" + pushMessage.getAppId() + ";deviceId=" + deviceId + ";messageType=msg", null, 1);
                            } catch (Throwable e) {
                                logger.e("ut log error", e);
                            }
                            // Runs only when parseMessage returned non-null; a null result drops
                            // the message without a log.
                            onMessage(context, pushMessage);
                        }
                    } catch (Throwable e) {
                        // Unlike the notification branch, this catches every Throwable, so errors
                        // thrown from onMessage are logged here.
                        logger.e("Custom message parse error:", e);
                    }
                    break;
                default:
                    logger.e("Wrong message Type Define!");
            }

        } catch (Throwable e) {
            logger.e("onHandleCallException", e);
        }
    }

    /**
     * 当手机处于前台时，收到通知回调本函数
     *
     * @param context      应用程序上下文
     * @param title        通知标题
     * @param body         通知内容
     * @param extras       通知的extra字段，K-V均为String
     * @param notifyId     通知ID
     * @param openActivity 该Notification需要打开的Activity
     * @param openUrl      该Notification需要打开的URL
     */
    protected void onNotificationReceivedInApp(Context context, String title, String body, Map<String, String> extras, int notifyId, String openActivity, String openUrl) {

    }

    /**
     * 收到通知回调本函数
     *
     * @param context 应用程序上下文
     * @param title   通知标题
     * @param body    通知内容
     * @param extras  通知的extra字段，K-V均为String
     */
    protected void onNotification(Context context, String title, String body, Map<String, String> extras) {

    }

    /**
     * 发送push到达信息
     */
    private void reportPushArrive(Context context, String deviceId, String msgId, int msgType) {
        // When getInstance returns null, arrival goes unreported and handling continues normally.
        PushReporter config = PushReporter.getInstance(context);
        if (null != config) {
            config.reportPushArrive(deviceId, msgId, msgType);
        }
    }

    /**
     * 收到自定义消息回调
     *
     * @param context 应用程序上下文
     * @param message 自定义CPP消息
     */
    protected void onMessage(Context context, CPushMessage message) {
    }

    /**
     * These overrides of the AgooMessageReceiver hooks do nothing; a subclass overrides them to
     * react to connection changes and to notification clicks, opens and removals.
     */
    @Override
    protected void onConnectionStatusChanged(boolean isConnected) {
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extras) {
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extras) {
    }

    @Override
    protected void onNotificationRemoved(Context context, String extras) {
    }

}
