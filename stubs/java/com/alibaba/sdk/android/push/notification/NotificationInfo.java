/* Stands in for the Aliyun push SDK's NotificationInfo, a notification push as parsed from its body. */
package com.alibaba.sdk.android.push.notification;

import java.util.Map;

public class NotificationInfo {
    String messageId;
    String title;
    String body;
    Map<String, String> extras;
    int notifyId;
    int openType;
    String openActivity;
    String openUrl;
    boolean notifyInForeground;

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public String getOpenActivity() {
        return openActivity;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public boolean isNotifyInForeground() {
        return notifyInForeground;
    }
}
