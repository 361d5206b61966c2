package com.selbenix.model.espressif.listener;

import java.util.List;

/**
 * Answers of the LAN discovery broadcast.
 */
public interface EspLanDeviceListener {

    /** The text of a "+WIFILINK:OK" reply, or the last text received. */
    void onReceiveESPLinkOK(String response);

    /** One "name,flag,ip,mac" line per device. */
    void onReceiveESPLanDevices(List<String> devices);
}
