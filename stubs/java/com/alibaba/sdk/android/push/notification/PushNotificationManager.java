/* Stands in for the Aliyun push SDK's PushNotificationManager: parses a push body (see
 * AgooMessageReceiver) and shows a notification as a system notification whose tap and removal come
 * back to the app's receiver. */
package com.alibaba.sdk.android.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.alibaba.sdk.android.push.AgooMessageReceiver;
import com.alibaba.sdk.android.push.common.util.JSONUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationManager {
    private static final String CHANNEL_ID = "ams_push";
    private static final Set<Integer> shown = new HashSet<Integer>();

    /** Null when the body has no title or its "ext" is not JSON. */
    public static NotificationInfo parseNotification(Context context, Map<String, String> map, String appKey, String messageId) {
        String title = map.get("title");
        if (StringUtil.isEmpty(title)) {
            return null;
        }
        NotificationInfo info = new NotificationInfo();
        info.messageId = messageId;
        info.title = title;
        info.body = map.get("content");
        try {
            String ext = map.get("ext");
            info.extras = StringUtil.isEmpty(ext) ? new HashMap<String, String>() : JSONUtils.toMap(new JSONObject(ext));
            info.notifyId = StringUtil.isEmpty(map.get("notifyId")) ? messageId.hashCode() : Integer.parseInt(map.get("notifyId"));
            info.openType = StringUtil.isEmpty(map.get("openType")) ? AgooMessageReceiver.OPEN_APP : Integer.parseInt(map.get("openType"));
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
        info.openActivity = map.get("openActivity");
        info.openUrl = map.get("openUrl");
        info.notifyInForeground = !"false".equals(map.get("notifyInForeground"));
        return info;
    }

    /** Null when the body has no content. */
    public static CPushMessage parseMessage(Map<String, String> map, String appKey, String messageId) {
        if (map.get("content") == null) {
            return null;
        }
        CPushMessage message = new CPushMessage();
        message.messageId = messageId;
        message.appId = appKey;
        message.title = map.get("title");
        message.content = map.get("content");
        return message;
    }

    public void showNotification(Context context, NotificationInfo info) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, channel(nm));
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        Intent opened = event(context, AgooMessageReceiver.ACTION_OPENED, info)
                .putExtra("title", info.title)
                .putExtra("summary", info.body)
                .putExtra("extraMap", new JSONObject(info.extras).toString())
                .putExtra("openType", info.openType)
                .putExtra("openActivity", info.openActivity)
                .putExtra("openUrl", info.openUrl);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(info.title)
                .setContentText(info.body)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, info.notifyId, opened, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, info.notifyId,
                        event(context, AgooMessageReceiver.ACTION_REMOVED, info), flags));
        nm.notify(info.notifyId, builder.build());
        synchronized (shown) {
            shown.add(info.notifyId);
        }
    }

    public static void clearNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (shown) {
            for (int id : shown) {
                nm.cancel(id);
            }
            shown.clear();
        }
    }

    private static Intent event(Context context, String action, NotificationInfo info) {
        return new Intent(action).setPackage(context.getPackageName()).putExtra("messageId", info.messageId);
    }

    /** The app's own channel when it made one, else a channel for pushes. */
    private static String channel(NotificationManager nm) {
        List<NotificationChannel> channels = nm.getNotificationChannels();
        if (channels != null && !channels.isEmpty()) {
            return channels.get(0).getId();
        }
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_HIGH));
        return CHANNEL_ID;
    }
}
