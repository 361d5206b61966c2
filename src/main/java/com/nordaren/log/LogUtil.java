package com.nordaren.log;

import com.nordaren.common.log.LogPrinter;

/**
 * Logs which task runs on which thread.
 */
public class LogUtil {

    private static final String TAG = "XmSdk";

    public static void log(String msg) {
        LogPrinter.debug(TAG, msg);
    }

    public static void d(String msg) {
        log(msg);
    }

    public static void logThread(String msg) {
        LogPrinter.debug(TAG, msg + " " + LogPrinter.threadInfo());
    }

    /**
     * Names the current worker thread after the task it runs, so thread dumps show it.
     */
    public static void markThread(String name) {
        Thread.currentThread().setName(name);
        logThread(name);
    }
}
