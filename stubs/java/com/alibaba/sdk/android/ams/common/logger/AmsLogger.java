/* Stands in for the Aliyun push SDK's logger (com.alibaba.sdk.android.ams.common.logger.AmsLogger):
 * writes to android.util.Log, up to the level CloudPushService.setLogLevel sets (-1 turns it off). */
package com.alibaba.sdk.android.ams.common.logger;

import android.util.Log;

public class AmsLogger {
    public static final int LOG_OFF = -1;
    public static final int LOG_ERROR = 0;
    public static final int LOG_INFO = 1;
    public static final int LOG_DEBUG = 2;

    private static volatile int level = LOG_DEBUG;

    private final String tag;

    private AmsLogger(String tag) {
        this.tag = tag;
    }

    public static AmsLogger getLogger(String tag) {
        return new AmsLogger(tag);
    }

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    public void d(String msg) {
        if (level >= LOG_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public void i(String msg) {
        if (level >= LOG_INFO) {
            Log.i(tag, msg);
        }
    }

    /** An info line meant for the usage report; the extra, when given, is appended. */
    public void i(String msg, Object extra, int count) {
        i(extra == null ? msg : msg + " " + extra);
    }

    public void e(String msg) {
        if (level >= LOG_ERROR) {
            Log.e(tag, msg);
        }
    }

    public void e(String msg, Throwable t) {
        if (level >= LOG_ERROR) {
            Log.e(tag, msg, t);
        }
    }
}
