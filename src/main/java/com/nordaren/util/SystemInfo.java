package com.nordaren.util;

import android.os.Build;

public class SystemInfo {

    /**
     * Device and system facts that go with a native crash report.
     */
    public static String getCrashInfo() {
        return "brand:" + Build.BRAND + " model:" + Build.MODEL + " sdk:" + Build.VERSION.SDK_INT
                + " abi:" + (Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "")
                + " time:" + System.currentTimeMillis();
    }
}
