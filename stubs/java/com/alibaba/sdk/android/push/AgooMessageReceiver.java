/* Stands in for the Aliyun push SDK's AgooMessageReceiver, the base of the app's message receiver.
 * A push is a broadcast to the app's package with action ACTION_RECEIVE and the extras "id" and
 * "body" (JSON: "type" 1 notification or 2 message, "title", "content", "ext" with the extras, and
 * optionally "notifyId", "openType" (1 app, 2 activity, 3 url, 4 no action), "openActivity",
 * "openUrl", "notifyInForeground" (default true)); it goes to onHandleCall. The notification it
 * shows sends ACTION_OPENED when tapped and ACTION_REMOVED when swiped away. */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;
import com.alibaba.sdk.android.ams.common.util.StringUtil;

public abstract class AgooMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";
    public static final int OPEN_APP = 1, OPEN_ACTIVITY = 2, OPEN_URL = 3, NO_ACTION = 4;

    private static final AmsLogger logger = AmsLogger.getLogger("MPS:AgooMessageReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_OPENED.equals(action)) {
            String title = intent.getStringExtra("title");
            String summary = intent.getStringExtra("summary");
            String extras = intent.getStringExtra("extraMap");
            int openType = intent.getIntExtra("openType", OPEN_APP);
            if (openType == NO_ACTION) {
                onNotificationClickedWithNoAction(context, title, summary, extras);
                return;
            }
            onNotificationOpened(context, title, summary, extras);
            open(context, openType, intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
        } else if (ACTION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra("messageId"));
        } else {
            onHandleCall(context, intent);
        }
    }

    private void open(Context context, int openType, String activity, String url) {
        Intent target = null;
        if (openType == OPEN_ACTIVITY && !StringUtil.isEmpty(activity)) {
            target = new Intent().setComponent(new ComponentName(context.getPackageName(), activity));
        } else if (openType == OPEN_URL && !StringUtil.isEmpty(url)) {
            target = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if (target == null) {
            return;
        }
        try {
            context.startActivity(target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (RuntimeException e) {
            logger.e("cannot open " + target, e);
        }
    }

    public abstract void onHandleCall(Context context, Intent intent);

    protected abstract void onConnectionStatusChanged(boolean isConnected);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extras);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extras);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
