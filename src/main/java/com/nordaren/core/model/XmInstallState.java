/*
 * Serializable wrapper of one int, mAngle. The no-argument constructor leaves it 0, and the other
 * constructor sets it.
 */
package com.nordaren.core.model;

/**
 * How a camera is mounted (its picture rotation).
 */
public class XmInstallState implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int mAngle;

    public XmInstallState() {
    }

    public XmInstallState(int mAngle) {
        this.mAngle = mAngle;
    }

    public int getmAngle() {
        return mAngle;
    }

    public void setmAngle(int mAngle) {
        this.mAngle = mAngle;
    }

    @Override
    public String toString() {
        return "XmInstallState{" + "mAngle=" + mAngle + "}";
    }
}
