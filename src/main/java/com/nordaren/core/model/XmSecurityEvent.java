/*
 * Carries a stream security event as an event type and a security version, both ints with getters
 * and setters. A handler branches on mEventType using the codes in the class comment; the class
 * itself neither checks nor limits either value.
 */
package com.nordaren.core.model;

/**
 * A stream security event: 1 default password needed, 2 owner password, 3/4 ask the user.
 */
public class XmSecurityEvent implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int mEventType;
    private int mSecurityVersion;

    public XmSecurityEvent() {
    }

    public int getmEventType() {
        return mEventType;
    }

    public void setmEventType(int mEventType) {
        this.mEventType = mEventType;
    }

    public int getmSecurityVersion() {
        return mSecurityVersion;
    }

    public void setmSecurityVersion(int mSecurityVersion) {
        this.mSecurityVersion = mSecurityVersion;
    }

    @Override
    public String toString() {
        return "XmSecurityEvent{" + "mEventType=" + mEventType + ", " + "mSecurityVersion=" + mSecurityVersion + "}";
    }
}
