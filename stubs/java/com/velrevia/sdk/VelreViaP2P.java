/*
 * Stands in for the N66 camera SDK's P2P library com.velrevia.sdk.VelreViaP2P. The stand-in cameras are reached
 * in this process (control.HiCamera), so init only checks its arguments and keeps the handle of each server type.
 */
package com.velrevia.sdk;

public class VelreViaP2P {

	private static final boolean[] open = new boolean[2];

	/* type 0 or 1 with a server string: answers the handle (the type), else -1. */
	public static synchronized int HIP2PInit(int type, byte[] server) {
		if (type < 0 || type >= open.length || server == null || server.length == 0)
			return -1;
		open[type] = true;
		return type;
	}

	public static synchronized int HIP2PDeInit(int type) {
		if (type < 0 || type >= open.length || !open[type])
			return -1;
		open[type] = false;
		return 0;
	}
}
