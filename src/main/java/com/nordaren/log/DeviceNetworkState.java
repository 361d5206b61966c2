/*
 * Reads the phone's current Wi-Fi and mobile network state from the system Wi-Fi and connectivity
 * services. Each call asks the service again, so nothing is cached between calls. When a service
 * or its connection info is unavailable, the string getters give "", the boolean checks give
 * false, and the Wi-Fi state is reported as unknown.
 */
package com.nordaren.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's network state as the pairing and reconnect code needs it.
 */
public class DeviceNetworkState {

    /**
     * The application context, held for the object's whole life.
     */
    private final Context context;

    public DeviceNetworkState(Context context) {
        // Keeps the application context rather than the one passed in, so holding this object does
        // not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    private WifiManager wifi() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    private WifiInfo wifiInfo() {
        WifiManager wm = wifi();
        return wm == null ? null : wm.getConnectionInfo();
    }

    /**
     * The SSID as the system reports it, quotes included.
     */
    public String getOriginSsid() {
        WifiInfo info = wifiInfo();
        // Gives "" when there is no Wi-Fi manager, no connection info or no SSID, so callers never
        // get null.
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    public String getCurrentSsid() {
        String ssid = getOriginSsid();
        // Strips one pair of surrounding quotes: "\"Home\"" becomes Home, while an unquoted name
        // is returned unchanged. The length check stops a lone "\"" from reaching substring(1, 0).
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Android does not tell an app the Wi-Fi password, so this is null.
     */
    public String getCurrentPassword() {
        return null;
    }

    public String getMacAddress() {
        WifiInfo info = wifiInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /**
     * Gives false when the connectivity service or the network info for that type is missing.
     */
    private boolean isConnected(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getNetworkInfo(type);
        return ni != null && ni.isConnected();
    }

    public boolean isWifiConnected() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    public boolean isMobileConnected() {
        return isConnected(ConnectivityManager.TYPE_MOBILE);
    }

    public boolean isWifiEnabled() {
        WifiManager wm = wifi();
        return wm != null && wm.isWifiEnabled();
    }

    public int getWifiState() {
        WifiManager wm = wifi();
        // Reports WIFI_STATE_UNKNOWN when the Wi-Fi service is unavailable.
        return wm == null ? WifiManager.WIFI_STATE_UNKNOWN : wm.getWifiState();
    }
}
