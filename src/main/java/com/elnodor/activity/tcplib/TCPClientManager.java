package com.elnodor.activity.tcplib;

import java.util.ArrayList;
import java.util.List;

/** The TCPClients still at work. */
public class TCPClientManager {
	private static final List<TCPClient> clients = new ArrayList<TCPClient>();

	static synchronized void add(TCPClient client) {
		clients.add(client);
	}

	static synchronized void remove(TCPClient client) {
		clients.remove(client);
	}

	/** Closes every client; none of them reports after that. */
	public static void closeAll() {
		List<TCPClient> all;
		synchronized (TCPClientManager.class) {
			all = new ArrayList<TCPClient>(clients);
			clients.clear();
		}
		for (TCPClient c : all)
			c.close();
	}
}
