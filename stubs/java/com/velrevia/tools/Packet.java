/* Stands in for the N66 camera SDK's byte helper com.velrevia.tools.Packet: the little-endian ints of its packets. */
package com.velrevia.tools;

public class Packet {

	public static int byteArrayToInt_Little(byte[] b, int from) {
		return (b[from] & 0xff) | (b[from + 1] & 0xff) << 8 | (b[from + 2] & 0xff) << 16
				| (b[from + 3] & 0xff) << 24;
	}

	/* Writes value at b[to..to+3], lowest byte first. */
	public static void intToByteArray_Little(int value, byte[] b, int to) {
		b[to] = (byte) value;
		b[to + 1] = (byte) (value >> 8);
		b[to + 2] = (byte) (value >> 16);
		b[to + 3] = (byte) (value >> 24);
	}
}
