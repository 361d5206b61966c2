/*
 * Carries a rename as a camera id and its new name, with getters and setters. The name is stored
 * as given, so this class does not reject a null or empty name.
 */
package com.nordaren.core.model;

/**
 * A device rename event.
 */
public class XmRenameDev implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int cameraId;
    private String newName;

    public XmRenameDev() {
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    @Override
    public String toString() {
        return "XmRenameDev{" + "cameraId=" + cameraId + ", " + "newName=" + newName + "}";
    }
}
