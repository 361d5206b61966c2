/*
 * Wraps a single network kind code in a serializable object, set through the one-argument
 * constructor or the setter; the no-argument form leaves it at 0.
 */
package com.nordaren.core.model;

/**
 * The kind of network the phone reaches the servers through.
 */
public class XmNetTypeInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int netType;

    public XmNetTypeInfo() {
    }

    public XmNetTypeInfo(int netType) {
        this.netType = netType;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    @Override
    public String toString() {
        return "XmNetTypeInfo{" + "netType=" + netType + "}";
    }
}
