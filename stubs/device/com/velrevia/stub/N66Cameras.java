/*
 * The stand-in N66 cameras (control.HiCamera.Device) and the Wi-Fi networks around them, for the start and the
 * tests: one camera set up on the home Wi-Fi, one waiting to be set up on its access point "IPCAM-000102".
 */
package com.velrevia.stub;

import com.velrevia.control.HiCamera;

public final class N66Cameras {

	public static final String HOME = "Home-2G", HOME_KEY = "12345678";
	public static final String SET_UP = "VLRA-000101-AAAAA", NEW = "VLRA-000102-BBBBB";
	/* What the AliveSetting rows, the push binding and the Wi-Fi screens ask for, less 16729 (so DST is read). */
	static final int[] FUNCTIONS = { 12545, 12561, 16650, 16654, 16690, 16691, 16735, 16740, 16761, 16762, 16763,
			16764, 16765, 24837, 24839, 28931, 37121, 37122 };

	private N66Cameras() {
	}

	public static void start() {
		HiCamera.Device.clear();
		HiCamera.Device.networks.add(new HiCamera.Network(HOME, 3, 90, HOME_KEY));
		HiCamera.Device.networks.add(new HiCamera.Network("Neighbour-5F", 2, 45, "n3ighbour"));
		HiCamera.Device.networks.add(new HiCamera.Network("Cafe-Guest", 0, 25, ""));

		HiCamera.Device d = HiCamera.Device.add(SET_UP);
		d.network = HOME;
		d.port = 10101;
		for (int f : FUNCTIONS)
			d.functions.add(f);

		// An older camera: plain Wi-Fi scan and set, time zone by offset, no push.
		HiCamera.Device n = HiCamera.Device.add(NEW);
		n.apSsid = "IPCAM-000102";
		n.port = 10102;
		for (int f : new int[] { 12545, 12561, 24837, 28931 })
			n.functions.add(f);
	}

	public static void stop() {
		HiCamera.Device.clear();
	}

	/*
	 * Host events: "camera-alarm UID [EVENT]" (an alarm the camera reports), "camera-off UID" (it loses power),
	 * "camera-on UID", "camera-join UID [SSID]" (it joins that Wi-Fi, the home one by default),
	 * "camera-lens UID plain|fisheye|wall". False for another verb or an unknown camera.
	 */
	public static boolean event(String verb, String arg) {
		String[] a = arg.trim().split("\\s+");
		HiCamera.Device d = HiCamera.Device.find(a[0]);
		if (d == null || !verb.startsWith("camera-"))
			return false;
		if (verb.equals("camera-alarm")) {
			d.alarm(a.length > 1 ? Integer.parseInt(a[1]) : 0);
		} else if (verb.equals("camera-off")) {
			d.power = false;
			d.drop();
		} else if (verb.equals("camera-on")) {
			d.power = true;
		} else if (verb.equals("camera-lens") && a.length > 1) {
			// plain, fisheye or wall (a fish-eye mounted on a wall); the app sees it at its next login
			if (a[1].equals("plain"))
				d.functions.remove(16761);
			else
				d.functions.add(16761);
			d.fish = a[1].equals("plain") ? 0 : 1;
			d.fishType = a[1].equals("wall") ? 2 : 0;
		} else if (verb.equals("camera-join")) {
			// set up on a Wi-Fi some other way (another phone, WPS): it now answers LAN searches there
			d.network = a.length > 1 ? a[1] : HOME;
		} else {
			return false;
		}
		return true;
	}
}
