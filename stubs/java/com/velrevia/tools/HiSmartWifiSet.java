/*
 * Stands in for the N66 camera SDK's smart Wi-Fi setup sender com.velrevia.tools.HiSmartWifiSet. It sends the
 * Wi-Fi name and key until stopped; the stand-in cameras waiting to be set up (control.HiCamera.Device) take
 * them once they have heard them for a few seconds.
 */
package com.velrevia.tools;

import com.velrevia.control.HiCamera;

public class HiSmartWifiSet {

	static final int HEARD_MS = 3000;
	private static Thread sender;

	/* type is the encoding of the sent packets; the stand-in cameras take any. */
	public static synchronized int HiStartSmartConnection(final String ssid, final String key, byte type) {
		HiStopSmartConnection();
		if (ssid == null || ssid.isEmpty())
			return -1;
		sender = new Thread("HiSmartWifiSet") {
			@Override
			public void run() {
				try {
					Thread.sleep(HEARD_MS);
				} catch (InterruptedException e) {
					return;
				}
				HiCamera.Device.hearSetup(ssid, key == null ? "" : key);
			}
		};
		sender.setDaemon(true);
		sender.start();
		return 0;
	}

	public static synchronized int HiStopSmartConnection() {
		if (sender != null)
			sender.interrupt();
		sender = null;
		return 0;
	}
}
