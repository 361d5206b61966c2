package com.nordaren.core.log;

/**
 * The SDK's logger. "{}" in the format takes the next argument, as in slf4j.
 */
public interface IXmLogger {
    void log(String format, Object... args);
}
