/*
 * Stands in for the N66 camera SDK's H.264 decoder com.velrevia.coder.H264Decoder. No H.264 decoder can be had
 * on this host, and the stand-in cameras (control.HiCamera) record raw YUV 4:2:0 frames: a frame of exactly
 * width*height*3/2 bytes is that picture and is handed on as it is. Any other frame is not decoded:
 * HIH264Dec_decoder answers -1 and leaves the picture as it was, which the callers treat as a frame not shown.
 */
package com.velrevia.coder;

public class H264Decoder {

	private static int nextHandle = 1;

	public static synchronized int HIH264Dec_init(int[] handle) {
		handle[0] = nextHandle++;
		return 0;
	}

	public static int HIH264Dec_decoder(int handle, byte[] frame, int len, int width, int height, byte[] yuv) {
		int size = width * height * 3 / 2;
		if (width <= 0 || height <= 0 || len != size || frame.length < size || yuv.length < size)
			return -1;
		System.arraycopy(frame, 0, yuv, 0, size);
		return 0;
	}

	public static int HIH264Dec_uninit(int handle) {
		return 0;
	}
}
