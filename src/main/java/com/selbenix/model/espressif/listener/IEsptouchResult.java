package com.selbenix.model.espressif.listener;

import java.net.InetAddress;

/**
 * One device that answered an ESP-Touch run.
 */
public interface IEsptouchResult {

    boolean isSuc();

    /** The device's MAC as 12 hex digits. */
    String getBssid();

    boolean isCancelled();

    InetAddress getInetAddress();
}
