/*
 * Serializable width and height carried with the event, both zero until set.
 */
package com.nordaren.core.model;

/**
 * A decoder buffer overflow event.
 */
public class XmFFmegErrCb implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Width times height gives the pixel count, e.g. 1920 by 1080 is 2073600 pixels.
     */
    private int width;
    private int height;

    public XmFFmegErrCb() {
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "XmFFmegErrCb{" + "width=" + width + ", " + "height=" + height + "}";
    }
}
