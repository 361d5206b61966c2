// Stands in for com.xm.logger_lib (the camera SDK's process logger, not served by any registry):
// it writes each step of a process as one log line.
package com.xm.logger_lib;

import android.util.Log;

public class XmLogger {

    public static void logProcessing(LogAction action, LogArg... args) {
        StringBuilder sb = new StringBuilder(String.valueOf(action));
        if (args != null) {
            for (LogArg a : args) {
                sb.append(' ').append(a);
            }
        }
        Log.i("XmProcess", sb.toString());
    }
}
