/*
 * Holds the object-tracking switch as one integer state with a getter and setter; a new instance
 * reads 0, and no value is rejected.
 */
package com.nordaren.core.model;

/**
 * Whether a camera follows moving objects.
 */
public class XmTrackState implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int state;

    public XmTrackState() {
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "XmTrackState{" + "state=" + state + "}";
    }
}
