/*
 * Wraps a single time zone index for a camera, set through the constructor or the setter; the
 * value is stored as an index, and no range is checked here.
 */
package com.nordaren.core.model;

/**
 * A camera's time zone index.
 */
public class XmTimezone implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int zoneType;

    public XmTimezone() {
    }

    public XmTimezone(int zoneType) {
        this.zoneType = zoneType;
    }

    public int getZoneType() {
        return zoneType;
    }

    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }

    @Override
    public String toString() {
        return "XmTimezone{" + "zoneType=" + zoneType + "}";
    }
}
