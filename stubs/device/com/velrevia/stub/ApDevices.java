/*
 * Stands in for the alarm devices waiting to be set up on their own access point (AP mode): a WD3 panel and a
 * WSD05 door sensor. Each puts its access point in range of the phone (HostWifi); the one whose access point the
 * phone is on answers at SDKInit.AP_HOST:AP_PORT (127.0.0.1 here), as the device does at its own address.
 * WD3: AT+WIFI="ssid","pwd"[,N]\r\n, answers +WIFI:OK, then +WIFILINK:OK,<MAC> or +WIFILINK:FAIL.
 * WSD05: AT+WIFI="ssid","pwd","<server>","<managerid>", joins the Wi-Fi, reaches the cloud at that address (the
 * stand-in's, 127.0.0.1), binds itself to that user (CloudStandIn.deviceBinds) and answers BOUND:OK; when it can't,
 * it hangs up without an answer.
 * Once on the Wi-Fi a device leaves AP mode: its access point goes away.
 */
package com.velrevia.stub;

import com.velrevia.stub.cloud.CloudStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApDevices {

	public static final class Device {
		public final String type, ssid, mac;
		final Pattern command;
		public volatile boolean waiting = true;

		Device(String type, String ssid, String mac, String command) {
			this.type = type;
			this.ssid = ssid;
			this.mac = mac;
			this.command = Pattern.compile(command);
		}
	}

	public static final Device WD3 = new Device("KR-WD3", "KERUI_WD3_E411", "A0B1C2D3E411",
			"AT\\+WIFI=\"([^\"]*)\",\"([^\"]*)\"(,-?\\d+)?\r\n");
	public static final Device WSD05 = new Device("KR-WSD05", "KERUI_WSD05_E412", "A0B1C2D3E412",
			"AT\\+WIFI=\"([^\"]*)\",\"([^\"]*)\",\"([^\"]*)\",\"([^\"]*)\"");
	private static final Device[] ALL = { WD3, WSD05 };
	static final int LINK_MS = 300;
	private static ServerSocket server;

	private ApDevices() {
	}

	/* Both devices waiting, their access points in range; gives the TCP port they answer on. */
	public static synchronized int start() throws IOException {
		stop();
		final ServerSocket s = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
		server = s;
		for (Device d : ALL) {
			d.waiting = true;
			HostWifi.add(d.ssid, 2412, "");
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!s.isClosed()) {
					try {
						final Socket c = s.accept();
						Thread h = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(c);
							}
						}, "ap-device");
						h.setDaemon(true);
						h.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "ap-devices");
		t.setDaemon(true);
		t.start();
		return s.getLocalPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			try {
				server.close();
			} catch (IOException ignored) {
			}
		}
		server = null;
	}

	private static void serve(Socket c) {
		try (Socket s = c) {
			Device d = null;
			for (Device x : ALL)
				if (x.waiting && x.ssid.equals(HostWifi.current()))
					d = x;
			if (d == null)
				return;
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			StringBuilder got = new StringBuilder();
			byte[] buf = new byte[256];
			Matcher m = null;
			int n;
			while ((m == null || !m.find()) && (n = in.read(buf)) > 0) {
				got.append(new String(buf, 0, n, StandardCharsets.UTF_8));
				m = d.command.matcher(got);
			}
			if (m == null || !m.find(0))
				return;
			System.out.println("stand-in: " + d.type + " " + d.mac + " on its access point got " + got.toString().trim());
			boolean joins = HostWifi.canJoin(m.group(1), m.group(2));
			if (d == WD3) {
				write(out, "+WIFI:OK\r\n");
				Thread.sleep(LINK_MS);
				write(out, joins ? "+WIFILINK:OK," + d.mac + "\r\n" : "+WIFILINK:FAIL\r\n");
			} else {
				CloudStandIn cloud = StandIns.cloud();
				if (!joins || cloud == null || !"127.0.0.1".equals(m.group(3))
						|| !cloud.deviceBinds(d.type, d.mac, m.group(4)))
					return;
				write(out, "BOUND:OK");
			}
			if (joins) {
				d.waiting = false;
				System.out.println("stand-in: " + d.type + " " + d.mac + " joined " + m.group(1));
				Thread.sleep(LINK_MS);
				HostWifi.remove(d.ssid);
			}
			while (in.read(buf) > 0) {
				// until the phone hangs up
			}
		} catch (IOException | InterruptedException ignored) {
		}
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
