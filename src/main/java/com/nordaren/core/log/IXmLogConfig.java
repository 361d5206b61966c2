package com.nordaren.core.log;

/**
 * Lets the app receive the SDK's log lines.
 */
public interface IXmLogConfig {
    void registerOnLogListener(OnLoggerListener listener);

    void unregisterOnLogListener(OnLoggerListener listener);
}
