/*
 * Stands in for the N66 camera SDK's com.velrevia.control.HiCamera, a P2P session to a camera named by its uid.
 * No camera can be had here, so a uid reaches a stand-in camera kept in this process (HiCamera.Device). It is
 * reached while it is on a Wi-Fi, or while the phone is on the camera's own access point. connect reports the
 * states 1, 2, 4 to the registered listeners (3 for a wrong password, 0 when the camera can't be reached) and
 * the camera then sends its snapshot; getCommandFunction answers from the camera's capabilities; sendIOCtrl
 * answers each command from the camera's state, so a set is seen by the next get. Listeners are called on the
 * SDK's own thread, as the real SDK does. startLiveShow draws the camera's picture (raw YUV 4:2:0 frames, as no
 * H.264 coder can be had) into a HiGLMonitor; startRecording writes those frames with coder.EncMp4. Command
 * numbers the app's own code doesn't name are the stand-in's own; VelreViaDefines lays out their data.
 */
package com.velrevia.control;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velrevia.callback.ICameraIOSessionCallback;
import com.velrevia.coder.EncMp4;
import com.velrevia.content.VelreViaDefines;
import com.velrevia.tools.Packet;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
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
	static final int GET_VIDEO = 12545, SET_VIDEO = 12546, GET_AUDIO = 12561, SET_AUDIO = 12562, SET_USER = 12290,
			GET_MD = 12800, SET_MD = 12801, GET_ALARM_ACTION = 12802, SET_ALARM_ACTION = 12803, GET_SD = 12820,
			FORMAT_SD = 12821, GET_DEV_INFO = 12840, GET_RF = 12860, ADD_RF = 12861, DEL_RF = 12862,
			GET_ALARM_LOG = 12870, GET_FILES = 12880, GET_FILE = 12881, GET_WIFI = 16646, GET_FTP = 16654,
			SET_FTP = 16655, GET_REC_AUTO = 24837, SET_REC_AUTO = 24838,
			GET_EMAIL = 28931, SET_EMAIL = 28932, GET_TIME = 28935, SET_TIME_ZONE = 28952, REBOOT = 37121,
			RESET = 37122;
	/* Commands every camera answers; any other one only when its capabilities list it. */
	static final Set<Integer> BASIC = new HashSet<Integer>(Arrays.asList(SET_WIFI, GET_WIFI_LIST, SET_TIME,
			GET_TIME_ZONE, SET_TIME_ZONE, GET_TIME, GET_WIFI, SET_USER, GET_MD, SET_MD, GET_ALARM_ACTION,
			SET_ALARM_ACTION, GET_SD, FORMAT_SD, GET_DEV_INFO, GET_RF, ADD_RF, DEL_RF, GET_ALARM_LOG, GET_FILES,
			GET_FILE));
	/* A set is answered when the camera lists its get. */
	static final Map<Integer, Integer> SET_OF = new LinkedHashMap<Integer, Integer>();
	static {
		int[] pairs = { SET_VIDEO, GET_VIDEO, SET_AUDIO, GET_AUDIO, SET_FTP, GET_FTP, SET_REC_AUTO, GET_REC_AUTO,
				SET_EMAIL, GET_EMAIL };
		for (int i = 0; i < pairs.length; i += 2)
			SET_OF.put(pairs[i], pairs[i + 1]);
	}
	static final int CONNECT_MS = 300, RESTART_MS = 1000, SNAP_PIECE = 4096, FILE_PIECE = 32768;
	/* Alarm recordings: seconds long, drawn at CLIP_FPS frames of CLIP_W x CLIP_H; at most RF_MAX RF sensors. */
	static final int ALARM_CLIP = 10, CLIP_FPS = 5, CLIP_W = 160, CLIP_H = 90, RF_MAX = 16;
	/* Live frames: a frame every FRAME_MS, an I frame every KEY_EVERY frames. */
	static final int FRAME_MS = 100, KEY_EVERY = 10;

	static final ScheduledExecutorService P2P = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HiCamera P2P");
			t.setDaemon(true);
			return t;
		}
	});
	static final ScheduledExecutorService LIVE = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HiCamera live");
			t.setDaemon(true);
			return t;
		}
	});

	public String uid;
	private final Context context;
	private String username;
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

	/* Used by the next connect. */
	public void setUsername(String username) {
		this.username = username;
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
		stopLiveShow();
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
		if (password == null || !password.equals(d.password) || username != null && !username.equals(d.user)) {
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
		stopLiveShow();
		device = null;
		synchronized (this) {
			if (state == CAMERA_CONNECTION_STATE_DISCONNECTED)
				return;
			state = CAMERA_CONNECTION_STATE_DISCONNECTED;
		}
		report(CAMERA_CONNECTION_STATE_DISCONNECTED);
	}

	private ScheduledFuture<?> live;
	private int[] recorder;
	private int frames, liveWidth, liveHeight;

	/*
	 * Shows the camera's picture in monitor while logged in: quality 0 the main stream (320x180), else the sub
	 * stream (160x90). 0, or -1 when not logged in.
	 */
	public synchronized int startLiveShow(int quality, final HiGLMonitor monitor) {
		final Device d = device;
		if (d == null || state != CAMERA_CONNECTION_STATE_LOGIN || monitor == null)
			return -1;
		stopLiveShow();
		final int w = quality == 0 ? 320 : 160, h = quality == 0 ? 180 : 90;
		final long start = System.currentTimeMillis();
		liveWidth = w;
		liveHeight = h;
		frames = 0;
		live = LIVE.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				int ms = (int) (System.currentTimeMillis() - start);
				byte[] yuv = d.frame(w, h, ms);
				monitor.setYuvFrameData(yuv, w, h);
				synchronized (HiCamera.this) {
					if (recorder != null)
						EncMp4.HIEncMp4write(recorder[0], yuv, yuv.length, frames % KEY_EVERY == 0 ? 0 : 1, ms);
					frames++;
				}
			}
		}, 0, FRAME_MS, TimeUnit.MILLISECONDS);
		return 0;
	}

	public synchronized void stopLiveShow() {
		stopRecording();
		if (live != null)
			live.cancel(false);
		live = null;
	}

	/* Records the live picture to path (read back by sdk.PlayLocal) until stopRecording: 0, or -1. */
	public synchronized int startRecording(String path) {
		if (live == null || recorder != null)
			return -1;
		int[] handle = new int[1];
		if (EncMp4.HIEncMp4init(handle, liveWidth, liveHeight, path, -1) != 0)
			return -1;
		recorder = handle;
		frames = 0;
		return 0;
	}

	public synchronized void stopRecording() {
		if (recorder != null)
			EncMp4.HIEncMp4deinit(recorder[0]);
		recorder = null;
	}

	public synchronized boolean isRecording() {
		return recorder != null;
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
		public volatile String user = "admin";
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
		/* Camera clock set at clockAt (ms); until set, the phone's clock in the camera's time zone. */
		public volatile long clockAt;
		/* The settings, as the ints of their VelreViaDefines structures. */
		public volatile int[] motion, action, recAuto, audio;
		/* Per stream (0 main, 1 sub): bit rate, frame rate, quality. */
		public final int[][] video = new int[2][];
		/* E-mail and FTP settings as last set (VelreViaDefines layouts). */
		public volatile byte[] email, ftp;
		/* SD card size in MB, 0 for no card. */
		public volatile int sdTotal = 15000;
		/* RF sensors (HI_P2P_S_RF entries), alarms (time, event, RF index; newest first), recordings (start, end, type). */
		public final List<byte[]> rf = new CopyOnWriteArrayList<byte[]>();
		public final List<int[]> alarms = new CopyOnWriteArrayList<int[]>();
		public final List<int[]> recordings = new CopyOnWriteArrayList<int[]>();
		final List<HiCamera> sessions = new CopyOnWriteArrayList<HiCamera>();

		private Device(String uid) {
			this.uid = uid;
			defaults();
		}

		/* Factory settings; the Wi-Fi it is on stays. */
		void defaults() {
			user = "admin";
			password = "admin";
			motion = new int[] { 1, 50 };
			action = new int[] { 1, 0, 0, 1, 0 };
			recAuto = new int[] { 0, 10, 0 };
			audio = new int[] { 1, 50, 50 };
			video[0] = new int[] { 2048, 25, 1 };
			video[1] = new int[] { 512, 15, 3 };
			email = VelreViaDefines.HI_P2P_S_EMAIL_PARAM.parseContent(null, 25, 0, null, null, null, null, null);
			ftp = VelreViaDefines.HI_P2P_S_FTP_PARAM.parseContent(null, 21, 1, null, null, null);
			rf.clear();
			alarms.clear();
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

		/*
		 * Sends the alarm event to every logged-in session and logs it; with a card in and "record" among the
		 * alarm actions it records ALARM_CLIP seconds.
		 */
		public void alarm(final int event) {
			int now = (int) (System.currentTimeMillis() / 1000);
			alarms.add(0, new int[] { now, event, -1 });
			while (alarms.size() > 100)
				alarms.remove(alarms.size() - 1);
			if (sdTotal > 0 && action[3] == 1)
				recordings.add(new int[] { now, now + ALARM_CLIP, 1 });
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
			Integer get = SET_OF.get(cmd);
			if (!BASIC.contains(cmd) && !functions.contains(get == null ? cmd : get)) {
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
				clockAt = System.currentTimeMillis();
				s.reply(cmd, data, 0);
				break;
			}
			case GET_TIME: {
				Calendar c = now();
				s.reply(cmd, VelreViaDefines.HI_P2P_S_TIME_PARAM.parseContent(c.get(Calendar.YEAR),
						c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
						c.get(Calendar.MINUTE), c.get(Calendar.SECOND)), 0);
				break;
			}
			case SET_TIME_ZONE: {
				VelreViaDefines.HI_P2P_S_TIME_ZONE z = new VelreViaDefines.HI_P2P_S_TIME_ZONE(data);
				boolean ok = z.s32Gmtdiff >= -720 && z.s32Gmtdiff <= 840;
				if (ok) {
					gmtDiff = z.s32Gmtdiff;
					dstMode = z.u32DstMode;
				}
				s.reply(cmd, data, ok ? 0 : -1);
				break;
			}
			case GET_WIFI: {
				Network n = null;
				for (Network w : networks)
					if (w.ssid.equals(network))
						n = w;
				s.reply(cmd, VelreViaDefines.HI_P2P_S_WIFI_PARAM.parseContent(0, n == null ? 0 : 1, (byte) 0,
						n == null ? 0 : n.encType, n == null ? null : n.ssid.getBytes(StandardCharsets.UTF_8), null), 0);
				break;
			}
			case SET_USER: {
				VelreViaDefines.HI_P2P_S_USER u = new VelreViaDefines.HI_P2P_S_USER(data);
				boolean ok = u.strUser.length > 0 && u.strPasswd.length > 0;
				if (ok) {
					user = new String(u.strUser, StandardCharsets.UTF_8);
					password = new String(u.strPasswd, StandardCharsets.UTF_8);
				}
				s.reply(cmd, data, ok ? 0 : -1);
				break;
			}
			case GET_MD:
				s.reply(cmd, VelreViaDefines.HI_P2P_S_MD_PARAM.parseContent(motion[0], motion[1]), 0);
				break;
			case SET_MD: {
				VelreViaDefines.HI_P2P_S_MD_PARAM m = new VelreViaDefines.HI_P2P_S_MD_PARAM(data);
				boolean ok = m.u32Sensitivity >= 1 && m.u32Sensitivity <= 100;
				if (ok)
					motion = new int[] { m.u32Enable == 0 ? 0 : 1, m.u32Sensitivity };
				s.reply(cmd, data, ok ? 0 : -1);
				break;
			}
			case GET_ALARM_ACTION:
				s.reply(cmd, VelreViaDefines.HI_P2P_S_ALARM_ACTION.parseContent(action[0], action[1], action[2],
						action[3], action[4]), 0);
				break;
			case SET_ALARM_ACTION: {
				VelreViaDefines.HI_P2P_S_ALARM_ACTION a = new VelreViaDefines.HI_P2P_S_ALARM_ACTION(data);
				action = new int[] { a.u32Push, a.u32Email, a.u32Snap, a.u32Rec, a.u32Ftp };
				s.reply(cmd, data, 0);
				break;
			}
			case GET_REC_AUTO:
				s.reply(cmd, VelreViaDefines.HI_P2P_S_REC_AUTO.parseContent(recAuto[0], recAuto[1], recAuto[2]), 0);
				break;
			case SET_REC_AUTO: {
				VelreViaDefines.HI_P2P_S_REC_AUTO r = new VelreViaDefines.HI_P2P_S_REC_AUTO(data);
				boolean ok = r.u32FileLen >= 1 && r.u32FileLen <= 120 && (r.u32Stream == 0 || r.u32Stream == 1);
				if (ok)
					recAuto = new int[] { r.u32Enable, r.u32FileLen, r.u32Stream };
				s.reply(cmd, data, ok ? 0 : -1);
				break;
			}
			case GET_AUDIO:
				s.reply(cmd, VelreViaDefines.HI_P2P_S_AUDIO_ATTR.parseContent(audio[0], audio[1], audio[2]), 0);
				break;
			case SET_AUDIO: {
				VelreViaDefines.HI_P2P_S_AUDIO_ATTR a = new VelreViaDefines.HI_P2P_S_AUDIO_ATTR(data);
				boolean ok = a.u32InVol >= 1 && a.u32InVol <= 100 && a.u32OutVol >= 1 && a.u32OutVol <= 100;
				if (ok)
					audio = new int[] { a.u32Enable, a.u32InVol, a.u32OutVol };
				s.reply(cmd, data, ok ? 0 : -1);
				break;
			}
			case GET_VIDEO: {
				int stream = new VelreViaDefines.HI_P2P_S_VIDEO_PARAM(data).u32Stream == 1 ? 1 : 0;
				int[] v = video[stream];
				s.reply(cmd, VelreViaDefines.HI_P2P_S_VIDEO_PARAM.parseContent(stream, v[0], v[1], v[2]), 0);
				break;
			}
			case SET_VIDEO: {
				VelreViaDefines.HI_P2P_S_VIDEO_PARAM v = new VelreViaDefines.HI_P2P_S_VIDEO_PARAM(data);
				boolean ok = (v.u32Stream == 0 || v.u32Stream == 1) && v.u32Bitrate >= 32 && v.u32Bitrate <= 8192
						&& v.u32Frame >= 1 && v.u32Frame <= 30 && v.u32Quality >= 1 && v.u32Quality <= 6;
				if (ok)
					video[v.u32Stream] = new int[] { v.u32Bitrate, v.u32Frame, v.u32Quality };
				s.reply(cmd, data, ok ? 0 : -1);
				break;
			}
			case GET_SD:
				s.reply(cmd, VelreViaDefines.HI_P2P_S_SD_INFO.parseContent(sdTotal > 0 ? 1 : 0, sdTotal,
						Math.max(0, sdTotal - used())), 0);
				break;
			case FORMAT_SD:
				if (sdTotal > 0)
					recordings.clear();
				s.reply(cmd, data, sdTotal > 0 ? 0 : -1);
				break;
			case GET_EMAIL:
				s.reply(cmd, email, 0);
				break;
			case SET_EMAIL:
				email = data;
				s.reply(cmd, data, 0);
				break;
			case GET_FTP:
				s.reply(cmd, ftp, 0);
				break;
			case SET_FTP:
				ftp = data;
				s.reply(cmd, data, 0);
				break;
			case REBOOT:
			case RESET:
				s.reply(cmd, data, 0);
				P2P.schedule(new Runnable() {
					@Override
					public void run() {
						drop();
					}
				}, RESTART_MS, TimeUnit.MILLISECONDS);
				if (cmd == RESET)
					defaults();
				break;
			case GET_DEV_INFO:
				s.reply(cmd, VelreViaDefines.HI_P2P_S_DEV_INFO.parseContent(bytes(model), bytes(version), bytes(ip),
						bytes(network), sessions.size()), 0);
				break;
			case GET_RF: {
				byte[] b = VelreViaDefines.list(rf.size(), VelreViaDefines.HI_P2P_S_RF.SIZE);
				for (int i = 0; i < rf.size(); i++)
					System.arraycopy(rf.get(i), 0, b, 4 + i * VelreViaDefines.HI_P2P_S_RF.SIZE,
							VelreViaDefines.HI_P2P_S_RF.SIZE);
				s.reply(cmd, b, 0);
				break;
			}
			case ADD_RF: {
				VelreViaDefines.HI_P2P_S_RF r = new VelreViaDefines.HI_P2P_S_RF(data, 0);
				int index = 0;
				boolean ok = rf.size() < RF_MAX && r.u32Type >= 0 && r.u32Type <= 4;
				for (byte[] e : rf) {
					VelreViaDefines.HI_P2P_S_RF o = new VelreViaDefines.HI_P2P_S_RF(e, 0);
					ok &= o.u32Code != r.u32Code;
					if (o.u32Index >= index)
						index = o.u32Index + 1;
				}
				if (ok)
					rf.add(VelreViaDefines.HI_P2P_S_RF.parseContent(index, r.u32Type, r.u32Code, r.strName));
				s.reply(cmd, data, ok ? 0 : -1);
				break;
			}
			case DEL_RF: {
				int index = new VelreViaDefines.HI_P2P_S_RF(data, 0).u32Index;
				byte[] gone = null;
				for (byte[] e : rf)
					if (new VelreViaDefines.HI_P2P_S_RF(e, 0).u32Index == index)
						gone = e;
				s.reply(cmd, data, gone != null && rf.remove(gone) ? 0 : -1);
				break;
			}
			case GET_ALARM_LOG: {
				List<int[]> list = new ArrayList<int[]>(alarms);
				byte[] b = VelreViaDefines.list(list.size(), VelreViaDefines.HI_P2P_S_ALARM_LOG.SIZE);
				for (int i = 0; i < list.size(); i++)
					VelreViaDefines.HI_P2P_S_ALARM_LOG.write(list.get(i)[0], list.get(i)[1], list.get(i)[2], b,
							4 + i * VelreViaDefines.HI_P2P_S_ALARM_LOG.SIZE);
				s.reply(cmd, b, 0);
				break;
			}
			case GET_FILES: {
				VelreViaDefines.HI_P2P_S_FILE_INFO q = new VelreViaDefines.HI_P2P_S_FILE_INFO(data, 0);
				List<int[]> found = new ArrayList<int[]>();
				for (int[] r : recordings)
					if (r[0] >= q.u32Start && r[0] <= q.u32End)
						found.add(r);
				byte[] b = VelreViaDefines.list(found.size(), VelreViaDefines.HI_P2P_S_FILE_INFO.SIZE);
				for (int i = 0; i < found.size(); i++) {
					int[] r = found.get(i);
					VelreViaDefines.HI_P2P_S_FILE_INFO.write(r[0], r[1], r[2], clipSize(r) / 1024, b,
							4 + i * VelreViaDefines.HI_P2P_S_FILE_INFO.SIZE);
				}
				s.reply(cmd, b, sdTotal > 0 ? 0 : -1);
				break;
			}
			case GET_FILE: {
				int start = new VelreViaDefines.HI_P2P_S_FILE_INFO(data, 0).u32Start;
				byte[] file = null;
				for (int[] r : recordings)
					if (r[0] == start)
						file = clip(r);
				if (file == null) {
					s.reply(cmd, new byte[0], -1);
					break;
				}
				for (int off = 0; off < file.length; off += FILE_PIECE)
					s.reply(cmd, VelreViaDefines.HI_P2P_S_SNAP_DATA.parseContent(file.length, off, file,
							Math.min(FILE_PIECE, file.length - off)), 0);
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

		/* The camera's clock now. */
		Calendar now() {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			int[] t = clock;
			if (t == null) {
				c.setTimeInMillis(System.currentTimeMillis() + gmtDiff * 60000L);
			} else {
				c.clear();
				c.set(t[0], t[1] - 1, t[2], t[3], t[4], t[5]);
				c.setTimeInMillis(c.getTimeInMillis() + System.currentTimeMillis() - clockAt);
			}
			return c;
		}

		static byte[] bytes(String s) {
			return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
		}

		/* MB the recordings take. */
		int used() {
			long n = 0;
			for (int[] r : recordings)
				n += clipSize(r);
			return (int) (n >> 20);
		}

		static int clipSize(int[] r) {
			return 20 + (r[1] - r[0]) * CLIP_FPS * (16 + CLIP_W * CLIP_H * 3 / 2);
		}

		/* A recording's file as coder.EncMp4 writes it: its seconds drawn at CLIP_FPS. */
		byte[] clip(int[] r) {
			File f = null;
			try {
				f = File.createTempFile("clip", ".mp4");
				int[] h = new int[1];
				if (EncMp4.HIEncMp4init(h, CLIP_W, CLIP_H, f.getPath(), -1) != 0)
					return null;
				for (int i = 0; i < (r[1] - r[0]) * CLIP_FPS; i++) {
					int ms = i * 1000 / CLIP_FPS;
					byte[] yuv = frame(CLIP_W, CLIP_H, ms);
					EncMp4.HIEncMp4write(h[0], yuv, yuv.length, i % KEY_EVERY == 0 ? 0 : 1, ms);
				}
				EncMp4.HIEncMp4deinit(h[0]);
				RandomAccessFile in = new RandomAccessFile(f, "r");
				byte[] b = new byte[(int) in.length()];
				in.readFully(b);
				in.close();
				return b;
			} catch (IOException e) {
				return null;
			} finally {
				if (f != null)
					f.delete();
			}
		}

		/* A YUV 4:2:0 picture at ms: colours of the uid, a light bar sweeping across once a second. */
		byte[] frame(int w, int h, int ms) {
			byte[] b = new byte[w * h * 3 / 2];
			int c = uid.hashCode(), bar = (int) ((long) ms % 1000 * w / 1000);
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					b[y * w + x] = (byte) (Math.abs(x - bar) < w / 20 ? 235 : 40 + (x + y) * 150 / (w + h));
			Arrays.fill(b, w * h, w * h * 5 / 4, (byte) (64 + (c & 0x7f)));
			Arrays.fill(b, w * h * 5 / 4, b.length, (byte) (64 + (c >> 8 & 0x7f)));
			return b;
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
