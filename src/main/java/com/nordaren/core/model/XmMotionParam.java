/*
 * Holds motion detection settings as two integers with getters and setters. enable is an int
 * rather than a boolean, the class sets no range for either field, and a fresh instance reads 0
 * for both.
 */
package com.nordaren.core.model;

/**
 * Motion detection parameters.
 */
public class XmMotionParam implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int sensitivity;
    private int enable;

    public XmMotionParam() {
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        return "XmMotionParam{" + "sensitivity=" + sensitivity + ", " + "enable=" + enable + "}";
    }
}
