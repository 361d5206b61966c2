/*
 * Serializable holder of three strings: the firmware version, the newest version offered, and a
 * url. All are null until set, and toString prints all three.
 */
package com.nordaren.core.model;

/**
 * A device's firmware version and the newest offered.
 */
public class XmDeviceVersion implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String version;
    private String newVersion;
    private String url;

    public XmDeviceVersion() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "XmDeviceVersion{" + "version=" + version + ", " + "newVersion=" + newVersion + ", " + "url=" + url + "}";
    }
}
