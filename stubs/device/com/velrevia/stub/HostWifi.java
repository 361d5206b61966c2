/*
 * Stands in for the phone's Wi-Fi, for the start and the tests: the networks in range (the home network on 2.4 and
 * 5 GHz, the access points of devices waiting to be set up) and the one the phone is on, as WifiManager and
 * ConnectivityManager report them (Robolectric's shadows). A change is announced by CONNECTIVITY_ACTION, as the
 * phone does. The phone's address is 127.0.0.1.
 */
package com.velrevia.stub;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class HostWifi {

	public static final String HOME = N66Cameras.HOME, HOME_5G = "Home-5G", HOME_KEY = N66Cameras.HOME_KEY;

	public static final class Net {
		public final String ssid, bssid, key;
		public final int frequency;

		Net(String ssid, String bssid, int frequency, String key) {
			this.ssid = ssid;
			this.bssid = bssid;
			this.frequency = frequency;
			this.key = key;
		}
	}

	private static final Map<String, Net> inRange = new LinkedHashMap<String, Net>();
	private static Context context;
	private static String current, previous;

	private HostWifi() {
	}

	/* The phone on the home network (2.4 GHz), location on. */
	public static synchronized void start(Context app) {
		context = app.getApplicationContext();
		inRange.clear();
		current = previous = null;
		add(HOME, 2437, HOME_KEY);
		add(HOME_5G, 5180, HOME_KEY);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		join(HOME);
	}

	/* A network comes in range; key "" for an open one. */
	public static synchronized void add(String ssid, int frequency, String key) {
		String bssid = String.format("a0:b1:c2:%02x:%02x:%02x", inRange.size(), frequency / 100 % 256, ssid.length());
		inRange.put(ssid, new Net(ssid, bssid, frequency, key));
		if (context != null)
			scan();
	}

	/* An access point goes away; a phone on it falls back to the network it was on before. */
	public static synchronized void remove(String ssid) {
		inRange.remove(ssid);
		scan();
		if (ssid.equals(current))
			join(inRange.containsKey(previous) ? previous : null);
	}

	public static synchronized Net find(String ssid) {
		return ssid == null ? null : inRange.get(ssid);
	}

	/* The network the phone is on, null when none. */
	public static synchronized String current() {
		return current;
	}

	/* The phone joins a network in range (null: leaves Wi-Fi); false if it isn't in range. */
	public static synchronized boolean join(String ssid) {
		Net n = find(ssid);
		if (ssid != null && n == null)
			return false;
		if (current != null && !current.equals(ssid))
			previous = current;
		current = ssid;
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		NetworkInfo wifi;
		if (n != null) {
			shadowOf(info).setSSID(n.ssid);
			shadowOf(info).setBSSID(n.bssid);
			shadowOf(info).setFrequency(n.frequency);
			shadowOf(info).setRssi(-50);
			shadowOf(info).setNetworkId(1);
			shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
			shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
			wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
					0, true, NetworkInfo.State.CONNECTED);
		} else {
			shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
			wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		}
		shadowOf(wm).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		if (n != null)
			shadowOf(cm).setActiveNetworkInfo(wifi);
		else
			shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, n == null));
		System.out.println("host: Wi-Fi " + (n == null ? "off" : "on " + ssid + " (" + n.frequency + " MHz)"));
		return true;
	}

	private static void scan() {
		List<ScanResult> list = new ArrayList<ScanResult>();
		for (Net n : inRange.values()) {
			ScanResult r = new ScanResult();
			r.SSID = n.ssid;
			r.BSSID = n.bssid;
			r.frequency = n.frequency;
			r.level = -50;
			r.capabilities = n.key.isEmpty() ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
			list.add(r);
		}
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(list);
	}

	/* The SSIDs in range, for the host's Wi-Fi settings. */
	public static synchronized List<String> names() {
		return new ArrayList<String>(inRange.keySet());
	}

	/* Whether a 2.4 GHz device can join ssid with that key. */
	public static synchronized boolean canJoin(String ssid, String key) {
		Net n = find(ssid);
		return n != null && n.frequency < 5000 && (n.key.isEmpty() || n.key.equals(key));
	}
}
