/*
 * Names one account a device is shared with by username and numeric user id, with getters and
 * setters. The two are independent fields, so nothing here keeps them consistent with each other.
 */
package com.nordaren.core.model;

/**
 * An account a device is shared with.
 */
public class XmSharedUserInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String username;
    private int userid;

    public XmSharedUserInfo() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        return "XmSharedUserInfo{" + "username=" + username + ", " + "userid=" + userid + "}";
    }
}
