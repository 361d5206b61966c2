package com.elnodor.activity.tcplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TCPClientTest {
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private final TcbCallback callback = new TcbCallback() {
		@Override
		public void onSuccess(String result) {
			events.add("ok " + result);
		}

		@Override
		public void onFail(Throwable throwable) {
			events.add("fail");
		}
	};

	/* WSD05 AP setup: the AT+WIFI line reaches the device, whose answers come back until the app closes the client. */
	@Test
	public void requestReachesTheDeviceAndAnswersComeBackUntilClosed() throws Exception {
		ServerSocket device = new ServerSocket(0);
		TCPClient.build().server("127.0.0.1", device.getLocalPort()).connTimeout(2000).requeTimeout(5000)
				.request("AT+WIFI=\"home\",\"pw\"".getBytes(), callback);
		Socket s = device.accept();
		InputStream in = s.getInputStream();
		byte[] buf = new byte[64];
		assertEquals("AT+WIFI=\"home\",\"pw\"", new String(buf, 0, in.read(buf)));
		OutputStream out = s.getOutputStream();
		out.write("BOUND:OK".getBytes());
		out.flush();
		assertEquals("ok BOUND:OK", events.poll(5, TimeUnit.SECONDS));
		TCPClientManager.closeAll();
		assertEquals(-1, in.read());
		assertEquals(null, events.poll(300, TimeUnit.MILLISECONDS));
		s.close();
		device.close();
	}

	@Test
	public void unreachableDeviceAndSilentHangUpFail() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		TCPClient.build().server("127.0.0.1", port).connTimeout(2000).request(new byte[] { 1 }, callback);
		assertEquals("fail", events.poll(5, TimeUnit.SECONDS));

		ServerSocket device = new ServerSocket(0);
		TCPClient.build().server("127.0.0.1", device.getLocalPort()).request(new byte[] { 1 }, callback);
		device.accept().close();
		assertEquals("fail", events.poll(5, TimeUnit.SECONDS));
		assertTrue(events.isEmpty());
		device.close();
	}
}
