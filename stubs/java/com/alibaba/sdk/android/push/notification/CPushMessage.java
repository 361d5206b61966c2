/* Stands in for the Aliyun push SDK's CPushMessage, a custom (non-notification) push message. */
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
    String messageId;
    String appId;
    String title;
    String content;

    public String getMessageId() {
        return messageId;
    }

    public String getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
