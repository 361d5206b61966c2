package com.selbenix.sdk.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.TimeZone;

public class NetworkUtils {

	/** Servers by region, as getCurrentTimeZoneServer and getCurrentConnectedServer number them. */
	public static final int SERVER_CN = 1;
	public static final int SERVER_US = 2;
	public static final int SERVER_EU = 3;
	public static final int SERVER_CUSTOM = 4;

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The SSID of the Wi-Fi the phone is on, without the quotes Android adds; "" when unknown.
	 */
	public static String getCurentWifiSSID(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm == null) {
			return "";
		}
		WifiInfo info = wm.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID) || ssid.equals("0x")) {
			return "";
		}
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * The server region of the phone's time zone: China (UTC+8 in the Chinese zones) 1, the
	 * Americas (west of UTC-2) 2, the rest 3.
	 */
	public static int getCurrentTimeZoneServer() {
		TimeZone tz = TimeZone.getDefault();
		String id = tz.getID();
		if (id.equals("PRC") || id.equals("Asia/Shanghai") || id.equals("Asia/Chongqing")
				|| id.equals("Asia/Harbin") || id.equals("Asia/Urumqi") || id.equals("Asia/Hong_Kong")
				|| id.equals("Asia/Macau") || id.equals("Asia/Taipei")
				|| (id.startsWith("GMT") && tz.getRawOffset() == 8 * 3600 * 1000)) {
			return SERVER_CN;
		}
		if (tz.getRawOffset() < -2 * 3600 * 1000) {
			return SERVER_US;
		}
		return SERVER_EU;
	}

	/**
	 * Which preset server a host is (1 CN, 2 US, 3 EU); any other host is a custom one (4).
	 */
	public static int getCurrentConnectedServer(String host) {
		if (host == null) {
			return SERVER_CUSTOM;
		}
		switch (host.trim().toLowerCase()) {
			case "app.cloud-service.example":
			case "app.cloudservice.example":
			case "cn.server.example":
				return SERVER_CN;
			case "usapp.cloud-service.example":
			case "usapp.cloudservice.example":
			case "us.server.example":
				return SERVER_US;
			case "euapp.cloud-service.example":
			case "euapp.cloudservice.example":
			case "eu.server.example":
				return SERVER_EU;
			default:
				return SERVER_CUSTOM;
		}
	}
}
