/*
 * Serializable guard setting with three ints: state, position and time. Each is zero until set and
 * returned unchanged.
 */
package com.nordaren.core.model;

/**
 * A camera's PTZ guard position setting.
 */
public class XmIpcGuardInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int state;
    private int position;
    private int time;

    public XmIpcGuardInfo() {
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Prints all three, e.g. XmIpcGuardInfo{state=1, position=2, time=30}.
        return "XmIpcGuardInfo{" + "state=" + state + ", " + "position=" + position + ", " + "time=" + time + "}";
    }
}
