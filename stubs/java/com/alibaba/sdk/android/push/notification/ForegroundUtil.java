/* Stands in for the Aliyun push SDK's ForegroundUtil: is this app's process in the foreground. */
package com.alibaba.sdk.android.push.notification;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ForegroundUtil {

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (context.getPackageName().equals(info.processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
