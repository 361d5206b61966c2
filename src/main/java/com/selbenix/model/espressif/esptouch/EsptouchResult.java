/*
 * Holds the outcome of one provisioning attempt: a success flag, the device BSSID and its address,
 * all fixed at construction. The only mutable part is a cancelled flag kept in an AtomicBoolean,
 * so a change made through setCancelled on one thread is visible to readers on others.
 */
package com.selbenix.model.espressif.esptouch;

import com.selbenix.model.espressif.listener.IEsptouchResult;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

public class EsptouchResult implements IEsptouchResult {

    private final boolean success;

    private final String bssid;

    private final InetAddress inetAddress;

    /**
     * The AtomicBoolean's own toString prints its current value, so toString shows true or false.
     */
    private AtomicBoolean cancelled;

    public EsptouchResult(boolean success, String bssid, InetAddress inetAddress) {
        this.success = success;
        this.bssid = bssid;
        this.inetAddress = inetAddress;
        this.cancelled = new AtomicBoolean(false);
    }

    @Override
    public boolean isSuc() {
        return success;
    }

    @Override
    public String getBssid() {
        return bssid;
    }

    @Override
    public boolean isCancelled() {
        return cancelled.get();
    }

    public void setCancelled(boolean cancel) {
        this.cancelled.set(cancel);
    }

    @Override
    public InetAddress getInetAddress() {
        return this.inetAddress;
    }

    @Override
    public String toString() {
        return "EsptouchResult{" +
                "mIsSuc=" + success +
                ", mBssid='" + bssid + '\'' +
                ", mInetAddress=" + inetAddress +
                ", mIsCancelled=" + cancelled +
                '}';
    }
}
