package com.nordaren.core.model;

/**
 * App families of the camera SDK, by the id in the manifest meta-data.
 */
public enum XmAppType {
    SHOWMO(1), SHOWMO_COMPAT(2), IPC360(3), IPC360_COMPAT(4), BoYun(5);

    public final int value;

    XmAppType(int value) {
        this.value = value;
    }
}
