package com.nordaren.core.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's identity towards the camera servers, read from the manifest meta-data of the
 * application node: XM_OS_TYPE_ID_KEY (an XmAppType value) and XM_OS_TYPE_PREFIX_KEY (the prefix
 * added to account names).
 */
public class XmAppConstants {

    public static final String KEY_TYPE_ID = "XM_OS_TYPE_ID_KEY";
    public static final String KEY_PREFIX = "XM_OS_TYPE_PREFIX_KEY";

    /**
     * Platform of the client in the login request: Android.
     */
    public static final int PLATFORM_TYPE = 1;

    public static Context appContext;
    public static int appTypeId = 0;
    public static String appPrefix = "";

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        Bundle md = metaData(context);
        if (md != null) {
            appTypeId = md.getInt(KEY_TYPE_ID, 0);
            Object prefix = md.get(KEY_PREFIX);
            appPrefix = prefix == null ? "" : String.valueOf(prefix);
        }
    }

    /**
     * Both keys must be present, and the type id must be positive.
     */
    public static boolean isMetaDataValid(Context context) {
        Bundle md = metaData(context);
        return md != null && md.getInt(KEY_TYPE_ID, 0) > 0 && md.get(KEY_PREFIX) != null;
    }
}
