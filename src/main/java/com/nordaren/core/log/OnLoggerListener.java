/*
 * Receives each formatted SDK log line after logcat gets it.
 */
package com.nordaren.core.log;

public interface OnLoggerListener {
    void onLog(String line);
}
