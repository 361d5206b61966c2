/*
 * Serializable result of binding a LAN camera: its uuid string, the camera id and an int state
 * code. They are null or zero until set.
 */
package com.nordaren.core.model;

/**
 * Result of binding a camera found on the LAN.
 */
public class XmLanBindInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String uuid;
    private int cameraId;
    /**
     * An int code returned unchanged; nothing here maps it to success or failure.
     */
    private int state;

    public XmLanBindInfo() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "XmLanBindInfo{" + "uuid=" + uuid + ", " + "cameraId=" + cameraId + ", " + "state=" + state + "}";
    }
}
