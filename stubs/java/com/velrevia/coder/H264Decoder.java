/*
 * Stands in for the N66 camera SDK's H.264 decoder com.velrevia.coder.H264Decoder. No H.264 decoder can be had
 * on this host, so a decoder opens and closes but decodes no frame: HIH264Dec_decoder answers -1 and leaves
 * the picture as it was, which the callers treat as a frame not shown.
 */
package com.velrevia.coder;

public class H264Decoder {

	private static int nextHandle = 1;

	public static synchronized int HIH264Dec_init(int[] handle) {
		handle[0] = nextHandle++;
		return 0;
	}

	public static int HIH264Dec_decoder(int handle, byte[] frame, int len, int width, int height, byte[] yuv) {
		return -1;
	}

	public static int HIH264Dec_uninit(int handle) {
		return 0;
	}
}
