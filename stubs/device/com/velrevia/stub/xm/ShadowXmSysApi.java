/*
 * Stands in for the natives of com.nordaren.core.sys.XmSysApi (library pwnativenetsdk) that the camera SDK
 * calls: each reads or changes the stand-in cloud and cameras of XmCloud. A failing call sets the error that
 * native_getErrData hands back. Needs com.nordaren.core.sys in instrumentedPackages (System.loadLibrary in
 * XmSystem is then a no-op).
 */
package com.velrevia.stub.xm;

import android.text.format.Time;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmLanSearchInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSetIpcGurad;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.play.XmFilePlayController;
import com.nordaren.core.play.XmPTZPlayController;
import com.nordaren.core.play.XmPlaybackController;
import com.nordaren.core.play.XmRealplayController;
import com.nordaren.core.sys.XmSysApi;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.velrevia.stub.N66Cameras;
import com.velrevia.stub.xm.XmCloud.Account;
import com.velrevia.stub.xm.XmCloud.Camera;
import com.velrevia.stub.xm.XmCloud.Recording;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@Implements(XmSysApi.class)
public class ShadowXmSysApi {

	/* The Wi-Fi networks the cameras can join, with their keys. */
	static final Map<String, String> NETWORKS = new HashMap<>();
	static {
		NETWORKS.put(N66Cameras.HOME, N66Cameras.HOME_KEY);
	}
	/* How long a camera takes to join the Wi-Fi and the cloud after hearing the broadcast. */
	public static long joinMs = 1500;

	private static final Map<Class<?>, Object> controllers = new HashMap<>();
	private static XmSysDataDef.XmIPCStatusCallback ipcStatusCallback;
	static XmSysDataDef.XmPlayStreamCallback streamCallback;
	private static final Random random = new Random();

	/* A new native library: new controllers (XmCloud.reset). */
	static void resetControllers() {
		synchronized (controllers) {
			controllers.clear();
		}
		XmPlayer.stopAll();
		ipcStatusCallback = null;
	}

