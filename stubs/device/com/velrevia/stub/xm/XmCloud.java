/*
 * Stands in for the camera SDK's vendor cloud (accounts, manager server, device list, shares, TF-card index,
 * alarm pictures, cloud storage) and for the N68 cameras behind it. The state is static, for the whole run: the
 * SDK keeps two XmSysApi objects and both reach the same cloud. The natives (ShadowXmSysApi and the controller
 * shadows) read and change it; events go to the XmSysEventDistributor the SDK registered, on a thread of their
 * own as the native library's would.
 */
package com.velrevia.stub.xm;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRenameDev;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class XmCloud {

	/* The password the app's PuweiSDK logs in with; the accounts are those of the alarm cloud's users. */
	public static final String APP_PSW = "PW_PASSWORD_PLACEHOLDER";
	public static final String OWNER = "13800138000_wsd05_p_calviza", FRIEND = "13900139000_wsd05_p_calviza";
	/* Cameras: two bound N68 cameras (the second unplugged), the N65 panel's camera, one waiting to be set up. */
	public static final String LIVING = "A0B1C2D3E405", GARDEN = "A0B1C2D3E406", PANEL = "6F1A2B3C4D5E6F70",
			NEW_CAM = "A0B1C2D3E407";
	public static final String MODEL = "N68";

	/* Error codes the stand-in answers with. */
	public static final int ERR_LOGIN = 15000, ERR_NOT_LOGIN = 16006, ERR_NO_DEVICE = 50001, ERR_OFFLINE = 16001,
			ERR_NOT_OWNER = 16002, ERR_NO_TFCARD = 16003, ERR_PSW = 16004, ERR_NO_ACCOUNT = 16005, ERR_CODE = 16007,
			ERR_NO_CLOUD = 16008, ERR_MGR_TIMEOUT = 1203, ERR_PARAM = 14000;

	public static final class Account {
		public final String name;
		public String psw;
		public final long userId;

		Account(String name, String psw, long userId) {
			this.name = name;
			this.psw = psw;
			this.userId = userId;
		}
	}

	public static final class Recording {
		public final long start, end;
		public final boolean alarm;

		Recording(long start, long end, boolean alarm) {
			this.start = start;
			this.end = end;
			this.alarm = alarm;
		}
	}

	public static final class Camera {
		public final String uuid;
		public int id;
		public String name;
		public String owner;
		public final List<String> sharedTo = new ArrayList<>();
		/* powered and on the Wi-Fi; waiting: not set up yet, listening for a smart-config broadcast */
		public boolean online = true, waiting;
		public String ssid = "Home-2G";
		public int wifiDb = 80;
		public String version = "a_b_V3.08.10", newVersion = "a_b_V3.09.02";
		/* volume: the switch bits (XmVolume.TipVolumeType / ExtraType mType) and the three levels */
		public int volumeBits = 0x1 | 0x4 | 0x400, tipVolume = 60, intercomVolume = 70, micVolume = 50;
		/* mode[0]: 0 off, 1 motion push, 2 the N65's own alarm mode */
		public int[] alarmMode = { 1, 0, 0, 0 };
		/* encryption level 1: the key made from the owner's account, 2: the custom key */
		public int encLevel = 1;
		public String customKey = "";
		public int installAngle = 0, language = 1, zone = 480, trackState = 0, storageMode = 0;
		public int recordBegin = 0, recordEnd = 24 * 3600;
		public int motionSensitivity = 2, motionEnable = 1, ledMode = 0, ledBright = 50;
		public boolean tfCard = true, cloudBought, cloudOpen;
		public int tfTotalMb = 30436, tfUsedMb = 5120;
		public int guardState, guardPosition, guardTime;
		public boolean talking;
		public long talkBytes, formattedAt;
		/* a day's start (seconds) -> recordings; days are made when first asked for */
		final Map<Long, List<Recording>> days = new LinkedHashMap<>();
		public final List<XmAlarm> alarms = new ArrayList<>();
		public int reboots;

		Camera(String uuid) {
			this.uuid = uuid;
		}

		/* The key a player must give: the owner's default key (key version 1: with the uuid) or the custom one. */
		public String key() {
			return encLevel >= 2 ? customKey : defaultKey(owner) + uuid.toUpperCase();
		}

		/* The TF card's recordings of the day holding t (seconds): a clip every 3 hours and one alarm clip. */
		public synchronized List<Recording> day(long t) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(t * 1000);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			long day = c.getTimeInMillis() / 1000;
			List<Recording> list = days.get(day);
			if (list == null) {
				list = new ArrayList<>();
				long now = System.currentTimeMillis() / 1000;
				for (int h = 0; h < 24 && tfCard; h += 3) {
					long s = day + h * 3600L + 5 * 60;
					if (s + 600 <= now && s >= formattedAt)
						list.add(new Recording(s, s + 600, false));
					if (h == 9 && s + 3600 + 120 <= now && s + 3600 >= formattedAt)
						list.add(new Recording(s + 3600, s + 3600 + 120, true));
				}
				days.put(day, list);
			}
			return list;
		}
	}

	static final Map<String, Account> accounts = new LinkedHashMap<>();
	static final Map<String, Camera> cameras = new LinkedHashMap<>();
	/* account -> verify code sent last */
	static final Map<String, String> codes = new LinkedHashMap<>();
	static Account session;
	static boolean inited, mgrConnected, lanSearching;
	static String mgrIp;
	static XmErrInfo lastErr = new XmErrInfo(0L, 0L, "");
	static XmSysEventDistributor distributor;
	static int nextCameraId = 1001;
	static long nextUserId = 2001;
	/* the broadcast of a smart-config pairing: the Wi-Fi the waiting camera is told to join */
	static String pairingSsid, pairingPsw, joined;
	static final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "xm-native-event");
		t.setDaemon(true);
		return t;
	});

	static {
		seed();
	}

	private XmCloud() {
	}

	/* Back to the seeded accounts and cameras, nobody logged in, new players; the distributor stays. */
	public static synchronized void reset() {
		accounts.clear();
		cameras.clear();
		codes.clear();
		session = null;
		inited = mgrConnected = lanSearching = false;
		pairingSsid = pairingPsw = joined = null;
		nextCameraId = 1001;
		nextUserId = 2001;
		lastErr = new XmErrInfo(0L, 0L, "");
		ShadowXmSysApi.resetControllers();
		seed();
	}

	private static void seed() {
		addAccount(OWNER, APP_PSW);
		addAccount(FRIEND, APP_PSW);
		bind(addCamera(LIVING, "Living room"), OWNER);
		Camera g = bind(addCamera(GARDEN, "Garden"), OWNER);
		g.online = false;
		g.version = "a_b_V3.02.70"; // a firmware that keeps its own key when played; too old for tracking
		Camera p = bind(addCamera(PANEL, "Hall panel"), OWNER);
		p.alarmMode = new int[] { 2, 0, 0, 0 };
		addCamera(NEW_CAM, "N68 camera").waiting = true;
	}

	public static synchronized Account addAccount(String name, String psw) {
		Account a = new Account(name, psw, nextUserId++);
		accounts.put(name, a);
		return a;
	}

	public static synchronized Camera addCamera(String uuid, String name) {
		Camera c = new Camera(uuid);
		c.name = name;
		cameras.put(uuid, c);
		return c;
	}

	static Camera bind(Camera c, String owner) {
		c.owner = owner;
		c.waiting = false;
		c.id = nextCameraId++;
		return c;
	}

	/* The camera is bound to owner and then reset into pairing mode (it waits for a broadcast again). */
	public static synchronized Camera bindTo(String uuid, String owner) {
		Camera c = bind(camera(uuid), owner);
		c.waiting = true;
		return c;
	}

	public static synchronized Camera camera(String uuid) {
		for (Camera c : cameras.values())
			if (c.uuid.equalsIgnoreCase(uuid))
				return c;
		return null;
	}

	public static synchronized Camera camera(int id) {
		for (Camera c : cameras.values())
			if (c.id == id && c.owner != null)
				return c;
		return null;
	}

	public static synchronized Account account(String name) {
		return name == null ? null : accounts.get(name.toLowerCase().trim());
	}

	public static synchronized Account session() {
		return session;
	}

	/* A camera's key made from its owner's account: its first six characters. */
	static String defaultKey(String owner) {
		if (owner == null)
			return "";
		return owner.length() > 6 ? owner.substring(0, 6) : owner;
	}

	/* The camera the logged-in account may reach (its own or shared to it); else the error is set. */
	static synchronized Camera reach(int id) {
		if (session == null) {
			err(id, ERR_NOT_LOGIN, "not login");
			return null;
		}
		Camera c = camera(id);
		if (c == null || !(session.name.equals(c.owner) || c.sharedTo.contains(session.name))) {
			err(id, ERR_NO_DEVICE, "device not exist");
			return null;
		}
		return c;
	}

	/* As reach, and the camera must be online. */
	static synchronized Camera online(int id) {
		Camera c = reach(id);
		if (c != null && !c.online) {
			err(id, ERR_OFFLINE, "device offline");
			return null;
		}
		return c;
	}

	/* As online, and the logged-in account must own it. */
	static synchronized Camera owned(int id) {
		Camera c = online(id);
		if (c != null && !session.name.equals(c.owner)) {
			err(id, ERR_NOT_OWNER, "not the owner");
			return null;
		}
		return c;
	}

	static synchronized void err(int camId, int code, String msg) {
		lastErr = new XmErrInfo(camId, code, msg);
	}

	static synchronized XmErrInfo lastErr() {
		return new XmErrInfo(lastErr.errId, lastErr.errCode, lastErr.discribe);
	}

	/* The device as the logged-in account sees it; a shared one carries its owner after '@' and owner type 1. */
	static XmDevice device(Camera c) {
		boolean own = session != null && session.name.equals(c.owner);
		XmDevice d = new XmDevice(c.id, c.uuid, own ? c.name : c.name + "@" + defaultKey(c.owner));
		d.setmDevPara(MODEL);
		d.setmOwnerType(own ? 0 : 1);
		d.setmServerCode(XmConfigServer.SERVER_CODE);
		return d;
	}

	static synchronized List<XmDevice> devicesOfSession() {
		List<XmDevice> list = new ArrayList<>();
		for (Camera c : cameras.values())
			if (c.owner != null && (session.name.equals(c.owner) || c.sharedTo.contains(session.name)))
				list.add(device(c));
		return list;
	}

	/* Hands an event to the SDK's distributor, as the native library does, on its own thread. */
	static void dispatch(final int id, final Object data) {
		final XmSysEventDistributor d = distributor;
		if (d == null)
			return;
		events.execute(() -> d.dispatchEvent(new XmSysEventDistributor.EventInfo(id, data)));
	}

	/* Waits until the events raised so far have been handed over. */
	public static void drainEvents() {
		try {
			events.submit(() -> {
			}).get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/* For the start: the config server up (it also comes up with the SDK's first native call). */
	public static void start() {
		XmConfigServer.ensureStarted();
	}

	public static void stop() {
		reset();
	}

	/*
	 * Host events: "camera-online MAC on|off" (the camera is plugged in or unplugged), "camera-alarm MAC" (it
	 * sees motion), "camera-rename MAC NAME" (renamed on another phone). False for another verb or MAC.
	 */
	public static boolean event(String verb, String arg) {
		String[] a = arg.trim().split("\\s+", 2);
		Camera c = camera(a[0]);
		if (c == null || c.id == 0)
			return false;
		switch (verb) {
			case "camera-online":
				setOnline(c.uuid, a.length < 2 || !a[1].trim().equals("off"));
				return true;
			case "camera-alarm":
				return alarm(c.uuid) != null;
			case "camera-rename":
				if (a.length < 2)
					return false;
				rename(c.uuid, a[1].trim());
				return true;
			default:
				return false;
		}
	}

	/* The camera is plugged in or unplugged; its viewers see it come and go. */
	public static void setOnline(String uuid, boolean on) {
		Camera c = camera(uuid);
		if (c == null)
			return;
		synchronized (XmCloud.class) {
			c.online = on;
		}
		if (c.id != 0)
			dispatch(on ? XmSysEventDistributor.ID_DevOnline : XmSysEventDistributor.ID_DevOffline, c.id);
	}

	/* The camera sees motion: an alarm with its picture, reported to the account. */
	public static XmAlarm alarm(String uuid) {
		Camera c = camera(uuid);
		if (c == null || c.id == 0)
			return null;
		XmAlarm a = new XmAlarm();
		a.setmCameraId(c.id);
		a.setmAlarmType(1);
		a.setmAlarmTime(System.currentTimeMillis() / 1000);
		synchronized (XmCloud.class) {
			c.alarms.add(a);
		}
		dispatch(XmSysEventDistributor.ID_Alarm, a);
		return a;
	}

	/* The account buys cloud storage for the camera (no run does this by itself). */
	public static synchronized void buyCloud(String uuid) {
		Camera c = camera(uuid);
		if (c != null)
			c.cloudBought = true;
	}

	/* The camera gets a new name on another phone; this one hears of it. */
	public static void rename(String uuid, String name) {
		Camera c = camera(uuid);
		if (c == null || c.id == 0)
			return;
		synchronized (XmCloud.class) {
			c.name = name;
		}
		XmRenameDev r = new XmRenameDev();
		r.setCameraId(c.id);
		r.setNewName(name);
		dispatch(XmSysEventDistributor.ID_DevRename, r);
	}
}
