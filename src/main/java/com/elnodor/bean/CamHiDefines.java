package com.elnodor.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Payloads of the N66 camera commands the app builds itself; integers are little-endian, as in
 * the camera's own replies.
 */
public class CamHiDefines {

	/** Alarm push server address (command 16735): the address, NUL-padded to 32 bytes. */
	public static class HI_P2P_ALARM_ADDRESS {
		public static final int SIZE = 32;

		public static byte[] parseContent(String address) {
			byte[] data = new byte[SIZE];
			byte[] a = address.getBytes();
			System.arraycopy(a, 0, data, 0, Math.min(a.length, SIZE - 1));
			return data;
		}
	}

	/**
	 * Push registration of this phone (16690 register, 16691 unregister): channel, the push
	 * subscription, the hour it was sent and the date-split flag, one u32 each.
	 */
	public static class HI_P2P_ALARM_TOKEN_INFO {
		public static byte[] parseContent(int channel, int subId, int hours, int dateSplit) {
			return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(channel).putInt(subId)
					.putInt(hours).putInt(dateSplit).array();
		}
	}
}
