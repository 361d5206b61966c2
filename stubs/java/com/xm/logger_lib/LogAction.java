// Stands in for com.xm.logger_lib (the camera SDK's process logger, not served by any registry).
package com.xm.logger_lib;

public enum LogAction {
    Init, Login, AddDev, Playback, Realplay
}