	private static <T> T controller(Class<T> type) {
		synchronized (controllers) {
			Object c = controllers.get(type);
			if (c == null) {
				try {
					java.lang.reflect.Constructor<T> k = type.getDeclaredConstructor();
					k.setAccessible(true);
					c = k.newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				controllers.put(type, c);
			}
			return type.cast(c);
		}
	}

	private static boolean fail(int cam, int code, String msg) {
		XmCloud.err(cam, code, msg);
		return false;
	}

	// ---------- setup, errors

	@Implementation
	protected boolean native_xmInit(XmSysDataDef.XmInitInfo info) {
		synchronized (XmCloud.class) {
			XmCloud.inited = true;
			XmCloud.mgrIp = info.MgrIp;
		}
		return true;
	}

	@Implementation
	protected void native_registeEventDistributor(XmSysEventDistributor d) {
		XmCloud.distributor = d;
		XmConfigServer.ensureStarted();
	}

	@Implementation
	protected boolean native_xmPanoExInit(XmPanoEx[] arr) {
		return true;
	}

	@Implementation
	protected void native_xmSetStreamCb(XmSysDataDef.XmPlayStreamCallback cb) {
		streamCallback = cb;
	}

	@Implementation
	public void native_cacheErrData(int camId, int errCode, String msg) {
		XmCloud.err(camId, errCode, msg);
	}

	@Implementation
	protected XmErrInfo native_getErrData() {
		return XmCloud.lastErr();
	}

	@Implementation
	protected XmRealplayController native_xmGetRealplayController() {
		return controller(XmRealplayController.class);
	}

	@Implementation
	protected XmPlaybackController native_xmGetPlaybackController() {
		return controller(XmPlaybackController.class);
	}

	@Implementation
	protected XmFilePlayController native_xmGetFileplayController() {
		return controller(XmFilePlayController.class);
	}

	@Implementation
	protected XmPTZPlayController native_xmGetPTZPlayController() {
		return controller(XmPTZPlayController.class);
	}

	// ---------- account

	@Implementation
	protected XmAccount native_xmLogin(XmSysDataDef.XmLoginInfo info) {
		synchronized (XmCloud.class) {
			Account a = XmCloud.account(info.username);
			if (a == null || !a.psw.equals(info.psw)) {
				fail(0, XmCloud.ERR_LOGIN, "account or password error");
				return null;
			}
			XmCloud.session = a;
			return new XmAccount(a.name, a.psw, info.usertype, a.userId, ipOf(XmCloud.mgrIp));
		}
	}

	@Implementation
	protected XmAccount native_xmLoginDemoAccount(int type) {
		synchronized (XmCloud.class) {
			Account demo = XmCloud.account("demo");
			if (demo == null)
				demo = XmCloud.addAccount("demo", "");
			XmCloud.session = demo;
			XmAccount a = new XmAccount(demo.name, "", type, demo.userId, ipOf(XmCloud.mgrIp));
			a.setDemo(true);
			return a;
		}
	}

	@Implementation
	protected boolean native_xmLogout() {
		synchronized (XmCloud.class) {
			XmCloud.session = null;
			XmCloud.mgrConnected = false;
		}
		return true;
	}

	/* The SDK's register task passes the account, its password and the verify code. */
	@Implementation
	protected boolean native_xmRegisterAccount(String account, String password, String code, int type) {
		synchronized (XmCloud.class) {
			if (XmCloud.account(account) != null)
				return fail(0, XmCloud.ERR_LOGIN, "account exists");
			if (!takeCode(account, code))
				return false;
			XmCloud.addAccount(account.toLowerCase().trim(), password);
			return true;
		}
	}

	@Implementation
	protected boolean native_xmGetVerifyCode(String account, int resetOrRegister, int codeType) {
		String code = String.format("%06d", random.nextInt(1000000));
		synchronized (XmCloud.class) {
			XmCloud.codes.put(account.toLowerCase().trim(), code);
		}
		System.out.println("xm-cloud: verify code " + code + " sent to " + account);
		return true;
	}

	/* 0 right, 1 no code was sent, 2 wrong code. */
	@Implementation
	protected Integer native_xmCheckVerifyCode(String account, String code) {
		synchronized (XmCloud.class) {
			String sent = XmCloud.codes.get(account.toLowerCase().trim());
			return sent == null ? 1 : sent.equals(code) ? 0 : 2;
		}
	}

	private static boolean takeCode(String account, String code) {
		String key = account.toLowerCase().trim();
		if (code == null || !code.equals(XmCloud.codes.get(key)))
			return fail(0, XmCloud.ERR_CODE, "verify code error");
		XmCloud.codes.remove(key);
		return true;
	}

	@Implementation
	protected boolean native_xmResetPswByVerifyCode(String account, String code, String psw) {
		synchronized (XmCloud.class) {
			Account a = XmCloud.account(account);
			if (a == null)
				return fail(0, XmCloud.ERR_NO_ACCOUNT, "account not exist");
			if (!takeCode(account, code))
				return false;
			a.psw = psw;
			return true;
		}
	}

	@Implementation
	protected boolean native_xmResetPswByPsw(String account, String oldPsw, String newPsw) {
		synchronized (XmCloud.class) {
			Account a = XmCloud.account(account);
			if (a == null || !a.psw.equals(oldPsw))
				return fail(0, XmCloud.ERR_LOGIN, "account or password error");
			a.psw = newPsw;
			return true;
		}
	}

	@Implementation
	protected Boolean native_xmCheckAccountExist(String account) {
		return XmCloud.account(account) != null;
	}

	// ---------- manager server, device list

	@Implementation
	protected boolean native_SetMgrConnect(XmMgrBaseConnect c) {
		synchronized (XmCloud.class) {
			if (XmCloud.session == null)
				return fail(0, XmCloud.ERR_NOT_LOGIN, "not login");
			XmCloud.mgrConnected = true;
			return true;
		}
	}

	@Implementation
	protected boolean native_xmDisconnectMgr() {
		synchronized (XmCloud.class) {
			XmCloud.mgrConnected = false;
		}
		return true;
	}

	@Implementation
	protected boolean native_xmReConfigMgrIp(String ip) {
		synchronized (XmCloud.class) {
			XmCloud.mgrIp = ip;
			XmCloud.mgrConnected = false;
		}
		return true;
	}

	@Implementation
	protected List<XmDevice> native_xmGetDeviceListFromNet() {
		synchronized (XmCloud.class) {
			if (XmCloud.session == null) {
				fail(0, XmCloud.ERR_NOT_LOGIN, "not login");
				return null;
			}
			return XmCloud.devicesOfSession();
		}
	}

	@Implementation
	protected List<XmDeviceBriefInfo> native_xmGetDeviceListFromNetBrief(String token) {
		List<XmDevice> devs = native_xmGetDeviceListFromNet();
		if (devs == null)
			return null;
		List<XmDeviceBriefInfo> list = new ArrayList<>();
		for (XmDevice d : devs) {
			XmDeviceBriefInfo b = new XmDeviceBriefInfo();
			b.setmCameraId(d.getmCameraId());
			b.setmUuid(d.getmUuid());
			b.setmName(d.getmName());
			list.add(b);
		}
		return list;
	}

	/* The query goes out for a camera the account reaches; its state comes back as an event. */
	@Implementation
	protected boolean native_xmGetOnlineState(int cam) {
		Camera c = XmCloud.reach(cam);
		if (c == null)
			return false;
		XmCloud.dispatch(c.online ? XmSysEventDistributor.ID_DevOnline : XmSysEventDistributor.ID_DevOffline, cam);
		return true;
	}

	@Implementation
	protected boolean native_xmDeleteDevice(int cam, String uuid) {
		synchronized (XmCloud.class) {
			Camera c = XmCloud.reach(cam);
			if (c == null)
				return false;
			if (XmCloud.session.name.equals(c.owner)) {
				c.owner = null;
				c.sharedTo.clear();
			} else {
				c.sharedTo.remove(XmCloud.session.name);
			}
		}
		XmCloud.dispatch(XmSysEventDistributor.ID_DevDelete, cam);
		return true;
	}

	@Implementation
	protected boolean native_xmModifyDevName(int cam, String name) {
		Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		XmCloud.rename(c.uuid, name);
		return true;
	}

	// ---------- shares

	/* The SDK's share task passes the camera, its uuid, the owner's account and password, the target account. */
	@Implementation
	protected Integer native_xmShareDevice(int cam, String uuid, String owner, String ownerPsw, String target) {
		synchronized (XmCloud.class) {
			Camera c = XmCloud.reach(cam);
			if (c == null)
				return null;
			if (!XmCloud.session.name.equals(c.owner) || !XmCloud.session.psw.equals(ownerPsw)) {
				fail(cam, XmCloud.ERR_NOT_OWNER, "not the owner");
				return null;
			}
			Account t = XmCloud.account(target);
			if (t == null || t.name.equals(c.owner)) {
				fail(cam, XmCloud.ERR_NO_ACCOUNT, "account not exist");
				return null;
			}
			if (!c.sharedTo.contains(t.name))
				c.sharedTo.add(t.name);
			return (int) t.userId;
		}
	}

	@Implementation
	protected List<XmSharedUserInfo> native_xmGetDeviceSharedInfo(int cam) {
		synchronized (XmCloud.class) {
			Camera c = XmCloud.reach(cam);
			if (c == null)
				return null;
			if (!XmCloud.session.name.equals(c.owner)) {
				fail(cam, XmCloud.ERR_NOT_OWNER, "not the owner");
				return null;
			}
			List<XmSharedUserInfo> list = new ArrayList<>();
			for (String name : c.sharedTo) {
				XmSharedUserInfo u = new XmSharedUserInfo();
				u.setUsername(name);
				u.setUserid((int) XmCloud.account(name).userId);
				list.add(u);
			}
			return list;
		}
	}

	@Implementation
	protected boolean native_xmDeleteShareDevice(int cam, int userId) {
		synchronized (XmCloud.class) {
			Camera c = XmCloud.reach(cam);
			if (c == null)
				return false;
			if (!XmCloud.session.name.equals(c.owner))
				return fail(cam, XmCloud.ERR_NOT_OWNER, "not the owner");
			for (String name : c.sharedTo) {
				if (XmCloud.account(name).userId == userId) {
					c.sharedTo.remove(name);
					return true;
				}
			}
			return fail(cam, XmCloud.ERR_NO_ACCOUNT, "not shared to that account");
		}
	}

	// ---------- versions

	@Implementation
	protected XmAppVersion native_xmGetAppVersion(int appTypeId) {
		XmAppVersion v = new XmAppVersion();
		v.setVersion("2.6.0");
		v.setUrl("https://127.0.0.1/app/" + appTypeId);
		return v;
	}

	@Implementation
	protected XmDeviceVersion native_xmGetDeviceVersion(int cam) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return null;
		XmDeviceVersion v = new XmDeviceVersion();
		synchronized (XmCloud.class) {
			v.setVersion(c.version);
			v.setNewVersion(c.newVersion);
			v.setUrl(c.newVersion.equals(c.version) ? "" : "https://127.0.0.1/fw/" + c.newVersion);
		}
		return v;
	}

