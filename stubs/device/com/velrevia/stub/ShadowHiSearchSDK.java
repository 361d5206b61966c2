/*
 * Stands in for the native LAN search of com.velrevia.tools.HiSearchSDK (library VelreViaAndroid): the stand-in
 * N66 cameras (control.HiCamera.Device) on the phone's network answer. On no known Wi-Fi the phone finds the
 * cameras that are set up. Needs com.velrevia.tools in instrumentedPackages.
 */
package com.velrevia.stub;

import com.velrevia.control.HiCamera;
import com.velrevia.tools.HiSearchSDK;
import com.velrevia.tools.Packet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@Implements(HiSearchSDK.class)
public class ShadowHiSearchSDK {

	public static final int ROUND_MS = 500, SCAN_MS = 300;
	static final int RECORD = 152;

	@RealObject
	private HiSearchSDK real;
	private volatile Thread search;

	/* The cameras a search from the phone finds now. */
	public static List<HiCamera.Device> onLan() {
		String phone = HiCamera.Device.phoneNetwork(RuntimeEnvironment.getApplication());
		List<HiCamera.Device> found = new ArrayList<HiCamera.Device>();
		for (HiCamera.Device d : HiCamera.Device.all()) {
			String lan = d.lan();
			if (lan != null && (phone == null ? d.network != null : lan.equals(phone)))
				found.add(d);
		}
		return found;
	}

	/* Asks again every round until end(); the SDK reports each uid once. */
	@Implementation
	protected void start() {
		end();
		final Thread t = new Thread("HiSearchSDK") {
			@Override
			public void run() {
				while (search == this) {
					for (HiCamera.Device d : onLan()) {
						ReflectionHelpers.callInstanceMethod(real, "callback", ClassParameter.from(String.class, d.uid),
								ClassParameter.from(String.class, d.ip), ClassParameter.from(int.class, d.port),
								ClassParameter.from(String.class, d.model), ClassParameter.from(String.class, d.version));
					}
					try {
						Thread.sleep(ROUND_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		search = t;
		t.start();
	}

	@Implementation
	protected void end() {
		Thread t = search;
		search = null;
		if (t != null)
			t.interrupt();
	}

	@Implementation
	protected int SearchDevices(byte[] devices, int timeout) {
		return scan(devices);
	}

	@Implementation
	protected int SearchDevicesMulip(byte[] devices, int timeout) {
		return scan(devices);
	}

	/* Count, then per camera uid[48], ip[20], port, name[40], version[40]. */
	private static int scan(byte[] out) {
		try {
			Thread.sleep(SCAN_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		List<HiCamera.Device> found = onLan();
		int n = Math.min(found.size(), (out.length - 4) / RECORD);
		Packet.intToByteArray_Little(n, out, 0);
		for (int i = 0; i < n; i++) {
			HiCamera.Device d = found.get(i);
			int at = 4 + i * RECORD;
			text(d.uid, out, at, 48);
			text(d.ip, out, at + 48, 20);
			Packet.intToByteArray_Little(d.port, out, at + 68);
			text(d.model, out, at + 72, 40);
			text(d.version, out, at + 112, 40);
		}
		return n;
	}

	private static void text(String s, byte[] out, int at, int len) {
		byte[] b = s == null ? new byte[0] : s.getBytes();
		System.arraycopy(b, 0, out, at, Math.min(b.length, len - 1));
	}
}
