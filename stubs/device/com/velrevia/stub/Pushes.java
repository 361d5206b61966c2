/*
 * Stands in for the push service's side of the phone: a push through the push SDK's channel (the broadcast its
 * receiver gets), a tap on a notification the phone shows, a vendor channel's notification that opens the app's
 * popup screen, and the screen coming on.
 */
package com.velrevia.stub;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.alibaba.sdk.android.push.AgooMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public final class Pushes {

    private static int next;

    private Pushes() {
    }

    /*
     * push TYPE EXT-JSON [TITLE [| CONTENT]]: a push (1 notification, 2 message) with those extras.
     * tap-notification [TEXT]: taps the newest notification that shows TEXT. popup EXT-JSON [TITLE [| CONTENT]]: a
     * vendor channel's notification opens the popup screen. screen-on: the user wakes the phone.
     */
    public static boolean event(String verb, String arg, Context context) {
        try {
            switch (verb) {
                case "push": {
                    String[] a = arg.trim().split("\\s+", 2);
                    String id = "push" + (++next);
                    context.sendBroadcast(new Intent(AgooMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
                            .putExtra("id", id).putExtra("body", body(a.length > 1 ? a[1] : "").put("type", Integer.parseInt(a[0])).toString()));
                    System.out.println("stand-in: push " + id + " sent");
                    return true;
                }
                case "tap-notification":
                    tap(context, arg.trim());
                    return true;
                case "popup":
                    context.startActivity(new Intent().setClassName(context, "com.selbenix.cloud.push.AliPushPopupActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("body", body(arg).toString()));
                    return true;
                case "screen-on":
                    context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
                    return true;
                default:
                    return false;
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /* "{ext…} title | content" as the push body: title, content and ext (the extras as JSON text). */
    private static JSONObject body(String arg) throws JSONException {
        int end = arg.lastIndexOf('}') + 1;
        String[] text = arg.substring(end).trim().split("\\s*\\|\\s*", 2);
        return new JSONObject().put("title", text[0]).put("content", text.length > 1 ? text[1] : "")
                .put("ext", new JSONObject(end == 0 ? "{}" : arg.substring(0, end)).toString());
    }

    private static void tap(Context context, String text) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] shown = nm.getActiveNotifications();
        for (int i = shown.length - 1; i >= 0; i--) {
            Notification n = shown[i].getNotification();
            String title = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
            String body = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (title.contains(text) || body.contains(text)) {
                System.out.println("stand-in: tapped the notification \"" + title + ": " + body + "\"");
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    nm.cancel(shown[i].getTag(), shown[i].getId());
                }
                try {
                    n.contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no notification shows " + text);
    }
}
