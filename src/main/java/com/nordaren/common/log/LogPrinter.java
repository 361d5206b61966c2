/*
 * Thin wrappers around android.util.Log with one static switch that silences debug, info and
 * verbose output, plus helpers that describe the calling code and the current thread for log
 * lines.
 */
package com.nordaren.common.log;

import android.util.Log;

/**
 * Debug printing of the SDK through android.util.Log.
 */
public class LogPrinter {

    /**
     * Global and unsynchronized; error output through e ignores it.
     */
    public static boolean enabled = true;

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into "null".
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void print(String tag, String msg) {
        info(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (enabled) Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Class, method and line of the code that called the method which calls this.
     */
    public static String callerInfo() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // A stack shorter than five frames gives "".
        if (trace.length < 5) return "";
        // A fixed frame index, so calling callerInfo through one more wrapper method shifts the
        // reported frame by one level.
        StackTraceElement e = trace[4];
        return e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
    }

    public static String threadInfo() {
        Thread t = Thread.currentThread();
        return "thread:" + t.getName() + " id:" + t.getId();
    }
}
