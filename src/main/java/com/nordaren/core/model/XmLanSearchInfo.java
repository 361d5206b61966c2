/*
 * Serializable parameters of a LAN camera search: an IP string, a port and a timeout.
 */
package com.nordaren.core.model;

/**
 * Where and how long to search cameras on the LAN.
 */
public class XmLanSearchInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String ip;
    /**
     * Port as an int, not checked against the range 0 to 65535.
     */
    private int port;
    /**
     * Stored as an int exactly as given, 0 until set; nothing here rejects 0 or negative values.
     */
    private int timeoutMs;

    public XmLanSearchInfo() {
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    @Override
    public String toString() {
        return "XmLanSearchInfo{" + "ip=" + ip + ", " + "port=" + port + ", " + "timeoutMs=" + timeoutMs + "}";
    }
}
