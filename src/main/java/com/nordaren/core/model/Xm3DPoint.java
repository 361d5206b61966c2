/*
 * Mutable, serializable holder of three ints, x, y and z. They are all zero after the no-argument
 * constructor and change only through their setters. toString prints them, e.g. Xm3DPoint{x=10,
 * y=-5, z=1}.
 */
package com.nordaren.core.model;

/**
 * A pan/tilt/zoom position.
 */
public class Xm3DPoint implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int x;
    private int y;
    private int z;

    public Xm3DPoint() {
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    @Override
    public String toString() {
        return "Xm3DPoint{" + "x=" + x + ", " + "y=" + y + ", " + "z=" + z + "}";
    }
}
