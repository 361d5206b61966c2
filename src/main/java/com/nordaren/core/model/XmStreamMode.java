package com.nordaren.core.model;

/**
 * Live stream quality: high definition, fluent, or chosen from the measured rate.
 */
public enum XmStreamMode {
    ModeHd(0), ModeFluency(1), ModeAdapter(2);

    public final int value;

    XmStreamMode(int value) {
        this.value = value;
    }
}
