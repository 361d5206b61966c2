package com.selbenix.model.espressif.listener;

import java.util.List;

/**
 * Result of an ESP-Touch run; null or empty when no device answered.
 */
public interface ESPListener {

    void didReceiveResult(List<IEsptouchResult> results);
}
