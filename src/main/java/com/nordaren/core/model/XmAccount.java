/*
 * Serializable, cloneable holder of one account: name, password, user type, user id and mMgrIp,
 * plus demo and local flags that start false. The five-argument constructor fills everything
 * except the flags. Afterwards only the name, demo and local have setters.
 */
package com.nordaren.core.model;

import java.io.Serializable;

/**
 * The logged-in account of the camera SDK.
 */
public class XmAccount implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String mUsername;
    private String mPsw;
    private int mUserType;
    private long mUserId;
    private long mMgrIp;
    private boolean demo;
    private boolean local;

    public XmAccount() {
    }

    public XmAccount(String username, String psw, int userType, long userId, long mgrIp) {
        this.mUsername = username;
        this.mPsw = psw;
        this.mUserType = userType;
        this.mUserId = userId;
        this.mMgrIp = mgrIp;
    }

    public String getmUsername() {
        return mUsername;
    }

    public void setmUsername(String username) {
        this.mUsername = username;
    }

    public String getmPsw() {
        return mPsw;
    }

    public int getmUserType() {
        return mUserType;
    }

    public long getmUserId() {
        return mUserId;
    }

    public long getmMgrIp() {
        return mMgrIp;
    }

    public boolean isDemo() {
        return demo;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * Copies through Object.clone, field by field. The String fields are shared, but Strings are
     * immutable, so changing the copy through its setters never touches this object. The catch
     * cannot fire, because the class implements Cloneable.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Prints the name, user id and both flags, and leaves out the password, user type and
        // mMgrIp.
        return "XmAccount{user=" + mUsername + ", userId=" + mUserId + ", demo=" + demo + ", local=" + local + "}";
    }
}