	@Implementation
	protected boolean native_xmStartUpgrade(int cam, String path) {
		Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		synchronized (XmCloud.class) {
			c.version = c.newVersion;
		}
		return native_ipc_reboot(cam);
	}

	@Implementation
	protected boolean native_xmStopUpgrade(int cam) {
		return XmCloud.online(cam) != null;
	}

	@Implementation
	protected XmFwParams native_xmGetFwParams(int cam) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return null;
		XmFwParams p = new XmFwParams();
		p.setModel(XmCloud.MODEL);
		p.setVersion(c.version);
		return p;
	}

	// ---------- pairing and LAN search

	/* The waiting camera hears the phone's broadcast; with the right key it joins the Wi-Fi and the cloud. */
	@Implementation
	protected boolean native_xmStartCycleBroadcast(final XmSysDataDef.XmBroadcastInfo info) {
		synchronized (XmCloud.class) {
			XmCloud.pairingSsid = info.ssid;
			XmCloud.pairingPsw = info.psw;
			XmCloud.joined = null;
		}
		Thread t = new Thread(() -> {
			try {
				Thread.sleep(joinMs);
			} catch (InterruptedException e) {
				return;
			}
			Camera joined = null;
			synchronized (XmCloud.class) {
				if (info.ssid == null || !info.ssid.equals(XmCloud.pairingSsid))
					return;
				String key = NETWORKS.get(info.ssid);
				if (key == null || !key.equals(info.psw))
					return;
				for (Camera c : XmCloud.cameras.values()) {
					if (c.waiting) {
						c.waiting = false;
						c.online = true;
						c.ssid = info.ssid;
						XmCloud.joined = c.uuid;
						joined = c;
						break;
					}
				}
			}
			XmSysDataDef.XmIPCStatusCallback cb = ipcStatusCallback;
			if (joined != null && cb != null) {
				cb.onGetIPCStatus(status(0, joined.uuid));
				cb.onGetIPCStatus(status(1, joined.uuid));
			}
		}, "xm-camera-join");
		t.setDaemon(true);
		t.start();
		return true;
	}

	private static XmSysDataDef.XmIPCStatus status(int s, String mac) {
		XmSysDataDef.XmIPCStatus st = new XmSysDataDef.XmIPCStatus();
		st.status = s;
		st.mac = mac;
		return st;
	}

	@Implementation
	protected boolean native_xmPauseCycleBroadcast(boolean pause) {
		return true;
	}

	@Implementation
	protected boolean native_xmStopCycleBroadcast() {
		synchronized (XmCloud.class) {
			XmCloud.pairingSsid = null;
		}
		return true;
	}

	@Implementation
	protected boolean native_xmRegisterIPCStatusCb(XmSysDataDef.XmIPCStatusCallback cb) {
		ipcStatusCallback = cb;
		return true;
	}

	@Implementation
	protected boolean native_xmUnregisterIPCStatusCb() {
		ipcStatusCallback = null;
		return true;
	}

	/* The camera that joined this Wi-Fi in the pairing going on, else none. */
	@Implementation
	protected String native_xmGetUuidBySsid(String ssid) {
		synchronized (XmCloud.class) {
			Camera c = XmCloud.joined == null ? null : XmCloud.camera(XmCloud.joined);
			if (c != null && ssid != null && (ssid.equals(c.ssid) || ssid.equalsIgnoreCase(c.uuid)))
				return c.uuid;
			return null;
		}
	}

	@Implementation
	protected String native_xmGetUuidBySsid(byte[] ssid) {
		return native_xmGetUuidBySsid(new String(ssid, StandardCharsets.UTF_8));
	}

	@Implementation
	protected Integer native_xmGetCameraId(String uuid) {
		Camera c = XmCloud.camera(uuid);
		if (c == null || c.owner == null) {
			fail(0, XmCloud.ERR_NO_DEVICE, "device not exist");
			return null;
		}
		return c.id;
	}

	/* 0 free to bind, 1 bound to this account, 2 bound to another; null while the camera is not on the cloud. */
	@Implementation
	protected Integer native_xmGetDevBindState(String uuid) {
		synchronized (XmCloud.class) {
			Camera c = XmCloud.camera(uuid);
			if (c == null || !c.online || c.waiting) {
				fail(0, XmCloud.ERR_OFFLINE, "device not on the cloud");
				return null;
			}
			if (c.owner == null)
				return 0;
			return XmCloud.session != null && XmCloud.session.name.equals(c.owner) ? 1 : 2;
		}
	}

	@Implementation
	protected XmDevice native_xmBindDevice(String uuid, String psw) {
		XmDevice d;
		synchronized (XmCloud.class) {
			if (XmCloud.session == null) {
				fail(0, XmCloud.ERR_NOT_LOGIN, "not login");
				return null;
			}
			Camera c = XmCloud.camera(uuid);
			if (c == null || !c.online || c.waiting) {
				fail(0, XmCloud.ERR_OFFLINE, "device not on the cloud");
				return null;
			}
			if (c.owner != null) {
				fail(0, XmCloud.ERR_NOT_OWNER, "device bound already");
				return null;
			}
			XmCloud.bind(c, XmCloud.session.name);
			d = XmCloud.device(c);
		}
		XmCloud.dispatch(XmSysEventDistributor.ID_DevAdd, XmCloud.device(XmCloud.camera(uuid)));
		return d;
	}

	@Implementation
	protected XmLanBindInfo native_xmBindLanIpc(String lanKey, String psw, String name, XmSysDataDef.XmBroadcastInfo info) {
		XmDevice d = native_xmBindDevice(lanKey, psw);
		if (d == null)
			return null;
		XmLanBindInfo b = new XmLanBindInfo();
		b.setUuid(d.getmUuid());
		b.setCameraId(d.getmCameraId());
		b.setState(1);
		return b;
	}

	@Implementation
	protected boolean native_xmStopBindLanIpc() {
		return true;
	}

	/* Reports each camera on the phone's Wi-Fi to the SDK's LAN search, then keeps listening until ended. */
	@Implementation
	protected int native_xmBeginSearchDevInLan(XmLanSearchInfo info) {
		final List<XmDevice> found = new ArrayList<>();
		synchronized (XmCloud.class) {
			XmCloud.lanSearching = true;
			for (Camera c : XmCloud.cameras.values()) {
				if (c.online && !c.waiting) {
					XmDevice d = new XmDevice(c.id, c.uuid, c.name);
					d.setmDevPara(XmCloud.MODEL);
					d.setmIpcIp("127.0.0.1");
					found.add(d);
				}
			}
		}
		final IXmOnLanSearchDevListener l = (IXmOnLanSearchDevListener) XmSystem.getInstance().xmGetExtraBinderManager();
		XmCloud.events.execute(() -> {
			for (XmDevice d : found) {
				if (XmCloud.lanSearching)
					l.onSearchedLanDev(d);
			}
		});
		return 0;
	}

	@Implementation
	protected boolean native_xmEndSearchDevInLan() {
		synchronized (XmCloud.class) {
			boolean was = XmCloud.lanSearching;
			XmCloud.lanSearching = false;
			return was;
		}
	}

	@Implementation
	protected boolean native_xmSyncLanIpcTime(String uuid) {
		return XmCloud.camera(uuid) != null;
	}

	// ---------- camera settings

	@Implementation
	protected XmAllConfigInfo native_xmGetAllConfigInfo(int cam) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return null;
		XmAllConfigInfo a = new XmAllConfigInfo();
		a.setWifi(native_xmGetWifi(cam));
		a.setVersion(c.version);
		a.setFwParams(native_xmGetFwParams(cam));
		a.setVolume(native_ipc_getVolumeWithExtra(cam));
		a.setTfCard(native_xmGetTFCardInfo(cam));
		synchronized (XmCloud.class) {
			a.setInstallState(c.installAngle);
			a.setLanguageType(c.language);
			a.setZoneType(c.zone);
		}
		a.setMotionParam(native_xmGetMotionParam(cam));
		return a;
	}

	@Implementation
	protected XmWifi native_xmGetWifi(int cam) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return null;
		XmWifi w = new XmWifi();
		synchronized (XmCloud.class) {
			w.setCurrentssid(c.ssid);
			w.setVersion(c.version);
			w.setWifiDb(c.wifiDb);
			w.setLocalIp(0x0100007f);
			w.setMac(c.uuid);
		}
		return w;
	}

	@Implementation
	protected XmVolume native_ipc_getVolumeWithExtra(int cam) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return null;
		XmVolume v = new XmVolume();
		synchronized (XmCloud.class) {
			v.setValues(c.volumeBits);
			v.setTipvolume(c.tipVolume);
			v.setIntercomvolume(c.intercomVolume);
			v.setMicvolume(c.micVolume);
		}
		return v;
	}

	/* options names what changes: switch bits take their value from values, level bits their level. */
	@Implementation
	protected boolean native_xmSetVolume(int cam, XmVolume v) {
		Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		synchronized (XmCloud.class) {
			int o = v.getOptions();
			int switches = o & 0xfff;
			c.volumeBits = (c.volumeBits & ~switches) | (v.getValues() & switches);
			if ((o & XmVolume.VolumeValueType.TipVolume.mType) != 0)
				c.tipVolume = v.getTipvolume();
			if ((o & XmVolume.VolumeValueType.IntercomVolume.mType) != 0)
				c.intercomVolume = v.getIntercomvolume();
			if ((o & XmVolume.VolumeValueType.MicVolume.mType) != 0)
				c.micVolume = v.getMicvolume();
		}
		return true;
	}

	@Implementation
	protected XmAlarmInfo native_xmGetSwitchAlarm(int cam) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return null;
		XmAlarmInfo a = new XmAlarmInfo();
		synchronized (XmCloud.class) {
			a.setMode(c.alarmMode.clone());
		}
		return a;
	}

	@Implementation
	protected XmAlarmInfo native_xmGetAlarmSwitch(int cam) {
		return native_xmGetSwitchAlarm(cam);
	}

	@Implementation
	protected boolean native_xmSetSwitchAlarm(int cam, XmAlarmInfo info) {
		Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		if (info == null || info.getMode() == null || info.getMode().length == 0)
			return fail(cam, XmCloud.ERR_PARAM, "illegal param");
		synchronized (XmCloud.class) {
			c.alarmMode = info.getMode().clone();
		}
		return true;
	}

	@Implementation
	protected boolean native_xmSetAlarmSwitch(int cam, XmAlarmInfo info) {
		return native_xmSetSwitchAlarm(cam, info);
	}

	@Implementation
	protected XmEncryption native_ipc_getEncryption(int cam) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return null;
		XmEncryption e = new XmEncryption();
		synchronized (XmCloud.class) {
			e.setLevel(c.encLevel);
			e.setType(1);
		}
		return e;
	}

	/* Level 1: back to the owner's key; 2: newPsw becomes the key (6 to 18 characters). */
	@Implementation
	protected boolean native_xmSetEncryption(int cam, XmEncryption enc, String oldPsw, String newPsw) {
		Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		synchronized (XmCloud.class) {
			if (oldPsw != null && !oldPsw.isEmpty() && !oldPsw.equals(c.key()))
				return fail(cam, XmCloud.ERR_PSW, "old password error");
			if (enc.getLevel() >= 2) {
				if (newPsw == null || newPsw.length() < 6 || newPsw.length() > 18)
					return fail(cam, XmCloud.ERR_PARAM, "illegal param");
				c.customKey = newPsw;
			}
			c.encLevel = enc.getLevel();
		}
		return true;
	}

	@Implementation
	protected List<XmTFCard> native_xmGetTFCardInfo(int cam) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return null;
		List<XmTFCard> list = new ArrayList<>();
		synchronized (XmCloud.class) {
			if (!c.tfCard)
				return list;
			for (int part = 0; part < 2; part++) {
				XmTFCard t = new XmTFCard();
				t.setPartNum(part);
				t.setStatus(0);
				int total = part == 0 ? c.tfTotalMb * 9 / 10 : c.tfTotalMb / 10;
				int used = part == 0 ? c.tfUsedMb * 9 / 10 : c.tfUsedMb / 10;
				t.setTotalSpace(total);
				t.setRemainSpace(total - used);
				list.add(t);
			}
		}
		return list;
	}

	@Implementation
	protected boolean native_ipc_tfcardFormat(int cam) {
		Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		synchronized (c) {
			if (!c.tfCard)
				return fail(cam, XmCloud.ERR_NO_TFCARD, "no tf card");
			c.tfUsedMb = 0;
			c.formattedAt = System.currentTimeMillis() / 1000;
			c.days.clear();
			c.alarms.clear();
		}
		return true;
	}

	@Implementation
	protected XmTimezone native_xmGetZonetype(int cam) {
		Camera c = XmCloud.online(cam);
		return c == null ? null : new XmTimezone(c.zone);
	}

	@Implementation
	protected boolean native_xmSetZonetype(int cam, int zone, long timeStamp) {
		Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		synchronized (XmCloud.class) {
			c.zone = zone;
		}
		return true;
	}

	@Implementation
	protected XmLanguage native_xmGetLangType(int cam) {
		Camera c = XmCloud.online(cam);
		return c == null ? null : new XmLanguage(c.language);
	}

	@Implementation
	protected boolean native_xmSetLangType(int cam, int lang) {
		Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		synchronized (XmCloud.class) {
			c.language = lang;
		}
		return true;
	}

	@Implementation
	protected Integer native_xmGetInstallState(int cam) {
		Camera c = XmCloud.online(cam);
		return c == null ? null : c.installAngle;
	}

	@Implementation
	protected boolean native_xmSetInstallState(int cam, int state) {
		Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		synchronized (XmCloud.class) {
			c.installAngle = state;
		}
		return true;
	}

	@Implementation
	protected XmMotionParam native_xmGetMotionParam(int cam) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return null;
		XmMotionParam m = new XmMotionParam();
		m.setEnable(c.motionEnable);
		m.setSensitivity(c.motionSensitivity);
		return m;
	}

	@Implementation
	protected boolean native_xmSetMotionParam(int cam, XmMotionParam m) {
		Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		synchronized (XmCloud.class) {
			c.motionEnable = m.getEnable();
			c.motionSensitivity = m.getSensitivity();
		}
		return true;
	}

	private static XmLedBright led(Camera c) {
		XmLedBright l = new XmLedBright();
		l.setMode(c.ledMode);
		l.setBright(c.ledBright);
		l.setValues(new int[] { c.ledMode, c.ledBright });
		return l;
	}

	@Implementation
	protected XmLedBright native_xmGetBrightness(int cam) {
		Camera c = XmCloud.online(cam);
		return c == null ? null : led(c);
	}

	@Implementation
	protected XmLedBright native_xmGetLmParam(int cam) {
		return native_xmGetBrightness(cam);
	}

	@Implementation
	protected boolean native_xmCtrlBright(int cam, int mode, int bright) {
		Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		synchronized (XmCloud.class) {
			c.ledMode = mode;
			c.ledBright = bright;
		}
		return true;
	}

	@Implementation
	protected boolean native_xmSetLmParam(int cam, XmLedBright l) {
		return native_xmCtrlBright(cam, l.getMode(), l.getBright());
	}

	@Implementation
	protected XmRecordTime native_xmGetRecrrdTime(int cam) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return null;
		XmRecordTime r = new XmRecordTime();
		r.setBegin_time(c.recordBegin);
		r.setEnd_time(c.recordEnd);
		return r;
	}

	@Implementation
	protected boolean native_xmSetRecrrdTime(int cam, XmRecordTime r) {
		Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		if (r.getBegin_time() < 0 || r.getEnd_time() > 24 * 3600)
			return fail(cam, XmCloud.ERR_PARAM, "illegal param");
		synchronized (XmCloud.class) {
			c.recordBegin = r.getBegin_time();
			c.recordEnd = r.getEnd_time();
		}
		return true;
	}

	@Implementation
	protected XmTrackState native_xmGetTrackState(int cam) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return null;
		XmTrackState t = new XmTrackState();
		t.setState(c.trackState);
		return t;
	}

	@Implementation
	protected boolean native_xmSetTrackState(int cam, XmTrackState t) {
		Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		synchronized (XmCloud.class) {
			c.trackState = t.getState();
		}
		return true;
	}

	@Implementation
	protected XmRecordStorageLocation native_xmGetRecordStorageLocation(int cam) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return null;
		XmRecordStorageLocation l = new XmRecordStorageLocation();
		l.setMode(c.storageMode);
		return l;
	}

	@Implementation
	protected boolean native_xmSetRecordStorageLocation(int cam, XmRecordStorageLocation l) {
		Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		synchronized (XmCloud.class) {
			c.storageMode = l.getMode();
		}
		return true;
	}

	@Implementation
	protected XmIpcGuardInfo native_xmGetPtzGuardInfo(int cam) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return null;
		XmIpcGuardInfo g = new XmIpcGuardInfo();
		g.setState(c.guardState);
		g.setPosition(c.guardPosition);
		g.setTime(c.guardTime);
		return g;
	}

	@Implementation
	protected boolean native_xmSetPtzGuard(int cam, XmSetIpcGurad g) {
		Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		synchronized (XmCloud.class) {
			c.guardState = g.getState();
			c.guardPosition = g.getPosition();
			c.guardTime = g.getTime();
		}
		return true;
	}

	@Implementation
	protected boolean native_xmSetApPsw(int cam, String psw) {
		return XmCloud.owned(cam) != null;
	}

	/* The camera restarts: it drops off the cloud for a moment. */
	@Implementation
	protected boolean native_ipc_reboot(int cam) {
		final Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		synchronized (XmCloud.class) {
			c.reboots++;
		}
		XmCloud.setOnline(c.uuid, false);
		XmCloud.events.execute(() -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ignored) {
			}
			XmCloud.setOnline(c.uuid, true);
		});
		return true;
	}

	@Implementation
	protected boolean native_ipc_calibrate(int cam, int flag) {
		return XmCloud.owned(cam) != null;
	}

	// ---------- talk

	@Implementation
	protected boolean native_xmCtrlTalk(int cam, boolean enable) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return false;
		synchronized (XmCloud.class) {
			c.talking = enable;
		}
		return true;
	}

	@Implementation
	protected boolean native_xmSendTalkData(int cam, byte[] data, long length) {
		Camera c = XmCloud.camera(cam);
		if (c == null || !c.talking)
			return fail(cam, XmCloud.ERR_PARAM, "talk not open");
		synchronized (XmCloud.class) {
			c.talkBytes += length;
		}
		return true;
	}

	// ---------- TF card index, recordings, alarm pictures

	private static long dayStart(XmShmTime t) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(t.getnYear(), t.getnMonth() - 1, t.getnDay(), 0, 0, 0);
		return c.getTimeInMillis() / 1000;
	}

	/* Writes the day's index (start,end,alarm a line) at remotePath, then tells the SDK it is complete. */
	@Implementation
	protected boolean native_xmSearchRemoteIndexFile(int cam, XmShmTime day, String remotePath) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return false;
		if (!c.tfCard)
			return fail(cam, XmCloud.ERR_NO_TFCARD, "no tf card");
		long start = dayStart(day);
		StringBuilder sb = new StringBuilder();
		for (Recording r : c.day(start))
			sb.append(r.start).append(',').append(r.end).append(',').append(r.alarm ? 1 : 0).append('\n');
		if (remotePath != null && !remotePath.isEmpty()) {
			File f = new File(remotePath);
			if (f.isDirectory())
				f = new File(f, cam + "_" + start + ".idx");
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				return fail(cam, XmCloud.ERR_PARAM, "index path not writable");
			}
		}
		XmNetTfIndexFileInfo info = new XmNetTfIndexFileInfo();
		info.setCurrentPacketNum(1);
		info.setTotalPacketNum(1);
		info.setDevice_id(cam);
		Account s = XmCloud.session();
		info.setUser_id(s == null ? 0 : (int) s.userId);
		info.setDayTime((int) start);
		XmCloud.dispatch(XmSysEventDistributor.ID_TF_Index_ACK, info);
		return true;
	}

	@Implementation
	protected List<XmAlarmFile> native_xmParseAllNetTfIndexFile(XmAllNetTfIndexFile idx) {
		Camera c = XmCloud.online(idx.getDevice_id());
		if (c == null)
			return null;
		List<XmAlarmFile> list = new ArrayList<>();
		for (Recording r : c.day(idx.getDayTime())) {
			XmAlarmFile f = new XmAlarmFile();
			f.setStartTime((int) r.start);
			f.setEndTime((int) r.end);
			list.add(f);
		}
		return list;
	}

	static XmRemoteFile remoteFile(int cam, Recording r) {
		XmRemoteFile f = new XmRemoteFile();
		Time s = new Time();
		s.set(r.start * 1000);
		Time e = new Time();
		e.set(r.end * 1000);
		f.setStartTime(s);
		f.setEndTime(e);
		String name = s.format("%Y%m%d%H%M%S") + (r.alarm ? "_A" : "_N") + ".mp4";
		f.setFileName(name);
		f.setFilePath("/tf/" + cam + "/" + name);
		f.setFileSize((int) (r.end - r.start) * 64 * 1024);
		return f;
	}

	@Implementation
	protected List<XmRemoteFile> native_xmGetRemoteFiles(int cam, Time start, Time end, boolean refresh) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return null;
		long from = start.toMillis(false) / 1000, to = end.toMillis(false) / 1000;
		List<XmRemoteFile> list = new ArrayList<>();
		for (long d = from - 24 * 3600; d <= to; d += 24 * 3600)
			for (Recording r : c.day(Math.max(d, from)))
				if (r.end > from && r.start < to && !contains(list, r))
					list.add(remoteFile(cam, r));
		return list;
	}

	private static boolean contains(List<XmRemoteFile> list, Recording r) {
		for (XmRemoteFile f : list)
			if (f.getStartTime().toMillis(false) / 1000 == r.start)
				return true;
		return false;
	}

	/* 1 the picture was saved at path, 0 the camera has none for that alarm, 2 no TF card. */
	@Implementation
	protected Integer native_xmDownloadAlarmPic(String path, XmAlarm alarm, int cam) {
		Camera c = XmCloud.online(cam);
		if (c == null)
			return null;
		if (!c.tfCard)
			return 2;
		boolean known = false;
		synchronized (XmCloud.class) {
			for (XmAlarm a : c.alarms)
				known |= a.getmAlarmTime() == alarm.getmAlarmTime();
		}
		if (!known)
			return 0;
		if (!XmFrames.save(path, XmFrames.pixels(cam, alarm.getmAlarmTime() * 1000, false))) {
			fail(cam, XmCloud.ERR_PARAM, "path not writable");
			return null;
		}
		return 1;
	}

	// ---------- cloud storage (not bought unless XmCloud.buyCloud says so)

	private static XmCloudeOrderInfo order(int cam) {
		Camera c = XmCloud.reach(cam);
		if (c == null)
			return null;
		XmCloudeOrderInfo o = new XmCloudeOrderInfo();
		if (c.cloudBought) {
			long now = System.currentTimeMillis() / 1000;
			o.setCloud_provider_id(1);
			o.setOrder_start_time((int) (now - 24 * 3600));
			o.setOrder_end_time((int) (now + 29 * 24 * 3600));
		}
		return o;
	}

	@Implementation
	protected XmCloudeOrderInfo native_xmGetCloudOrderInfo(int cam) {
		return order(cam);
	}

	@Implementation
	protected XmCloudeOrderInfo native_xmMakeSeverPublishOrderToIPC(int cam) {
		return order(cam);
	}

	@Implementation
	protected XmCloudeOrderInfo native_xmRemindCloudOrderToServer(int cam) {
		return order(cam);
	}

	@Implementation
	protected boolean native_xmSetCloudState(int cam, boolean open) {
		Camera c = XmCloud.owned(cam);
		if (c == null)
			return false;
		if (!c.cloudBought)
			return fail(cam, XmCloud.ERR_NO_CLOUD, "cloud storage not bought");
		synchronized (XmCloud.class) {
			c.cloudOpen = open;
		}
		return true;
	}

	@Implementation
	protected XmCloudCredentialInfo native_xmGetCloudCredentialInfo(int cam, int timeSec) {
		Camera c = XmCloud.reach(cam);
		if (c == null)
			return null;
		if (!c.cloudBought) {
			fail(cam, XmCloud.ERR_NO_CLOUD, "cloud storage not bought");
			return null;
		}
		XmCloudCredentialInfo i = new XmCloudCredentialInfo();
		i.setHost("127.0.0.1");
		i.setRegion("local");
		i.setServer("xm-cloud");
		i.setFileBucketName("cam" + cam);
		i.setFileName(c.uuid);
		i.setAccess_key_id("ak-" + cam);
		i.setSecret_access_key("sk-" + cam);
		i.setSession_token("token-" + cam + "-" + timeSec);
		long now = System.currentTimeMillis() / 1000;
		i.setCredential_lose_time(now + 3600);
		i.setEffective_video_start_time(now - 7 * 24 * 3600);
		i.setEffective_video_end_time(now);
		return i;
	}

	/*
	 * The SDK passes host, region, server, bucket, object, the local path, then the three keys. 0 the file was
	 * written there, -2 the keys are not the camera's, -3 no such file.
	 */
	@Implementation
	protected int native_xmCloudDownload(int cam, String host, String region, String server, String bucket,
			String object, String localPath, String ak, String sk, String token) {
		Camera c = XmCloud.camera(cam);
		if (c == null || !c.cloudBought || !("ak-" + cam).equals(ak))
			return -2;
		if (object == null || !object.startsWith(c.uuid + "/"))
			return -3;
		String idx = object.substring(c.uuid.length() + 1);
		long now = System.currentTimeMillis() / 1000;
		StringBuilder sb = new StringBuilder();
		for (Recording r : c.day(now))
			sb.append(idx).append('_').append(r.start).append(',').append(r.start).append(',').append(r.end)
					.append('\n');
		try {
			File f = new File(localPath);
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/* The cloud index file downloaded above: its clips that overlap [start, end]. */
	@Implementation
	protected List<XmCloudInfo> native_xmParseCloudInfo(String indexFile, long start, long end) {
		List<XmCloudInfo> list = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(new File(indexFile).toPath())) {
				String[] w = line.split(",");
				if (w.length < 3)
					continue;
				long s = Long.parseLong(w[1]), e = Long.parseLong(w[2]);
				if (e > start && s < end) {
					XmCloudInfo i = new XmCloudInfo();
					i.setFileName(w[0]);
					i.setStartTime(s);
					i.setEndTime(e);
					list.add(i);
				}
			}
		} catch (IOException | RuntimeException e) {
			return null;
		}
		return list;
	}

	static long ipOf(String ip) {
		if (ip == null)
			return 0;
		String[] p = ip.split(":")[0].split("\\.");
		if (p.length != 4)
			return 0;
		long v = 0;
		for (int i = 3; i >= 0; i--)
			v = v << 8 | (Integer.parseInt(p[i]) & 0xff);
		return v;
	}
}
