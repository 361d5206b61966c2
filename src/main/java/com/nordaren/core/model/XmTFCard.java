/*
 * Describes one TF-card partition by its number, a status code, and total and remaining space,
 * with getters and setters. Used space is the difference; for example, 29800 total and 12300
 * remaining gives 17500 MB in use. Nothing here keeps remainSpace at or below totalSpace.
 */
package com.nordaren.core.model;

/**
 * One partition of a camera's TF card; spaces in MB.
 */
public class XmTFCard implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int partNum;
    private int status;
    private int totalSpace;
    private int remainSpace;

    public XmTFCard() {
    }

    public int getPartNum() {
        return partNum;
    }

    public void setPartNum(int partNum) {
        this.partNum = partNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(int totalSpace) {
        this.totalSpace = totalSpace;
    }

    public int getRemainSpace() {
        return remainSpace;
    }

    public void setRemainSpace(int remainSpace) {
        this.remainSpace = remainSpace;
    }

    @Override
    public String toString() {
        return "XmTFCard{" + "partNum=" + partNum + ", " + "status=" + status + ", " + "totalSpace=" + totalSpace + ", " + "remainSpace=" + remainSpace + "}";
    }
}
