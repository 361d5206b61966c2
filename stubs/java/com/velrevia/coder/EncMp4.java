/*
 * Stands in for the N66 camera SDK's recorder and reader com.velrevia.coder.EncMp4. No MP4 muxer can be had
 * here, so it writes the frames into a framed file of its own and its reader reads them back:
 * head "HXF1", width, height, duration ms, audio type; then per frame its type ('HXVF' video, 'HXAF' audio),
 * size, time stamp ms, key flag (1 = I frame) and bytes. Ints are little-endian.
 */
package com.velrevia.coder;

import com.velrevia.tools.Packet;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class EncMp4 {

	public static final int MAGIC = 0x31465848, VIDEO = 0x46565848, AUDIO = 0x46415848;
	static final int HEAD = 20;

	private static final Map<Integer, RandomAccessFile> writers = new HashMap<Integer, RandomAccessFile>();
	private static final Map<Integer, int[]> times = new HashMap<Integer, int[]>();
	private static int nextHandle = 1;
	private static Reader reader;

	public static synchronized int HIEncMp4init(int[] handle, int width, int height, String path, int audioType) {
		try {
			RandomAccessFile f = new RandomAccessFile(path, "rw");
			f.setLength(0);
			f.write(ints(MAGIC, width, height, 0, audioType));
			handle[0] = nextHandle++;
			writers.put(handle[0], f);
			times.put(handle[0], new int[] { -1, 0 });
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/* type 0 an I frame, 1 another video frame, 2 audio. */
	public static synchronized int HIEncMp4write(int handle, byte[] data, int len, int type, int timeStamp) {
		RandomAccessFile f = writers.get(handle);
		if (f == null || len < 0 || len > data.length)
			return -1;
		try {
			f.write(ints(type == 2 ? AUDIO : VIDEO, len, timeStamp, type == 0 ? 1 : type == 1 ? 2 : 0));
			f.write(data, 0, len);
			int[] t = times.get(handle);
			if (t[0] < 0)
				t[0] = timeStamp;
			t[1] = timeStamp;
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static synchronized int HIEncMp4deinit(int handle) {
		RandomAccessFile f = writers.remove(handle);
		int[] t = times.remove(handle);
		if (f == null)
			return -1;
		try {
			f.seek(12);
			f.write(ints(t[0] < 0 ? 0 : t[1] - t[0]));
			f.close();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/* info: [0] width, [1] height, [2] duration ms, [4] audio type. */
	public static synchronized int HIEncMp4CreateReader2(String path, int[] info) {
		HIEncMp4DestroyReader2();
		reader = Reader.open(path, info);
		return reader == null ? -1 : 0;
	}

	public static synchronized int HIEncMp4DestroyReader2() {
		if (reader != null)
			reader.close();
		reader = null;
		return 0;
	}

	/*
	 * info: [0] * 10000 + [1] the time stamp, [4] size, [5] type, [6] key flag. At the end it answers 0 with
	 * key flag 3 and the last time stamp again.
	 */
	public static synchronized int HIEncMp4Read2(byte[] buffer, int[] info) {
		if (reader == null)
			return -1;
		int r = reader.read(buffer, info);
		if (r == 1)
			info[6] = 3;
		return r < 0 ? -1 : 0;
	}

	public static synchronized int HIEncMp4SeekFrame2(int timeStamp) {
		return reader == null ? -1 : reader.seek(timeStamp);
	}

	static byte[] ints(int... v) {
		byte[] b = new byte[v.length * 4];
		for (int i = 0; i < v.length; i++)
			Packet.intToByteArray_Little(v[i], b, i * 4);
		return b;
	}

	/* Reads a file written above, frame by frame. */
	public static class Reader {
		private final RandomAccessFile f;
		private int last;

		private Reader(RandomAccessFile f) {
			this.f = f;
		}

		public static Reader open(String path, int[] info) {
			try {
				RandomAccessFile f = new RandomAccessFile(path, "r");
				byte[] h = new byte[HEAD];
				if (f.read(h) != HEAD || Packet.byteArrayToInt_Little(h, 0) != MAGIC) {
					f.close();
					return null;
				}
				for (int i = 0; i < 4; i++)
					info[i == 3 ? 4 : i] = Packet.byteArrayToInt_Little(h, 4 + i * 4);
				return new Reader(f);
			} catch (IOException e) {
				return null;
			}
		}

		/* 0 a frame (its bytes copied when they fit), 1 the end (time stamp repeated), -1 an error. */
		public int read(byte[] buffer, int[] info) {
			try {
				byte[] h = new byte[16];
				int n = f.read(h);
				if (n < 16) {
					info[4] = 0;
					info[5] = 0;
					stamp(info, last);
					return n <= 0 ? 1 : -1;
				}
				int size = Packet.byteArrayToInt_Little(h, 4);
				last = Packet.byteArrayToInt_Little(h, 8);
				info[4] = size;
				info[5] = Packet.byteArrayToInt_Little(h, 0);
				info[6] = Packet.byteArrayToInt_Little(h, 12);
				stamp(info, last);
				if (size <= buffer.length)
					f.readFully(buffer, 0, size);
				else
					f.seek(f.getFilePointer() + size);
				return 0;
			} catch (IOException e) {
				return -1;
			}
		}

		/* Goes to the first I frame at or after timeStamp, or to the end. */
		public int seek(int timeStamp) {
			try {
				f.seek(HEAD);
				byte[] h = new byte[16];
				while (f.read(h) == 16) {
					if (Packet.byteArrayToInt_Little(h, 12) == 1 && Packet.byteArrayToInt_Little(h, 8) >= timeStamp) {
						f.seek(f.getFilePointer() - 16);
						return 0;
					}
					f.seek(f.getFilePointer() + Packet.byteArrayToInt_Little(h, 4));
				}
				return 0;
			} catch (IOException e) {
				return -1;
			}
		}

		public void close() {
			try {
				f.close();
			} catch (IOException e) {
			}
		}

		private static void stamp(int[] info, int ts) {
			info[0] = ts / 10000;
			info[1] = ts % 10000;
		}
	}
}
