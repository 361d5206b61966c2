/*
 * Finds devices on the local network in two ways. search and searchWithTime run a broadcast scan
 * and a multicast scan on two threads through native calls, parse each 16 KB reply buffer into
 * HiSearchResult entries, and post a scan message to a Handler; after the second message the
 * Handler merges both lists by uid into deviceList and hands it to OnSearchResult. search2 instead
 * starts a native search that reports devices through callback, which drops repeated uids and
 * forwards the rest to ISearchResult via the same Handler. Each constructor sets only one of the
 * two listeners.
 */
package com.velrevia.tools;

import android.os.Handler;
import android.os.Message;

import com.velrevia.base.HiLog;
import com.velrevia.base.HiThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HiSearchSDK {

	private int recv_index = 0;

	private static final int HANDLE_MESSAGE_RECV_RESULT = 0x10000002;

	private static final int HANDLE_MESSAGE_SCAN_RESULT = 0x10000001;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * that thread needs one, and all listener calls run there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MESSAGE_SCAN_RESULT: {
				recv_index++;
				if (onSearchResult != null) {
					// Each scan thread sends one message, so the merge runs only once the second
					// arrives; resetting to 0 readies the count for the next search.
					if (recv_index >= 2) {
						// Broadcast entries go in first, so when both scans see a uid the
						// broadcast entry is kept and the multicast one is dropped.
						for (HiSearchResult result0 : deviceListBordcast) {
							boolean isbool = false;
							for (HiSearchResult result : deviceList) {
								if (result.uid.equals(result0.uid)) {
									isbool = true;
									break;
								}
							}
							if (!isbool)
								deviceList.add(result0);
						}
						for (HiSearchResult result0 : deviceListMulip) {
							boolean isbool = false;
							for (HiSearchResult result : deviceList) {
								if (result.uid.equals(result0.uid)) {
									isbool = true;
									break;
								}
							}
							if (!isbool)
								deviceList.add(result0);
						}
						onSearchResult.searchResult(deviceList);
						recv_index = 0;
					}
				}
			}
				break;
			case HANDLE_MESSAGE_RECV_RESULT:
				HiSearchResult deviceInfo = (HiSearchResult) msg.obj;
				callbackSearchResult(deviceInfo);
				break;
			}
		}
	};

	private ISearchResult iSearchResult;
	private OnSearchResult onSearchResult;

	/**
	 * Timeout handed to both native scans; searchWithTime raises anything below 3 to 3, so 1
	 * becomes 3 while 10 stays 10.
	 */
	private int time = 3;

	public HiSearchSDK(ISearchResult result) {
		this.iSearchResult = result;
	}

	/**
	 * uids already reported on the search2 path, so callback forwards each device only once per
	 * search2 run.
	 */
	private List<String> deviceUidList = Collections.synchronizedList(new ArrayList<String>());

	public HiSearchSDK(OnSearchResult result) {
		this.onSearchResult = result;
	}

	public void search() {
		recv_index = 0;
		// Clearing all three lists before the threads start keeps results of an earlier search out
		// of this one.
		deviceList.clear();
		deviceListBordcast.clear();
		deviceListMulip.clear();
		new ThreadSearch().startThread();
		new ThreadSearchMulip().startThread();
	}

	/**
	 * 
	 * @param time
	 *            时间
	 */
	public void searchWithTime(int time) {
		if (time <= 3) {
			time = 3;
		}
		this.time = time;
		recv_index = 0;
		deviceList.clear();
		deviceListBordcast.clear();
		deviceListMulip.clear();
		new ThreadSearch().startThread();
		new ThreadSearchMulip().startThread();
	}

	/**
	 * deviceList holds the merged result; the other two are filled on the scan threads and read on
	 * the Handler thread, hence synchronized lists.
	 */
	private List<HiSearchResult> deviceList = Collections.synchronizedList(new ArrayList<HiSearchResult>());
	private List<HiSearchResult> deviceListBordcast = Collections.synchronizedList(new ArrayList<HiSearchResult>());
	private List<HiSearchResult> deviceListMulip = Collections.synchronizedList(new ArrayList<HiSearchResult>());

	private void callbackSearchResult(HiSearchResult res) {
		if (iSearchResult != null) {
			iSearchResult.onReceiveSearchResult(res);
		}
	}

	public class HiSearchResult {
		public String uid, ip;

		public int port;

		public String name, version;

		public HiSearchResult(String uid, String ip, int port, String deviceName, String version) {
			super();
			this.uid = uid;
			this.ip = ip;
			this.port = port;
			this.name = deviceName;
			this.version = version;
		}

	}

	public interface ISearchResult {
		void onReceiveSearchResult(HiSearchResult result);
	}

	public interface OnSearchResult {
		void searchResult(List<HiSearchResult> result);
	}

	private native void start();

	private native void end();

	/**
	 * Loads the native library on every call; a failed load is only printed and exceptions thrown
	 * by start are ignored, so no error reaches the caller.
	 */
	public void search2() {
		deviceUidList.clear();
		try {
			System.loadLibrary("VelreViaAndroid");
		} catch (UnsatisfiedLinkError e) {
			System.out.println("loadLibrary(VelreViaAndroid)," + e.getMessage());
		}
		try {
			this.start();
		} catch (Exception e) {
		}
	}

	public void stop() {
		try {
			this.end();
		} catch (Exception e) {
		}
	}

	/**
	 * Ignores a uid already in deviceUidList; otherwise records it and posts a trimmed
	 * HiSearchResult to the Handler, which passes it to ISearchResult on the Handler thread.
	 */
	private void callback(String uid, String ipaddr, int port, String models, String ver) {
		if (deviceUidList.contains(uid)) {
			return;
		}
		deviceUidList.add(new String(uid));
		final Message msg = handler.obtainMessage();
		msg.what = HANDLE_MESSAGE_RECV_RESULT;
		msg.obj = new HiSearchResult(new String(uid).trim(), new String(ipaddr).trim(), port,
				new String(models).trim(), new String(ver).trim());
		handler.sendMessage(msg);
	}

	private class ThreadSearch extends HiThread {

		@Override
		public void run() {
			// The native scan fills this 16 KB buffer and HI_LAN_SEARCH_RESULT parses it.
			byte[] recv = new byte[1024 * 16];
			SearchDevices(recv, time);
			HI_LAN_SEARCH_RESULT dev = new HI_LAN_SEARCH_RESULT(recv);
			if (dev != null && dev.search_info.length > 0)
				for (HI_LAN_SEARCH_INFO s : dev.search_info) {
					HiLog.v("guangbo " + new String(s.uid).trim() + new String(s.ip).trim());
					deviceListBordcast.add(new HiSearchResult(new String(s.uid).trim(), new String(s.ip).trim(),
							s.port, new String(s.name).trim(), new String(s.version).trim()));
				}
			// Sent even when no device was found, so the Handler's two-message count still
			// completes.
			Message msg = handler.obtainMessage();
			msg.what = HANDLE_MESSAGE_SCAN_RESULT;
			handler.sendMessage(msg);
		}
	}

	private class ThreadSearchMulip extends HiThread {

		@Override
		public void run() {
			byte[] recv = new byte[1024 * 16];
			SearchDevicesMulip(recv, time);
			HI_LAN_SEARCH_RESULT dev = new HI_LAN_SEARCH_RESULT(recv);
			if (dev != null && dev.search_info.length > 0)
				for (HI_LAN_SEARCH_INFO s : dev.search_info) {
					HiLog.v("zubo " + new String(s.uid).trim() + new String(s.ip).trim());
					deviceListMulip.add(new HiSearchResult(new String(s.uid).trim(), new String(s.ip).trim(), s.port,
							new String(s.name).trim(), new String(s.version).trim()));
				}
			Message msg = handler.obtainMessage();
			msg.what = HANDLE_MESSAGE_SCAN_RESULT;
			handler.sendMessage(msg);
		}
	}

	/**
	 * One 152-byte record: 48 bytes uid, 20 ip, 4 port, 40 name, 40 version; the byte arrays keep
	 * trailing padding, which callers strip with new String(...).trim().
	 */
	private static class HI_LAN_SEARCH_INFO {
		public byte[] uid = new byte[48];
		public byte[] ip = new byte[20];
		public int port;
		public byte[] name = new byte[40];
		public byte[] version = new byte[40];

		public HI_LAN_SEARCH_INFO(byte[] array, int pos) {
			System.arraycopy(array, pos, uid, 0, 48);
			System.arraycopy(array, pos + 48, ip, 0, 20);
			pos += 48 + 20;
			port = Packet.byteArrayToInt_Little(array, pos);
			pos += 4;
			System.arraycopy(array, pos, name, 0, 40);
			System.arraycopy(array, pos + 40, version, 0, 20);
		}

	}

	private static class HI_LAN_SEARCH_RESULT {
		public int num;
		public HI_LAN_SEARCH_INFO search_info[];

		public HI_LAN_SEARCH_RESULT(byte[] array) {
			int i = 0;
			num = Packet.byteArrayToInt_Little(array, i);
			// Caps the count at the records that fit after the 4-byte header: for a 16384-byte
			// buffer, (16384 - 4) / 152 = 107, so a count of 500 becomes 107 and a negative count
			// becomes 0.
			int maxNum = (array.length - 4) / 152;
			if (num < 0) {
				num = 0;
			} else if (num > maxNum) {
				num = maxNum;
			}
			search_info = new HI_LAN_SEARCH_INFO[num];
			i += 4;
			// Records start at offset 4 and follow every 152 bytes: 4, 156, 308 and so on.
			for (int j = 0; j < num; j++) {
				search_info[j] = new HI_LAN_SEARCH_INFO(array, i);
				i += 152;
			}
		}
	}

	private native int SearchDevices(byte[] devices, int timeout);

	private native int SearchDevicesMulip(byte[] devices, int timeout);

}
