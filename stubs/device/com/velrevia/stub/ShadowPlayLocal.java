/*
 * Stands in for the file readers of com.velrevia.sdk.PlayLocal (natives of the N66 camera SDK). The H.264 reader
 * reads the framed recordings that coder.EncMp4 writes, giving each audio frame the 4-byte head the caller skips
 * and 'HXFI' at the end; no AVI reader can be had, so an AVI file doesn't open. Needs com.velrevia.sdk in
 * instrumentedPackages.
 */
package com.velrevia.stub;

import com.velrevia.coder.EncMp4;
import com.velrevia.sdk.PlayLocal;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PlayLocal.class)
public class ShadowPlayLocal {

	static final int END = 0x49465848;
	private static EncMp4.Reader reader;
	private static byte[] frame = new byte[0];

	@Implementation
	protected static synchronized int H264CreateReader(String path) {
		H264DestroyReader();
		reader = EncMp4.Reader.open(path, new int[6]);
		return reader == null ? -1 : 0;
	}

	/* info: [0] width, [1] height, [2] seconds, [3] frames a second, [4] audio type. */
	@Implementation
	protected static int H264GetInfo(String path, int[] info) {
		EncMp4.Reader r = EncMp4.Reader.open(path, info);
		if (r == null)
			return -1;
		r.close();
		info[2] /= 1000;
		info[3] = 25;
		return 0;
	}

	@Implementation
	protected static synchronized int H264Read(byte[] buffer, int[] info) {
		if (reader == null)
			return -1;
		if (frame.length < buffer.length)
			frame = new byte[buffer.length];
		int r = reader.read(frame, info);
		if (r != 0) {
			info[5] = END;
			return r < 0 ? -1 : 0;
		}
		int head = info[5] == EncMp4.AUDIO ? 4 : 0;
		if (info[4] + head > buffer.length) {
			info[4] += head;
			return 0;
		}
		System.arraycopy(frame, 0, buffer, head, info[4]);
		if (head > 0)
			Arrays.fill(buffer, 0, head, (byte) 0);
		info[4] += head;
		return 0;
	}

	@Implementation
	protected static synchronized int H264Seek(int timeStamp) {
		return reader == null ? -1 : reader.seek(timeStamp);
	}

	@Implementation
	protected static synchronized int H264DestroyReader() {
		if (reader != null)
			reader.close();
		reader = null;
		return 0;
	}

	@Implementation
	protected static int AVICreateReader(String path) {
		return -1;
	}

	@Implementation
	protected static int AVIGetInfo(String path, int[] info) {
		return -1;
	}

	@Implementation
	protected static int AVIRead(byte[] buffer, int[] info) {
		return -1;
	}

	@Implementation
	protected static int AVISeek(int timeStamp) {
		return -1;
	}

	@Implementation
	protected static int AVIDestroyReader() {
		return 0;
	}
}
