/*
 * Finds a scanned access point's security type from its capabilities text and looks for a saved
 * configuration with the same quoted SSID and type. It then either re-enables that configuration
 * or adds a new one. Each connect path ends in enableNetwork with other networks disabled, then
 * reconnect, and reports true only if every step succeeded.
 */
package com.selbenix.model.realteck.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joins the phone to a scanned access point, through a saved configuration or a new one.
 */
public class WifiHelper {

    /**
     * A shared instance, because getSecurity is an instance method.
     */
    public static final Security security = new Security();

    public static class Security {
        public static final String OPEN = "OPEN";
        public static final String WEP = "WEP";
        public static final String PSK = "PSK";
        public static final String EAP = "EAP";

        public String getSecurity(ScanResult result) {
            String cap = result.capabilities == null ? "" : result.capabilities;
            // Checked in this order, so a capabilities text naming both WEP and PSK counts as WEP.
            // For example, "[WPA2-PSK-CCMP][ESS]" gives PSK, "[WPA2-EAP-CCMP]" gives EAP and
            // "[ESS]" gives OPEN.
            if (cap.contains(WEP)) {
                return WEP;
            }
            if (cap.contains(PSK)) {
                return PSK;
            }
            if (cap.contains(EAP)) {
                return EAP;
            }
            return OPEN;
        }
    }

    /**
     * The saved configuration for the access point's SSID, or null.
     */
    public static WifiConfiguration getWifiConfiguration(WifiManager wm, ScanResult result, String security) {
        List<WifiConfiguration> configured = wm.getConfiguredNetworks();
        if (configured == null) {
            return null;
        }
        // Saved configurations hold the SSID in double quotes, so the scanned name is quoted
        // before comparing.
        String quoted = "\"" + result.SSID + "\"";
        for (WifiConfiguration config : configured) {
            if (quoted.equals(config.SSID) && security.equals(securityOf(config))) {
                return config;
            }
        }
        return null;
    }

    public static boolean connectConfiguredNetwork(Context context, WifiManager wm, WifiConfiguration config,
                                                   String password, int retries) {
        // Only a non-empty password on a PSK configuration replaces the saved key; other types
        // keep what is stored.
        if (password != null && password.length() > 0 && PSK.equals(securityOf(config))) {
            config.preSharedKey = "\"" + password + "\"";
            wm.updateNetwork(config);
        }
        // Short-circuits: a negative networkId returns false without enabling anything.
        return config.networkId >= 0 && wm.enableNetwork(config.networkId, true) && wm.reconnect();
    }

    public static boolean reconnectConfiguredNetwork(Context context, WifiManager wm, WifiConfiguration config,
                                                     String password, int retries) {
        // Drops the current link first so the saved network is joined afresh.
        wm.disconnect();
        return connectConfiguredNetwork(context, wm, config, password, retries);
    }

    public static boolean connectOpenNetwork(Context context, WifiManager wm, ScanResult result, String password,
                                             int maxOpenNetworks) {
        if (!Security.OPEN.equals(security.getSecurity(result))) {
            return false;
        }
        WifiConfiguration config = newConfig(result);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return add(wm, config);
    }

    public static boolean connectSecuredNetwork(Context context, WifiManager wm, ScanResult result, String password,
                                                int maxNetworks) {
        String sec = security.getSecurity(result);
        // Open and EAP networks return false here; open ones go through connectOpenNetwork.
        if (Security.OPEN.equals(sec) || Security.EAP.equals(sec)) {
            return false;
        }
        WifiConfiguration config = newConfig(result);
        if (Security.WEP.equals(sec)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // The WEP key goes in slot 0, in quotes, and slot 0 is the one used for sending.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        }
        return add(wm, config);
    }

    private static final String PSK = Security.PSK;

    private static WifiConfiguration newConfig(ScanResult result) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + result.SSID + "\"";
        // Setting the BSSID ties the new configuration to the scanned access point.
        config.BSSID = result.BSSID;
        return config;
    }

    private static boolean add(WifiManager wm, WifiConfiguration config) {
        int id = wm.addNetwork(config);
        return id >= 0 && wm.enableNetwork(id, true) && wm.reconnect();
    }

    private static String securityOf(WifiConfiguration config) {
        // Mirrors getSecurity for saved configurations: PSK first, then EAP or 802.1X, then WEP if
        // slot 0 has a key, else OPEN.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return Security.PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return Security.EAP;
        }
        return config.wepKeys[0] != null ? Security.WEP : Security.OPEN;
    }
}
