/*
 * Stands in for the N66 camera SDK's com.velrevia.control.HiCamera, a P2P session to a camera named by its uid.
 * No camera can be had here, so a uid reaches a stand-in camera kept in this process (HiCamera.Device). It is
 * reached while it is on a Wi-Fi, or while the phone is on the camera's own access point. connect reports the
 * states 1, 2, 4 to the registered listeners (3 for a wrong password, 0 when the camera can't be reached) and
 * the camera then sends its snapshot; getCommandFunction answers from the camera's capabilities; sendIOCtrl
 * answers each command from the camera's state, so a set is seen by the next get. Listeners are called on the
 * SDK's own thread, as the real SDK does.
 */
package com.velrevia.control;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velrevia.callback.ICameraIOSessionCallback;
import com.velrevia.content.VelreViaDefines;
import com.velrevia.tools.Packet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class HiCamera {

	public static final int CAMERA_CONNECTION_STATE_DISCONNECTED = 0;
	public static final int CAMERA_CONNECTION_STATE_CONNECTING = 1;
	public static final int CAMERA_CONNECTION_STATE_CONNECTED = 2;
	public static final int CAMERA_CONNECTION_STATE_WRONG_PASSWORD = 3;
	public static final int CAMERA_CONNECTION_STATE_LOGIN = 4;

	static final int SET_WIFI = 16644, GET_WIFI_LIST = 16645, SET_ALARM_TOKEN = 16690, DEL_ALARM_TOKEN = 16691,
			SET_ALARM_ADDRESS = 16735, GET_TIME_ZONE_EXT = 16740, GET_FISH = 16761, SET_WIFI_EXT = 16763,
			GET_WIFI_LIST_EXT = 16764, SET_TIME = 28936, GET_TIME_ZONE = 28951, SNAPSHOT = 37125,
			EVENT_ALARM = 61444;
	/* Commands every camera answers; any other one only when its capabilities list it. */
	static final Set<Integer> BASIC = new HashSet<Integer>(
			Arrays.asList(SET_WIFI, GET_WIFI_LIST, SET_TIME, GET_TIME_ZONE));
	static final int CONNECT_MS = 300, RESTART_MS = 1000, SNAP_PIECE = 4096;

	static final ScheduledExecutorService P2P = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HiCamera P2P");
			t.setDaemon(true);
			return t;
		}
	});

	public String uid;
	private final Context context;
	private final String username;
	private String password;
	private volatile int state = CAMERA_CONNECTION_STATE_DISCONNECTED;
	private volatile Device device;
	private volatile Set<Integer> functions = Collections.emptySet();
	private final List<ICameraIOSessionCallback> listeners = new CopyOnWriteArrayList<ICameraIOSessionCallback>();

	public HiCamera(Context context, String uid, String username, String password) {
		this.context = context;
		this.uid = uid;
		this.username = username;
		this.password = password;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/* Used by the next connect. */
	public void setPassword(String password) {
		this.password = password;
	}

	public void registerIOSessionListener(ICameraIOSessionCallback listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void unregisterIOSessionListener(ICameraIOSessionCallback listener) {
		listeners.remove(listener);
	}

	public void unregisterIOSessionListener() {
		listeners.clear();
	}

	public int getConnectState() {
		return state;
	}

	/* Known from the first login on; false before it. */
	public boolean getCommandFunction(int cmd) {
		return functions.contains(cmd);
	}

	public synchronized void connect() {
		if (state != CAMERA_CONNECTION_STATE_DISCONNECTED && state != CAMERA_CONNECTION_STATE_WRONG_PASSWORD)
			return;
		state = CAMERA_CONNECTION_STATE_CONNECTING;
		P2P.execute(new Runnable() {
			@Override
			public void run() {
				report(CAMERA_CONNECTION_STATE_CONNECTING);
			}
		});
		P2P.schedule(new Runnable() {
			@Override
			public void run() {
				login();
			}
		}, CONNECT_MS, TimeUnit.MILLISECONDS);
	}

	public void disconnect() {
		Device d = device;
		device = null;
		if (d != null)
			d.sessions.remove(this);
		synchronized (this) {
			if (state == CAMERA_CONNECTION_STATE_DISCONNECTED)
				return;
			state = CAMERA_CONNECTION_STATE_DISCONNECTED;
		}
		P2P.execute(new Runnable() {
			@Override
			public void run() {
				report(CAMERA_CONNECTION_STATE_DISCONNECTED);
			}
		});
	}

	/* The camera answers on the SDK's thread with receiveIOCtrlData; nothing is sent unless logged in. */
	public void sendIOCtrl(final int cmd, byte[] data) {
		final Device d = device;
		if (d == null || state != CAMERA_CONNECTION_STATE_LOGIN)
			return;
		final byte[] sent = data == null ? new byte[0] : data.clone();
		P2P.execute(new Runnable() {
			@Override
			public void run() {
				if (device == d)
					d.answer(HiCamera.this, cmd, sent);
			}
		});
	}

	private void login() {
		if (state != CAMERA_CONNECTION_STATE_CONNECTING)
			return;
		Device d = Device.reach(uid, Device.phoneNetwork(context));
		if (d == null) {
			setState(CAMERA_CONNECTION_STATE_DISCONNECTED);
			return;
		}
		if (password == null || !password.equals(d.password)) {
			setState(CAMERA_CONNECTION_STATE_WRONG_PASSWORD);
			return;
		}
		device = d;
		functions = new HashSet<Integer>(d.functions);
		d.sessions.add(this);
		setState(CAMERA_CONNECTION_STATE_CONNECTED);
		setState(CAMERA_CONNECTION_STATE_LOGIN);
		d.sendSnapshot(this);
	}

	/* The camera went away (restart, power off): the session ends. */
	void lost() {
		device = null;
		synchronized (this) {
			if (state == CAMERA_CONNECTION_STATE_DISCONNECTED)
				return;
			state = CAMERA_CONNECTION_STATE_DISCONNECTED;
		}
		report(CAMERA_CONNECTION_STATE_DISCONNECTED);
	}

	private void setState(int s) {
		synchronized (this) {
			state = s;
		}
		report(s);
	}

	private void report(int s) {
		for (ICameraIOSessionCallback l : listeners)
			l.receiveSessionState(this, s);
	}

	void reply(int cmd, byte[] data, int status) {
		for (ICameraIOSessionCallback l : listeners)
			l.receiveIOCtrlData(this, cmd, data, status);
	}

	/* A Wi-Fi network around the stand-in cameras. */
	public static class Network {
		public final String ssid;
		public final byte encType;
		public final byte signal;
		public final String key;

		/* encType 0 is an open network, whose key is not checked. */
		public Network(String ssid, int encType, int signal, String key) {
			this.ssid = ssid;
			this.encType = (byte) encType;
			this.signal = (byte) signal;
			this.key = key == null ? "" : key;
		}
	}

	/*
	 * A stand-in camera, found by its uid (any case). The host adds them; the LAN search reports those on the
	 * phone's network. A camera not yet set up has no network and answers on its own access point apSsid.
	 */
	public static class Device {
		private static final Map<String, Device> all = new LinkedHashMap<String, Device>();
		/* The Wi-Fi networks the cameras see. */
		public static final List<Network> networks = new CopyOnWriteArrayList<Network>();

		public final String uid;
		public volatile String password = "admin";
		public volatile String model = "KR-N66";
		public volatile String version = "V1.0.0";
		public volatile String ip = "127.0.0.1";
		public volatile int port = 80;
		public volatile String apSsid;
		/* The Wi-Fi it is joined to, null while it waits to be set up. */
		public volatile String network;
		public volatile boolean power = true;
		public final Set<Integer> functions = new CopyOnWriteArraySet<Integer>();
		public volatile int gmtDiff = 480;
		public volatile int dstMode = 0;
		public volatile String timeZone = "GMT+08:00";
		public volatile int fish = 0;
		public volatile int fishType = 0;
		/* Last clock set: year, month, day, hour, minute, second. */
		public volatile int[] clock;
		public volatile byte[] alarmAddress;
		public volatile byte[] alarmToken;
		/* The picture sent after each login; one is drawn from the uid while none is set. */
		public volatile byte[] snapshot;
		final List<HiCamera> sessions = new CopyOnWriteArrayList<HiCamera>();

		private Device(String uid) {
			this.uid = uid;
		}

		public static synchronized Device add(String uid) {
			Device d = all.get(uid.toUpperCase(Locale.US));
			if (d == null) {
				d = new Device(uid);
				all.put(uid.toUpperCase(Locale.US), d);
			}
			return d;
		}

		public static synchronized Device find(String uid) {
			return uid == null ? null : all.get(uid.toUpperCase(Locale.US));
		}

		public static synchronized List<Device> all() {
			return new ArrayList<Device>(all.values());
		}

		public static synchronized void clear() {
			for (Device d : all.values())
				d.drop();
			all.clear();
			networks.clear();
		}

		/* The SSID the phone is on, or null when it is on no known Wi-Fi. */
		public static String phoneNetwork(Context context) {
			try {
				WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wm == null ? null : wm.getConnectionInfo();
				String s = info == null ? null : info.getSSID();
				if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
					s = s.substring(1, s.length() - 1);
				return s == null || s.isEmpty() || s.equals("<unknown ssid>") ? null : s;
			} catch (RuntimeException e) {
				return null;
			}
		}

		static Device reach(String uid, String phoneNetwork) {
			Device d = find(uid);
			if (d == null || !d.power)
				return null;
			if (d.network != null || d.apSsid != null && d.apSsid.equals(phoneNetwork))
				return d;
			return null;
		}

		/* The network on which it answers a LAN search: its Wi-Fi, or its own access point while not set up. */
		public String lan() {
			return !power ? null : network != null ? network : apSsid;
		}

		/* Sends the alarm event to every logged-in session. */
		public void alarm(final int event) {
			for (final HiCamera s : sessions) {
				P2P.execute(new Runnable() {
					@Override
					public void run() {
						s.reply(EVENT_ALARM, VelreViaDefines.HI_P2P_EVENT.parseContent(event), 0);
					}
				});
			}
		}

		/* Ends every session, as a restart or power loss does. */
		public void drop() {
			for (final HiCamera s : sessions) {
				sessions.remove(s);
				P2P.execute(new Runnable() {
					@Override
					public void run() {
						s.lost();
					}
				});
			}
		}

		/* Cameras waiting to be set up take the Wi-Fi name and key sent by smart Wi-Fi setup. */
		public static void hearSetup(String ssid, String key) {
			for (Device d : all())
				if (d.power && d.network == null)
					d.join(ssid, key);
		}

		/*
		 * Takes a Wi-Fi to join: false if the camera doesn't see it. Otherwise the camera restarts its Wi-Fi and
		 * is on that network if the key fits, else back waiting to be set up.
		 */
		boolean join(final String ssid, String key) {
			Network n = null;
			for (Network w : networks)
				if (w.ssid.equals(ssid))
					n = w;
			if (n == null)
				return false;
			final boolean fits = n.encType == 0 || n.key.equals(key);
			P2P.schedule(new Runnable() {
				@Override
				public void run() {
					drop();
					network = fits ? ssid : null;
				}
			}, RESTART_MS, TimeUnit.MILLISECONDS);
			return true;
		}

		void sendSnapshot(HiCamera s) {
			byte[] pic = snapshot;
			if (pic == null)
				snapshot = pic = drawSnapshot(uid);
			for (int off = 0; off < pic.length; off += SNAP_PIECE)
				s.reply(SNAPSHOT, VelreViaDefines.HI_P2P_S_SNAP_DATA.parseContent(pic.length, off, pic,
						Math.min(SNAP_PIECE, pic.length - off)), 0);
		}

		void answer(HiCamera s, int cmd, byte[] data) {
			if (!BASIC.contains(cmd) && !functions.contains(cmd)) {
				s.reply(cmd, new byte[0], -1);
				return;
			}
			switch (cmd) {
			case GET_WIFI_LIST: {
				List<Network> list = new ArrayList<Network>(networks);
				byte[] b = new byte[4 + list.size() * VelreViaDefines.SWifiAp.getTotalSize()];
				Packet.intToByteArray_Little(list.size(), b, 0);
				for (int i = 0; i < list.size(); i++)
					entry(list.get(i)).write(b, 4 + i * VelreViaDefines.SWifiAp.getTotalSize());
				s.reply(cmd, b, 0);
				break;
			}
			case GET_WIFI_LIST_EXT: {
				List<Network> list = new ArrayList<Network>(networks);
				int from = 0;
				do {
					int n = Math.min(10, list.size() - from);
					byte[] b = VelreViaDefines.HI_P2P_S_WIFI_LIST_EXT.parseContent(n, from + n == list.size() ? 1 : 0);
					for (int i = 0; i < n; i++) {
						VelreViaDefines.SWifiAp a = entry(list.get(from + i));
						VelreViaDefines.SWifiAp_Ext.write(a.strSSID, a.Mode, a.EncType, a.Signal, a.Status, b,
								VelreViaDefines.HI_P2P_S_WIFI_LIST_EXT.HEAD + i * VelreViaDefines.SWifiAp_Ext.SIZE);
					}
					s.reply(cmd, b, 0);
					from += n;
				} while (from < list.size());
				break;
			}
			case SET_WIFI:
			case SET_WIFI_EXT: {
				VelreViaDefines.HI_P2P_S_WIFI_PARAM p = cmd == SET_WIFI ? new VelreViaDefines.HI_P2P_S_WIFI_PARAM(data)
						: new VelreViaDefines.HI_P2P_S_WIFI_PARAM_NEWPWD255_EXT1(data);
				String ssid = new String(p.strSSID, StandardCharsets.UTF_8);
				boolean ok = !ssid.isEmpty() && join(ssid, new String(p.strKey, StandardCharsets.UTF_8));
				s.reply(cmd, data, ok ? 0 : -1);
				break;
			}
			case SET_TIME: {
				VelreViaDefines.HI_P2P_S_TIME_PARAM t = new VelreViaDefines.HI_P2P_S_TIME_PARAM(data);
				clock = new int[] { t.u32Year, t.u32Month, t.u32Day, t.u32Hour, t.u32Minute, t.u32Second };
				s.reply(cmd, data, 0);
				break;
			}
			case GET_TIME_ZONE:
				s.reply(cmd, VelreViaDefines.HI_P2P_S_TIME_ZONE.parseContent(gmtDiff, dstMode), 0);
				break;
			case GET_TIME_ZONE_EXT:
				s.reply(cmd, VelreViaDefines.HI_P2P_S_TIME_ZONE_EXT.parseContent(timeZone.getBytes(StandardCharsets.UTF_8),
						dstMode), 0);
				break;
			case GET_FISH:
				s.reply(cmd, VelreViaDefines.HI_P2P_DEV_FISH.parseContent(fish, fishType), 0);
				break;
			case SET_ALARM_ADDRESS:
				alarmAddress = data;
				s.reply(cmd, data, 0);
				break;
			case SET_ALARM_TOKEN:
				alarmToken = data;
				s.reply(cmd, data, 0);
				break;
			case DEL_ALARM_TOKEN:
				alarmToken = null;
				s.reply(cmd, data, 0);
				break;
			default:
				s.reply(cmd, new byte[0], -1);
			}
		}

		/* Mode 0 (infrastructure); status 1 for the network the camera is on. */
		private VelreViaDefines.SWifiAp entry(Network n) {
			return new VelreViaDefines.SWifiAp(n.ssid.getBytes(StandardCharsets.UTF_8), (byte) 0, n.encType, n.signal,
					(byte) (n.ssid.equals(network) ? 1 : 0));
		}

		/* A 96x54 24-bit BMP whose colours follow the uid. */
		static byte[] drawSnapshot(String uid) {
			int w = 96, h = 54, row = w * 3, size = 54 + row * h, c = uid.hashCode();
			byte[] b = new byte[size];
			b[0] = 'B';
			b[1] = 'M';
			Packet.intToByteArray_Little(size, b, 2);
			Packet.intToByteArray_Little(54, b, 10);
			Packet.intToByteArray_Little(40, b, 14);
			Packet.intToByteArray_Little(w, b, 18);
			Packet.intToByteArray_Little(h, b, 22);
			b[26] = 1;
			b[28] = 24;
			Packet.intToByteArray_Little(row * h, b, 34);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int p = 54 + y * row + x * 3;
					b[p] = (byte) ((c & 0xff) * x / w);
					b[p + 1] = (byte) ((c >> 8 & 0xff) * (h - y) / h);
					b[p + 2] = (byte) (0x40 + (c >> 16 & 0x7f) * (x + y) / (w + h));
				}
			}
			return b;
		}
	}
}
