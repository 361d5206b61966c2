package com.elnodor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.selbenix.sdk.util.net.NetworkUtils;

import java.util.List;

/**
 * Saved Wi-Fi networks of the phone, for the N66 camera's AP mode. Encryption types are the
 * camera's: 1 open, 2 WEP, 3 and above WPA/WPA2; 0 (unknown) goes by whether there is a password.
 */
public class WifiUtils {
	/** SSID prefix of an N66 camera's own access point. */
	public static final String AP_SSID_HEAD = "IPCAM-";
	private static WifiUtils instance;
	private final WifiManager wifiManager;

	private WifiUtils(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized WifiUtils getInstance(Context context) {
		if (instance == null)
			instance = new WifiUtils(context);
		return instance;
	}

	/** True while the phone is on a camera's access point. */
	public static boolean isVelreviaApModel(Context context) {
		return NetworkUtils.getCurentWifiSSID(context).startsWith(AP_SSID_HEAD);
	}

	/** Saves the network (replacing a saved one of that SSID) without joining it. */
	public boolean addNetwork(String ssid, String password, byte encType) {
		return save(ssid, password, encType) != -1;
	}

	@SuppressLint("MissingPermission")
	public WifiConfiguration isExists(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs == null)
			return null;
		for (WifiConfiguration c : configs) {
			if (quoted(ssid).equals(c.SSID))
				return c;
		}
		return null;
	}

	public void removeWifi(int networkId) {
		wifiManager.removeNetwork(networkId);
		wifiManager.saveConfiguration();
	}

	/** Saves the network and joins it. */
	public boolean connectNetwork(String ssid, String password, byte encType) {
		int id = save(ssid, password, encType);
		return id != -1 && wifiManager.enableNetwork(id, true) && wifiManager.reconnect();
	}

	private int save(String ssid, String password, byte encType) {
		WifiConfiguration old = isExists(ssid);
		if (old != null)
			removeWifi(old.networkId);
		WifiConfiguration c = new WifiConfiguration();
		c.SSID = quoted(ssid);
		boolean open = encType == 1 || (encType == 0 && (password == null || password.length() == 0));
		if (open) {
			c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (encType == 2) {
			c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			c.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			c.wepKeys[0] = quoted(password);
			c.wepTxKeyIndex = 0;
		} else {
			c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			c.preSharedKey = quoted(password);
		}
		int id = wifiManager.addNetwork(c);
		if (id != -1)
			wifiManager.saveConfiguration();
		return id;
	}

	private static String quoted(String s) {
		return "\"" + s + "\"";
	}
}
