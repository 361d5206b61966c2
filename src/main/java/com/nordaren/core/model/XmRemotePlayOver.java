/*
 * Signals that playback of a TF-card recording has ended. It names the camera and the playback by
 * id, so a listener can match it to the session it started; both ids are plain ints with getters
 * and setters.
 */
package com.nordaren.core.model;

/**
 * End of a TF-card playback.
 */
public class XmRemotePlayOver implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int cameraId;
    private int playId;

    public XmRemotePlayOver() {
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getPlayId() {
        return playId;
    }

    public void setPlayId(int playId) {
        this.playId = playId;
    }

    @Override
    public String toString() {
        return "XmRemotePlayOver{" + "cameraId=" + cameraId + ", " + "playId=" + playId + "}";
    }
}
