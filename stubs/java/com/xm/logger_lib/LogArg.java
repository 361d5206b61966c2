// Stands in for com.xm.logger_lib (the camera SDK's process logger, not served by any registry).
package com.xm.logger_lib;

public class LogArg {
    public final String key;
    public final String value;

    public LogArg(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
