/*
 * Gathers facts about the host app from the package manager and the activity manager: version,
 * label, package name and process name. getPrefsSuffix builds on getProcessName to give each
 * process of the app its own preference name. Each lookup falls back to "" or to the package name
 * rather than throwing.
 */
package com.nordaren.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

/**
 * Facts about the app that hosts the SDK.
 */
public class AppInfo {

    /**
     * Any failure of the lookup, such as an unknown package, gives "". A missing versionName is
     * returned as null.
     */
    public static String getAppVersion(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context ctx) {
        ApplicationInfo info = ctx.getApplicationInfo();
        // A missing application info or label gives "".
        CharSequence label = info == null ? null : ctx.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    /**
     * Scans the running app processes for the one whose pid matches this process.
     */
    public static String getProcessName(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity manager or process list, or no matching pid, falls back to the
        // package name, which is also the main process name.
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.pid == pid) {
                    return p.processName;
                }
            }
        }
        return ctx.getPackageName();
    }

    /**
     * "" in the main process, "_" and the process suffix in others, so each process keeps its
     * own preference file.
     */
    public static String getPrefsSuffix(Context ctx) {
        String name = getProcessName(ctx);
        // "com.app:push" has its colon at index 7 and gives "_push", while "com.app" has no colon
        // and gives "".
        int i = name == null ? -1 : name.indexOf(':');
        return i < 0 ? "" : "_" + name.substring(i + 1);
    }
}
