/*
 * create returns one SdkLogger behind two interfaces, so a listener registered through config
 * receives the lines logged through logger. Each log call formats the text and writes it to logcat
 * under the tag XmSdk. It then passes the same string to each listener in registration order. Each
 * create call builds a separate logger with its own listener list.
 */
package com.nordaren.core.log;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Makes the SDK logger: each line goes to logcat and to the registered listeners.
 */
public class LogFactory {

    public static class LogPair {
        public IXmLogger logger;
        public IXmLogConfig config;
    }

    public static LogPair create() {
        SdkLogger l = new SdkLogger();
        LogPair pair = new LogPair();
        pair.logger = l;
        pair.config = l;
        return pair;
    }

    /**
     * "a:{} b:{}" with (1, 2) gives "a:1 b:2"; extra arguments are dropped, missing ones leave "{}".
     */
    public static String format(String format, Object... args) {
        if (format == null) return "null";
        if (args == null || args.length == 0) return format;
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int arg = 0;
        int at;
        // The loop stops when either the arguments or the placeholders run out: "x={} y={}" with
        // (5) gives "x=5 y={}". A null argument prints as "null".
        while (arg < args.length && (at = format.indexOf("{}", from)) >= 0) {
            sb.append(format, from, at).append(args[arg++]);
            from = at + 2;
        }
        sb.append(format.substring(from));
        return sb.toString();
    }

    static class SdkLogger implements IXmLogger, IXmLogConfig {
        /**
         * Copy-on-write, so a listener can register or unregister inside onLog without breaking
         * the loop in log, which walks a snapshot of the list.
         */
        private final CopyOnWriteArrayList<OnLoggerListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void log(String format, Object... args) {
            String line = format(format, args);
            Log.d("XmSdk", line);
            for (OnLoggerListener l : listeners) {
                l.onLog(line);
            }
        }

        @Override
        public void registerOnLogListener(OnLoggerListener listener) {
            if (listener != null && !listeners.contains(listener)) listeners.add(listener);
        }

        @Override
        public void unregisterOnLogListener(OnLoggerListener listener) {
            listeners.remove(listener);
        }
    }
}
