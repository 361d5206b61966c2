package com.selbenix.model.espressif.esptouch.task;

import java.net.InetAddress;

/**
 * Turns the Wi-Fi credentials into ESP-Touch packets. The data rides in the packet lengths: the
 * bytes of each packet carry nothing.
 */
public interface TouchGenerator {

    /**
     * Encodes ssid, router bssid (6 bytes), password and the phone's address; with ssidHidden the
     * SSID bytes are sent as well as their checksum.
     */
    void generate(byte[] ssid, byte[] bssid, byte[] password, InetAddress phoneAddress, boolean ssidHidden);

    /** The guide code packets, sent first so the device finds the channel. */
    byte[][] getGuideCodes();

    /** The datum code packets, three per encoded byte. */
    byte[][] getDatumCodes();
}
