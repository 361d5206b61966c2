/*
 * Wraps android.util.Log so that messages are written only while SelbenixWifiSDK.DEBUG is true,
 * with each tag prefixed by "sdklog_" so all SDK output can be filtered by that prefix.
 */
package com.selbenix.sdk.util.ui;

import android.util.Log;

import com.selbenix.sdk.control.SelbenixWifiSDK;

public class LogUtils {

    /**
     * The caller still builds the message string when DEBUG is false; only the Log call is
     * skipped.
     */
    public static void i(String tag, String message) {
        if (SelbenixWifiSDK.DEBUG) {
            Log.i("sdklog_" + tag, message);
        }
    }
    
    public static void e(String tag, String message) {
    	if (SelbenixWifiSDK.DEBUG) {
            Log.e("sdklog_" + tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (SelbenixWifiSDK.DEBUG) {
            Log.w("sdklog_" + tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (SelbenixWifiSDK.DEBUG) {
            Log.d("sdklog_" + tag, message);
        }
    }
}
