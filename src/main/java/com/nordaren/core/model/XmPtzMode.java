package com.nordaren.core.model;

/**
 * How a 360 degree panorama is taken: a full turn or a half turn.
 */
public enum XmPtzMode {
    Full(0), Half(1);

    public final int value;

    XmPtzMode(int value) {
        this.value = value;
    }
}
