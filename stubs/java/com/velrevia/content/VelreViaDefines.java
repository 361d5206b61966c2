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
	/* Ints from b[0..) one after another, as many as fit. */
	static int[] ints(byte[] b, int n) {
		int[] v = new int[n];
		for (int i = 0; i < n; i++)
			v[i] = i32(b, i * 4);
		return v;
	}

	static byte[] pack(int... v) {
		byte[] b = new byte[v.length * 4];
		for (int i = 0; i < v.length; i++)
			Packet.intToByteArray_Little(v[i], b, i * 4);
		return b;
	}

	/* Head of a list reply: u32Num, then u32Num entries of size bytes each, left zero for the caller to fill. */
	public static byte[] list(int num, int size) {
		byte[] b = new byte[4 + num * size];
		Packet.intToByteArray_Little(num, b, 0);
		return b;
	}

	/* Entries a list reply holds: u32Num, at most as many as its bytes carry. */
	public static int count(byte[] data, int size) {
		return Math.max(0, Math.min(i32(data, 0), (data.length - 4) / size));
	}

	/* Login of the camera (set 12290): strUser[32], strPasswd[32]. */
	public static class HI_P2P_S_USER {
		public byte[] strUser;
		public byte[] strPasswd;

		public HI_P2P_S_USER(byte[] data) {
			if (data.length < 64)
				data = new byte[64];
			strUser = cut(data, 0, 32);
			strPasswd = cut(data, 32, 32);
		}

		public static byte[] parseContent(byte[] user, byte[] passwd) {
			byte[] b = new byte[64];
			put(user, b, 0, 32);
			put(passwd, b, 32, 32);
			return b;
		}
	}

	/* Motion detection (12800 get, 12801 set): u32Enable, u32Sensitivity 1..100. */
	public static class HI_P2P_S_MD_PARAM {
		public int u32Enable;
		public int u32Sensitivity;

		public HI_P2P_S_MD_PARAM(byte[] data) {
			u32Enable = i32(data, 0);
			u32Sensitivity = i32(data, 4);
		}

		public static byte[] parseContent(int enable, int sensitivity) {
			return pack(enable, sensitivity);
		}
	}

	/* What the camera does on an alarm (12802 get, 12803 set), 1 = on: push, e-mail, snapshot, record, FTP. */
	public static class HI_P2P_S_ALARM_ACTION {
		public int u32Push, u32Email, u32Snap, u32Rec, u32Ftp;

		public HI_P2P_S_ALARM_ACTION(byte[] data) {
			int[] v = ints(data, 5);
			u32Push = v[0];
			u32Email = v[1];
			u32Snap = v[2];
			u32Rec = v[3];
			u32Ftp = v[4];
		}

		public static byte[] parseContent(int push, int email, int snap, int rec, int ftp) {
			return pack(push, email, snap, rec, ftp);
		}
	}

	/* Timed recording to the SD card (24837 get, 24838 set): u32Enable, u32FileLen minutes a file, u32Stream. */
	public static class HI_P2P_S_REC_AUTO {
		public int u32Enable, u32FileLen, u32Stream;

		public HI_P2P_S_REC_AUTO(byte[] data) {
			int[] v = ints(data, 3);
			u32Enable = v[0];
			u32FileLen = v[1];
			u32Stream = v[2];
		}

		public static byte[] parseContent(int enable, int fileLen, int stream) {
			return pack(enable, fileLen, stream);
		}
	}

	/* Sound (12561 get, 12562 set): u32Enable, u32InVol and u32OutVol 1..100. */
	public static class HI_P2P_S_AUDIO_ATTR {
		public int u32Enable, u32InVol, u32OutVol;

		public HI_P2P_S_AUDIO_ATTR(byte[] data) {
			int[] v = ints(data, 3);
			u32Enable = v[0];
			u32InVol = v[1];
			u32OutVol = v[2];
		}

		public static byte[] parseContent(int enable, int inVol, int outVol) {
			return pack(enable, inVol, outVol);
		}
	}

	/*
	 * Video of a stream (12545 get with u32Stream, 12546 set): u32Stream 0 main / 1 sub, u32Bitrate kbit/s,
	 * u32Frame frames a second, u32Quality 1 (best) .. 6.
	 */
	public static class HI_P2P_S_VIDEO_PARAM {
		public int u32Stream, u32Bitrate, u32Frame, u32Quality;

		public HI_P2P_S_VIDEO_PARAM(byte[] data) {
			int[] v = ints(data, 4);
			u32Stream = v[0];
			u32Bitrate = v[1];
			u32Frame = v[2];
			u32Quality = v[3];
		}

		public static byte[] parseContent(int stream, int bitrate, int frame, int quality) {
			return pack(stream, bitrate, frame, quality);
		}
	}

	/* SD card (12820 get; 12821 formats it): u32Status 0 no card / 1 ready, u32Total and u32Free MB. */
	public static class HI_P2P_S_SD_INFO {
		public int u32Status, u32Total, u32Free;

		public HI_P2P_S_SD_INFO(byte[] data) {
			int[] v = ints(data, 3);
			u32Status = v[0];
			u32Total = v[1];
			u32Free = v[2];
		}

		public static byte[] parseContent(int status, int total, int free) {
			return pack(status, total, free);
		}
	}

	/* Text fields of 64 bytes and ints, in the order given by a layout of 's' and 'i'. */
	static class Fields {
		final String layout;
		final byte[][] text;
		final int[] num;

		Fields(String layout, byte[] data) {
			this.layout = layout;
			text = new byte[layout.length()][];
			num = new int[layout.length()];
			if (data.length < size(layout))
				data = new byte[size(layout)];
			int at = 0;
			for (int i = 0; i < layout.length(); i++) {
				if (layout.charAt(i) == 's') {
					text[i] = cut(data, at, 64);
					at += 64;
				} else {
					num[i] = i32(data, at);
					at += 4;
				}
			}
		}

		static int size(String layout) {
			int n = 0;
			for (int i = 0; i < layout.length(); i++)
				n += layout.charAt(i) == 's' ? 64 : 4;
			return n;
		}

		/* values: a byte[] for each 's', an Integer for each 'i'. */
		static byte[] pack(String layout, Object... values) {
			byte[] b = new byte[size(layout)];
			int at = 0;
			for (int i = 0; i < layout.length(); i++) {
				if (layout.charAt(i) == 's') {
					put((byte[]) values[i], b, at, 64);
					at += 64;
				} else {
					Packet.intToByteArray_Little((Integer) values[i], b, at);
					at += 4;
				}
			}
			return b;
		}
	}

	/*
	 * E-mail of alarms (28931 get, 28932 set): strSvr[64], u32Port, u32Ssl, strUser[64], strPwd[64], strTo[64],
	 * strFrom[64], strSubject[64].
	 */
	public static class HI_P2P_S_EMAIL_PARAM {
		static final String LAYOUT = "siisssss";
		public byte[] strSvr, strUser, strPwd, strTo, strFrom, strSubject;
		public int u32Port, u32Ssl;

		public HI_P2P_S_EMAIL_PARAM(byte[] data) {
			Fields f = new Fields(LAYOUT, data);
			strSvr = f.text[0];
			u32Port = f.num[1];
			u32Ssl = f.num[2];
			strUser = f.text[3];
			strPwd = f.text[4];
			strTo = f.text[5];
			strFrom = f.text[6];
			strSubject = f.text[7];
		}

		public static byte[] parseContent(byte[] svr, int port, int ssl, byte[] user, byte[] pwd, byte[] to,
				byte[] from, byte[] subject) {
			return Fields.pack(LAYOUT, svr, port, ssl, user, pwd, to, from, subject);
		}
	}

	/* FTP upload of alarms (16654 get, 16655 set): strSvr[64], u32Port, u32Mode 1 passive, strUser[64], strPwd[64], strPath[64]. */
	public static class HI_P2P_S_FTP_PARAM {
		static final String LAYOUT = "siisss";
		public byte[] strSvr, strUser, strPwd, strPath;
		public int u32Port, u32Mode;

		public HI_P2P_S_FTP_PARAM(byte[] data) {
			Fields f = new Fields(LAYOUT, data);
			strSvr = f.text[0];
			u32Port = f.num[1];
			u32Mode = f.num[2];
			strUser = f.text[3];
			strPwd = f.text[4];
			strPath = f.text[5];
		}

		public static byte[] parseContent(byte[] svr, int port, int mode, byte[] user, byte[] pwd, byte[] path) {
			return Fields.pack(LAYOUT, svr, port, mode, user, pwd, path);
		}
	}

	/* About the camera (12840): strModel[64], strVersion[64], strIp[64], strSsid[64] (the Wi-Fi it is on), u32Users online. */
	public static class HI_P2P_S_DEV_INFO {
		static final String LAYOUT = "ssssi";
		public byte[] strModel, strVersion, strIp, strSsid;
		public int u32Users;

		public HI_P2P_S_DEV_INFO(byte[] data) {
			Fields f = new Fields(LAYOUT, data);
			strModel = f.text[0];
			strVersion = f.text[1];
			strIp = f.text[2];
			strSsid = f.text[3];
			u32Users = f.num[4];
		}

		public static byte[] parseContent(byte[] model, byte[] version, byte[] ip, byte[] ssid, int users) {
			return Fields.pack(LAYOUT, model, version, ip, ssid, users);
		}
	}

	/*
	 * An RF sensor paired with the camera: u32Index, u32Type (0 door, 1 infrared, 2 smoke, 3 gas, 4 remote),
	 * u32Code (the sensor's own code), strName[32]. 12860 lists them (u32Num, entries), 12861 adds one (index
	 * ignored), 12862 removes the one of u32Index.
	 */
	public static class HI_P2P_S_RF {
		public static final int SIZE = 44;
		public int u32Index, u32Type, u32Code;
		public byte[] strName;

		public HI_P2P_S_RF(byte[] data, int from) {
			if (data.length < from + SIZE) {
				data = new byte[SIZE];
				from = 0;
			}
			u32Index = i32(data, from);
			u32Type = i32(data, from + 4);
			u32Code = i32(data, from + 8);
			strName = cut(data, from + 12, 32);
		}

		public static byte[] parseContent(int index, int type, int code, byte[] name) {
			byte[] b = new byte[SIZE];
			write(index, type, code, name, b, 0);
			return b;
		}

		public static void write(int index, int type, int code, byte[] name, byte[] b, int to) {
			Packet.intToByteArray_Little(index, b, to);
			Packet.intToByteArray_Little(type, b, to + 4);
			Packet.intToByteArray_Little(code, b, to + 8);
			put(name, b, to + 12, 32);
		}
	}

	/*
	 * One alarm the camera logged (12870 lists them, newest first: u32Num, entries): u32Time seconds since 1970,
	 * u32Event (as HI_P2P_EVENT), u32Index the RF sensor's index or -1.
	 */
	public static class HI_P2P_S_ALARM_LOG {
		public static final int SIZE = 12;
		public int u32Time, u32Event, u32Index;

		public HI_P2P_S_ALARM_LOG(byte[] data, int from) {
			u32Time = i32(data, from);
			u32Event = i32(data, from + 4);
			u32Index = i32(data, from + 8);
		}

		public static void write(int time, int event, int index, byte[] b, int to) {
			Packet.intToByteArray_Little(time, b, to);
			Packet.intToByteArray_Little(event, b, to + 4);
			Packet.intToByteArray_Little(index, b, to + 8);
		}
	}

	/*
	 * A recording on the SD card: u32Start and u32End seconds since 1970, u32Type 0 timed / 1 alarm, u32Size KB.
	 * 12880 lists those that start in [u32Start, u32End] of the query (u32Num, entries); 12881 with u32Start
	 * sends the file whose start it is, in pieces laid out as HI_P2P_S_SNAP_DATA.
	 */
	public static class HI_P2P_S_FILE_INFO {
		public static final int SIZE = 16;
		public int u32Start, u32End, u32Type, u32Size;

		public HI_P2P_S_FILE_INFO(byte[] data, int from) {
			u32Start = i32(data, from);
			u32End = i32(data, from + 4);
			u32Type = i32(data, from + 8);
			u32Size = i32(data, from + 12);
		}

		public static byte[] parseContent(int start, int end) {
			return pack(start, end);
		}

		public static void write(int start, int end, int type, int size, byte[] b, int to) {
			Packet.intToByteArray_Little(start, b, to);
			Packet.intToByteArray_Little(end, b, to + 4);
			Packet.intToByteArray_Little(type, b, to + 8);
			Packet.intToByteArray_Little(size, b, to + 12);
		}
	}
}
