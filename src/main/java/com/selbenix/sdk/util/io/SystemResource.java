/*
 * Decides whether an activity is in front by comparing its class name with the top activity of the
 * most recent running task.
 */
package com.selbenix.sdk.util.io;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class SystemResource {

    /**
     * True when the activity is the top one of the foreground task.
     */
    public static boolean isTopActivity(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            // Without task information, window focus is the remaining sign that the activity is in
            // front.
            return activity.hasWindowFocus();
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return activity.hasWindowFocus();
        }
        ComponentName top = tasks.get(0).topActivity;
        return activity.getClass().getName().equals(top.getClassName());
    }
}
