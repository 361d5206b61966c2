/*
 * Stands in for the N66 camera SDK's com.velrevia.content.VelreViaDefines: the byte layouts of the IO-control
 * structures the app and the camera exchange. Ints are 4 bytes little-endian (tools.Packet), strings are
 * NUL-padded byte fields, and nothing is padded between fields.
 */
package com.velrevia.content;

import com.velrevia.tools.Packet;

public class VelreViaDefines {

	/* Bytes of b[from..from+len) up to the first NUL. */
	static byte[] cut(byte[] b, int from, int len) {
		int n = 0;
		while (n < len && b[from + n] != 0)
			n++;
		byte[] s = new byte[n];
		System.arraycopy(b, from, s, 0, n);
		return s;
	}

	/* Copies s into b at to, at most len bytes; the rest stays NUL. */
	static void put(byte[] s, byte[] b, int to, int len) {
		if (s != null)
			System.arraycopy(s, 0, b, to, Math.min(s.length, len));
	}

	static int i32(byte[] b, int from) {
		return b.length >= from + 4 ? Packet.byteArrayToInt_Little(b, from) : 0;
	}

	/* One access point of the plain scan list (16645): ssid[32], mode, enc type, signal 0..100, status. */
	public static class SWifiAp {
		public byte[] strSSID;
		public byte Mode;
		public byte EncType;
		public byte Signal;
		public byte Status;

		public SWifiAp(byte[] ssid, byte mode, byte encType, byte signal, byte status) {
			strSSID = ssid;
			Mode = mode;
			EncType = encType;
			Signal = signal;
			Status = status;
		}

		public static int getTotalSize() {
			return 36;
		}

		/* Writes this entry's 36 bytes at b[to]. */
		public void write(byte[] b, int to) {
			put(strSSID, b, to, 32);
			b[to + 32] = Mode;
			b[to + 33] = EncType;
			b[to + 34] = Signal;
			b[to + 35] = Status;
		}
	}

	/* One access point of the extended scan list (16764): ssid[64], mode, enc type, signal, status. */
	public static class SWifiAp_Ext {
		public static final int SIZE = 68;
		public byte[] strSSID;
		public byte Mode;
		public byte EncType;
		public byte Signal;
		public byte Status;

		public SWifiAp_Ext(byte[] data, int from) {
			strSSID = cut(data, from, 64);
			Mode = data[from + 64];
			EncType = data[from + 65];
			Signal = data[from + 66];
			Status = data[from + 67];
		}

		public static void write(byte[] ssid, byte mode, byte encType, byte signal, byte status, byte[] b, int to) {
			put(ssid, b, to, 64);
			b[to + 64] = mode;
			b[to + 65] = encType;
			b[to + 66] = signal;
			b[to + 67] = status;
		}
	}

	/* Head of one extended scan packet: u32Num entries follow; flag 1 marks the last packet of the list. */
	public static class HI_P2P_S_WIFI_LIST_EXT {
		public static final int HEAD = 8;
		public int u32Num;
		public int flag;

		public HI_P2P_S_WIFI_LIST_EXT(byte[] data) {
			u32Num = i32(data, 0);
			flag = i32(data, 4);
		}

		/* A packet of num entries, each SWifiAp_Ext.SIZE bytes, left zero for the caller to fill. */
		public static byte[] parseContent(int num, int flag) {
			byte[] b = new byte[HEAD + num * SWifiAp_Ext.SIZE];
			Packet.intToByteArray_Little(num, b, 0);
			Packet.intToByteArray_Little(flag, b, 4);
			return b;
		}
	}

	/* Wi-Fi setting (16644): u32Channel, u32Enable, Mode, EncType, ssid[32], key[32]. */
	public static class HI_P2P_S_WIFI_PARAM {
		static final int SSID = 32, KEY = 32;
		public int u32Channel;
		public int u32Enable;
		public byte Mode;
		public byte EncType;
		public byte[] strSSID;
		public byte[] strKey;

		public HI_P2P_S_WIFI_PARAM(byte[] data) {
			this(data, SSID, KEY);
		}

		HI_P2P_S_WIFI_PARAM(byte[] data, int ssidLen, int keyLen) {
			if (data.length < 10 + ssidLen + keyLen)
				data = new byte[10 + ssidLen + keyLen];
			u32Channel = i32(data, 0);
			u32Enable = i32(data, 4);
			Mode = data[8];
			EncType = data[9];
			strSSID = cut(data, 10, ssidLen);
			strKey = cut(data, 10 + ssidLen, keyLen);
		}

		public static byte[] parseContent(int channel, int enable, byte mode, byte encType, byte[] ssid, byte[] key) {
			return pack(channel, enable, mode, encType, ssid, key, SSID, KEY);
		}

		static byte[] pack(int channel, int enable, byte mode, byte encType, byte[] ssid, byte[] key, int ssidLen,
				int keyLen) {
			byte[] b = new byte[10 + ssidLen + keyLen];
			Packet.intToByteArray_Little(channel, b, 0);
			Packet.intToByteArray_Little(enable, b, 4);
			b[8] = mode;
			b[9] = encType;
			put(ssid, b, 10, ssidLen);
			put(key, b, 10 + ssidLen, keyLen);
			return b;
		}
	}

	/* Wi-Fi setting of cameras with full-character input (16763): as HI_P2P_S_WIFI_PARAM with ssid[64], key[256]. */
	public static class HI_P2P_S_WIFI_PARAM_NEWPWD255_EXT1 extends HI_P2P_S_WIFI_PARAM {
		static final int SSID = 64, KEY = 256;

