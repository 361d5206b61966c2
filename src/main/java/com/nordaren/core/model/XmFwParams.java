/*
 * Serializable firmware parameters: a model string, a version string and an int of flags, read and
 * written one at a time.
 */
package com.nordaren.core.model;

/**
 * Firmware parameters of a camera.
 */
public class XmFwParams implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String model;
    private String version;
    /**
     * Kept as one int and returned unchanged; it is 0 until set.
     */
    private int flags;

    public XmFwParams() {
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public String toString() {
        return "XmFwParams{" + "model=" + model + ", " + "version=" + version + ", " + "flags=" + flags + "}";
    }
}
