/*
 * Serializable record of a cloud storage order: start and end times as int seconds, and a cloud
 * provider id.
 */
package com.nordaren.core.model;

/**
 * A cloud storage order; provider 0 means none. Times in seconds.
 */
public class XmCloudeOrderInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Int seconds: convert to long before multiplying by 1000 for milliseconds, because 3000000 *
     * 1000 already overflows an int.
     */
    private int order_start_time;
    private int order_end_time;
    /**
     * Starts at 0, so an order that nobody filled in reads as having no provider.
     */
    private int cloud_provider_id;

    public XmCloudeOrderInfo() {
    }

    public int getOrder_start_time() {
        return order_start_time;
    }

    public void setOrder_start_time(int order_start_time) {
        this.order_start_time = order_start_time;
    }

    public int getOrder_end_time() {
        return order_end_time;
    }

    public void setOrder_end_time(int order_end_time) {
        this.order_end_time = order_end_time;
    }

    public int getCloud_provider_id() {
        return cloud_provider_id;
    }

    public void setCloud_provider_id(int cloud_provider_id) {
        this.cloud_provider_id = cloud_provider_id;
    }

    @Override
    public String toString() {
        return "XmCloudeOrderInfo{" + "order_start_time=" + order_start_time + ", " + "order_end_time=" + order_end_time + ", " + "cloud_provider_id=" + cloud_provider_id + "}";
    }
}
