package com.selbenix.model.espressif.listener;

/**
 * Replies of a device in AP mode to the AT+WIFI command.
 */
public interface ESPAPListener {

    /** The device took the command ("+WIFI:OK"). */
    void sendWifiOk(String result);

    /** The device reports joining the network ("+WIFILINK:OK,mac" or "+WIFILINK:FAIL"). */
    void linkWifiOk(String result);

    void sendWifiTimeOut();
}
