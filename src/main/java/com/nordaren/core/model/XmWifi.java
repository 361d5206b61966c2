/*
 * Reports a camera's current Wi-Fi network name, firmware version, local IP, MAC address and
 * wifiDb, with getters and setters. The local IP is kept as one int rather than a dotted string,
 * so display code has to split it into four bytes; the byte order is set by whatever fills it in,
 * not by this class.
 */
package com.nordaren.core.model;

/**
 * Wi-Fi state and firmware version a camera reports.
 */
public class XmWifi implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String currentssid;
    private String version;
    private int localIp;
    private String mac;
    private int wifiDb;

    public XmWifi() {
    }

    public String getCurrentssid() {
        return currentssid;
    }

    public void setCurrentssid(String currentssid) {
        this.currentssid = currentssid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getLocalIp() {
        return localIp;
    }

    public void setLocalIp(int localIp) {
        this.localIp = localIp;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getWifiDb() {
        return wifiDb;
    }

    public void setWifiDb(int wifiDb) {
        this.wifiDb = wifiDb;
    }

    @Override
    public String toString() {
        return "XmWifi{" + "currentssid=" + currentssid + ", " + "version=" + version + ", " + "localIp=" + localIp + ", " + "mac=" + mac + ", " + "wifiDb=" + wifiDb + "}";
    }
}
