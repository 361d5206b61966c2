/*
 * Stands in for a WD3 alarm panel waiting to be set up by ESP-Touch. On 127.0.0.1 it listens to the packets the
 * phone sends to SDKInit.ESPTOUCH_HOST:ESPTOUCH_PORT, reads the Wi-Fi name and password from their lengths (three
 * packets a byte: high nibble, 0x100 + index, low nibble, each plus 40), and once it could join that network it
 * answers the phone on ESPTOUCH_LISTEN_PORT with [total length][its MAC][its address], as the device does.
 */
package com.velrevia.stub;

import com.selbenix.sdk.constant.SDKInit;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class EspTouchDevice {

	public static final String MAC = "A0B1C2D3E410";
	private static DatagramSocket socket;
	/* Set up: joined a network and answered; it no longer listens. */
	public static volatile String joined;

	private EspTouchDevice() {
	}

	/* Starts waiting; gives the UDP port it listens on. */
	public static synchronized int start() throws IOException {
		stop();
		final DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		socket = s;
		joined = null;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				listen(s);
			}
		}, "esptouch-device");
		t.setDaemon(true);
		t.start();
		return s.getLocalPort();
	}

	public static synchronized void stop() {
		if (socket != null)
			socket.close();
		socket = null;
	}

	private static void listen(DatagramSocket s) {
		byte[] buf = new byte[1024];
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		int before = -1, last = -1;
		String refused = null;
		while (joined == null) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				s.receive(p);
			} catch (IOException e) {
				return;
			}
			int v = p.getLength() - 40;
			if (v >= 0 && v < 0x100 && last >= 0x100 && last < 0x180 && before >= 0 && before < 0x100)
				data.put(last - 0x100, (before & 0xF) << 4 | (v & 0xF));
			before = last;
			last = v;
			Integer total = data.get(0), pwdLen = data.get(1);
			if (total == null || pwdLen == null || data.size() < total)
				continue;
			byte[] b = new byte[total];
			for (int i = 0; i < total; i++)
				b[i] = (byte) (data.containsKey(i) ? data.get(i) : 0);
			String pwd = new String(b, 9, Math.min(pwdLen, total - 9), StandardCharsets.UTF_8);
			String ssid = new String(b, 9 + pwdLen, Math.max(0, total - 9 - pwdLen), StandardCharsets.UTF_8);
			data.clear();
			if (!HostWifi.canJoin(ssid, pwd)) {
				if (!ssid.equals(refused))
					System.out.println("stand-in: ESP-Touch device " + MAC + " cannot join " + ssid);
				refused = ssid;
				continue;
			}
			joined = ssid;
			System.out.println("stand-in: ESP-Touch device " + MAC + " joined " + ssid);
			byte[] answer = new byte[11];
			answer[0] = (byte) (int) total;
			for (int i = 0; i < 6; i++)
				answer[1 + i] = (byte) Integer.parseInt(MAC.substring(2 * i, 2 * i + 2), 16);
			System.arraycopy(InetAddress.getLoopbackAddress().getAddress(), 0, answer, 7, 4);
			for (int i = 0; i < 3; i++) {
				try {
					s.send(new DatagramPacket(answer, answer.length, p.getAddress(), SDKInit.ESPTOUCH_LISTEN_PORT));
				} catch (IOException e) {
					return;
				}
			}
		}
	}
}
