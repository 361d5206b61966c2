/*
 * Serializable flag holder; open starts false and prints through toString as
 * XmCloudState{open=false}.
 */
package com.nordaren.core.model;

/**
 * Whether cloud recording is on.
 */
public class XmCloudState implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private boolean open;

    @Override
    public String toString() {
        return "XmCloudState{" + "open=" + open + "}";
    }
}