		public HI_P2P_S_WIFI_PARAM_NEWPWD255_EXT1(byte[] data) {
			super(data, SSID, KEY);
		}

		public static byte[] parseContent(int channel, int enable, byte mode, byte encType, byte[] ssid, byte[] key) {
			return pack(channel, enable, mode, encType, ssid, key, SSID, KEY);
		}
	}

	/* Alarm event the camera sends unasked (61444): u32Event. */
	public static class HI_P2P_EVENT {
		public int u32Event;

		public HI_P2P_EVENT(byte[] data) {
			u32Event = i32(data, 0);
		}

		public static byte[] parseContent(int event) {
			byte[] b = new byte[4];
			Packet.intToByteArray_Little(event, b, 0);
			return b;
		}
	}

	/* Time zone (28951): s32Gmtdiff in minutes east of GMT, u32DstMode 1 when daylight saving is on. */
	public static class HI_P2P_S_TIME_ZONE {
		public int s32Gmtdiff;
		public int u32DstMode;

		public HI_P2P_S_TIME_ZONE(byte[] data) {
			s32Gmtdiff = i32(data, 0);
			u32DstMode = i32(data, 4);
		}

		public static byte[] parseContent(int gmtDiff, int dstMode) {
			byte[] b = new byte[8];
			Packet.intToByteArray_Little(gmtDiff, b, 0);
			Packet.intToByteArray_Little(dstMode, b, 4);
			return b;
		}
	}

	/* Time zone by name (16740): sTimeZone[32], u32DstMode. */
	public static class HI_P2P_S_TIME_ZONE_EXT {
		public byte[] sTimeZone;
		public int u32DstMode;

		public HI_P2P_S_TIME_ZONE_EXT(byte[] data) {
			sTimeZone = data.length >= 36 ? cut(data, 0, 32) : new byte[0];
			u32DstMode = i32(data, 32);
		}

		public static byte[] parseContent(byte[] timeZone, int dstMode) {
			byte[] b = new byte[36];
			put(timeZone, b, 0, 32);
			Packet.intToByteArray_Little(dstMode, b, 32);
			return b;
		}
	}

	/* Fish-eye lens (16761): fish 1 for a fish-eye camera, type its mounting (2 = on a wall). */
	public static class HI_P2P_DEV_FISH {
		public int fish;
		public int type;

		public HI_P2P_DEV_FISH(byte[] data) {
			fish = i32(data, 0);
			type = i32(data, 4);
		}

		public static byte[] parseContent(int fish, int type) {
			byte[] b = new byte[8];
			Packet.intToByteArray_Little(fish, b, 0);
			Packet.intToByteArray_Little(type, b, 4);
			return b;
		}
	}

	/* Camera clock (28936): year, month 1..12, day, hour, minute, second. */
	public static class HI_P2P_S_TIME_PARAM {
		public int u32Year, u32Month, u32Day, u32Hour, u32Minute, u32Second;

		public HI_P2P_S_TIME_PARAM(byte[] data) {
			u32Year = i32(data, 0);
			u32Month = i32(data, 4);
			u32Day = i32(data, 8);
			u32Hour = i32(data, 12);
			u32Minute = i32(data, 16);
			u32Second = i32(data, 20);
		}

		public static byte[] parseContent(int year, int month, int day, int hour, int minute, int second) {
			byte[] b = new byte[24];
			int[] v = { year, month, day, hour, minute, second };
			for (int i = 0; i < v.length; i++)
				Packet.intToByteArray_Little(v[i], b, i * 4);
			return b;
		}
	}

	/*
	 * Snapshot piece (37125): u32Total bytes of the whole picture, u32Offset of this piece, u32Len bytes of it,
	 * then the bytes. The pieces come in order; the one that ends at u32Total completes the picture.
	 */
	public static class HI_P2P_S_SNAP_DATA {
		public static final int HEAD = 12;
		public int u32Total;
		public int u32Offset;
		public int u32Len;

		public HI_P2P_S_SNAP_DATA(byte[] data) {
			u32Total = i32(data, 0);
			u32Offset = i32(data, 4);
			u32Len = Math.min(i32(data, 8), Math.max(0, data.length - HEAD));
		}

		public static byte[] parseContent(int total, int offset, byte[] picture, int len) {
			byte[] b = new byte[HEAD + len];
			Packet.intToByteArray_Little(total, b, 0);
			Packet.intToByteArray_Little(offset, b, 4);
			Packet.intToByteArray_Little(len, b, 8);
			System.arraycopy(picture, offset, b, HEAD, len);
			return b;
		}
	}

	/* Head of a stored audio or video frame: u32AVFrameFlag, u32AVFrameLen, u32AVFramePTS, u32VFrameType (1 = I). */
	public static class HI_P2P_S_AVFrame {
		public static final int HEAD = 16;
		public int u32AVFrameFlag;
		public int u32AVFrameLen;
		public int u32AVFramePTS;
		public int u32VFrameType;

		public HI_P2P_S_AVFrame(byte[] data) {
			u32AVFrameFlag = i32(data, 0);
			u32AVFrameLen = i32(data, 4);
			u32AVFramePTS = i32(data, 8);
			u32VFrameType = i32(data, 12);
		}

		public static byte[] parseContent(int frameFlag, int size, int timeStamp, int keyFlag) {
			byte[] b = new byte[HEAD];
			Packet.intToByteArray_Little(frameFlag, b, 0);
			Packet.intToByteArray_Little(size, b, 4);
			Packet.intToByteArray_Little(timeStamp, b, 8);
			Packet.intToByteArray_Little(keyFlag, b, 12);
			return b;
		}
	}
}
