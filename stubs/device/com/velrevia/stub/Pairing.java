/*
 * The phone's Wi-Fi and the alarm devices waiting to be set up, for the start and the tests: HostWifi on the home
 * network, the AP-mode devices (ApDevices) and the ESP-Touch device (EspTouchDevice) on 127.0.0.1, and the Wi-Fi
 * SDK's device addresses (SDKInit: access point, ESP-Touch target and answer port, broadcast) pointed at them.
 */
package com.velrevia.stub;

import android.content.Context;

import com.selbenix.sdk.constant.SDKInit;
import com.velrevia.control.HiCamera;
import com.velrevia.stub.xm.XmCloud;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class Pairing {

	private Pairing() {
	}

	public static void start(Context app) {
		HostWifi.start(app);
		for (HiCamera.Device d : HiCamera.Device.all())
			if (d.network == null && d.apSsid != null)
				HostWifi.add(d.apSsid, 2462, "");
		try {
			SDKInit.AP_HOST = SDKInit.ESPTOUCH_HOST = SDKInit.BROADCAST_HOST = "127.0.0.1";
			SDKInit.AP_PORT = ApDevices.start();
			SDKInit.ESPTOUCH_PORT = EspTouchDevice.start();
			try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
				SDKInit.ESPTOUCH_LISTEN_PORT = free.getLocalPort();
			}
			// the same for code that reads the settings itself
			for (String host : new String[] { "ap.host", "broadcast.host", "esptouch.host" })
				System.setProperty("selbenix." + host, "127.0.0.1");
			System.setProperty("selbenix.ap.port", String.valueOf(SDKInit.AP_PORT));
			System.setProperty("selbenix.esptouch.port", String.valueOf(SDKInit.ESPTOUCH_PORT));
			System.setProperty("selbenix.esptouch.listen", String.valueOf(SDKInit.ESPTOUCH_LISTEN_PORT));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.out.println("stand-in: phone on Wi-Fi " + HostWifi.HOME + " (key " + HostWifi.HOME_KEY + "); waiting: "
				+ "ESP-Touch WD3 " + EspTouchDevice.MAC + ", AP WD3 " + ApDevices.WD3.ssid + ", AP WSD05 "
				+ ApDevices.WSD05.ssid);
	}

	public static void stop() {
		ApDevices.stop();
		EspTouchDevice.stop();
	}

	/*
	 * "wifi SSID": the phone joins that network (as in the system's Wi-Fi settings); "wifi off" leaves Wi-Fi.
	 * "camera-new UUID": a new N68 camera is plugged in, waiting for a smart-config pairing.
	 */
	public static boolean event(String verb, String arg) {
		if (verb.equals("camera-new") && XmCloud.camera(arg.trim()) == null) {
			XmCloud.addCamera(arg.trim(), "N68 camera").waiting = true;
			return true;
		}
		if (!verb.equals("wifi"))
			return false;
		String ssid = arg.trim();
		if (!HostWifi.join(ssid.equals("off") ? null : ssid))
			throw new IllegalArgumentException("no Wi-Fi " + ssid + " in range; in range: " + HostWifi.names());
		return true;
	}
}
