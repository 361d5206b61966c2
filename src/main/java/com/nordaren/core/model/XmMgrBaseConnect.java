/*
 * Bundles a server address, port and type code into one serializable value with getters and
 * setters. Nothing checks the address or the port range, so a null ip or a port outside 0 to 65535
 * passes through unchanged.
 */
package com.nordaren.core.model;

/**
 * The manager server link to set.
 */
public class XmMgrBaseConnect implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String ip;
    private int port;
    private int type;

    public XmMgrBaseConnect() {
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "XmMgrBaseConnect{" + "ip=" + ip + ", " + "port=" + port + ", " + "type=" + type + "}";
    }
}
