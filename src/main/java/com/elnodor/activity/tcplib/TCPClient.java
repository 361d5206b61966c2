package com.elnodor.activity.tcplib;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One TCP exchange with a device, built step by step: connect, send the request, then pass each
 * piece the device sends to onSuccess until it hangs up or is closed (TCPClientManager.closeAll).
 * A failed connect, a read timeout, or a hang-up before any answer goes to onFail. Callbacks run
 * on the client's own thread.
 */
public class TCPClient {
	private String host;
	private int port;
	private int connTimeout = 10000;
	private int requeTimeout = 10000;
	private volatile Socket socket;
	private volatile boolean closed;

	public static TCPClient build() {
		return new TCPClient();
	}

	public TCPClient server(String host, int port) {
		this.host = host;
		this.port = port;
		return this;
	}

	public TCPClient connTimeout(int ms) {
		connTimeout = ms;
		return this;
	}

	/** How long to wait for the next piece of the answer. */
	public TCPClient requeTimeout(int ms) {
		requeTimeout = ms;
		return this;
	}

	public void request(final byte[] data, final TcbCallback callback) {
		TCPClientManager.add(this);
		new Thread("TCPClient " + host + ":" + port) {
			@Override
			public void run() {
				exchange(data, callback);
			}
		}.start();
	}

	public void close() {
		closed = true;
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void exchange(byte[] data, TcbCallback callback) {
		boolean answered = false;
		try {
			Socket s = new Socket();
			socket = s;
			if (closed)
				return;
			s.connect(new InetSocketAddress(host, port), connTimeout);
			s.setSoTimeout(requeTimeout);
			s.getOutputStream().write(data);
			s.getOutputStream().flush();
			InputStream in = s.getInputStream();
			Reader reader = new InputStreamReader(in, "UTF-8");
			char[] buf = new char[1024];
			int n;
			while ((n = reader.read(buf)) > 0) {
				answered = true;
				callback.onSuccess(new String(buf, 0, n));
			}
			if (!answered && !closed)
				callback.onFail(new EOFException("closed by " + host + ":" + port + " before answering"));
		} catch (IOException e) {
			if (!closed)
				callback.onFail(e);
		} finally {
			close();
			TCPClientManager.remove(this);
		}
	}
}
