package com.elnodor.bean;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.elnodor.base.DatabaseManager;
import com.nordaren.core.model.XmDevice;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.KRDevice;
import com.velrevia.content.VelreViaDefines;
import com.velrevia.control.HiCamera;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A camera of the device list: an N66 camera session (HiCamera) with what the app keeps about
 * it, or an N68 camera (its XmDevice), each with the cloud device it was bound as.
 */
public class MyCamera extends HiCamera {
	public static final String DEFAULT_SERVER = "203.0.113.10";
	/**
	 * Where the phone reaches the push server: unset, the camera's own server address; the start
	 * and the tests point it at 127.0.0.1 (system properties or these fields).
	 */
	public static String PUSH_HOST = System.getProperty("elnodor.push.host");
	public static int PUSH_PORT = Integer.getInteger("elnodor.push.port", 80);

	public interface OnBindPushResult {
		void onBindSuccess(MyCamera camera);

		void onBindFail(MyCamera camera);

		void onUnBindSuccess(MyCamera camera);

		void onUnBindFail(MyCamera camera);
	}

	/** The alarm push server the camera reports to and the phone subscribes at. */
	public class Push {
		public String getPushServer() {
			return serverData == null ? DEFAULT_SERVER : serverData;
		}

		/** GET on the push server; the body, trimmed. */
		String request(String path) throws Exception {
			URL url = new URL("http", PUSH_HOST == null ? getPushServer() : PUSH_HOST, PUSH_PORT, path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				if (conn.getResponseCode() != 200)
					throw new Exception("push server answered " + conn.getResponseCode());
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				String line = in.readLine();
				in.close();
				return line == null ? "" : line.trim();
			} finally {
				conn.disconnect();
			}
		}
	}

	public Bitmap snapshot;
	/** 0, or why the camera is out of service (restart, recovery, update). */
	public int isSystemState;
	public int mInstallMode;
	public boolean isWallMounted;
	public boolean isFirst;
	public Push push = new Push();

	private final Context context;
	private String nikeName;
	private APPDeviceInfoEntity krdevice;
	private XmDevice xmDevice;
	private boolean xmDeviceOnline;
	private int alarmState;
	private boolean alarmLog;
	private long lastAlarmTime;
	private boolean summerTimer;
	private int fishModType = -1;
	private int pushState;
	private String serverData;
	private boolean unsaved;
	private byte[] bmpBuffer;
	private int bmpReceived;

	public MyCamera(Context context, String nikeName, String uid, String username, String password) {
		super(context, uid, username, password);
		this.context = context.getApplicationContext();
		this.nikeName = nikeName;
		if (uid == null || uid.length() == 0)
			return;
		ContentValues saved = new DatabaseManager(context).getDevice(uid);
		if (saved != null) {
			alarmState = saved.getAsInteger(DatabaseManager.ALARM_STATE);
			pushState = saved.getAsInteger(DatabaseManager.PUSH_STATE);
			serverData = saved.getAsString(DatabaseManager.SERVER_DATA);
			// the login last used for it wins over the default a caller passes
			if (saved.getAsString(DatabaseManager.USER) != null) {
				setUsername(saved.getAsString(DatabaseManager.USER));
				setPassword(saved.getAsString(DatabaseManager.PASSWORD));
			}
		}
	}

	public MyCamera(Context context, String nikeName, String uid, String username, String password,
			APPDeviceInfoEntity krdevice) {
		this(context, nikeName, uid, username, password);
		setKrdevice(krdevice);
	}

	public APPDeviceInfoEntity getKrdevice() {
		return krdevice;
	}

	public void setKrdevice(APPDeviceInfoEntity krdevice) {
		// a camera's cloud device is a monitor: the lists open it as a camera and the media tab lists it
		if (krdevice != null && krdevice.isMonitor())
			krdevice.setDeviceProtocol(KRDevice.DeviceProtocol.DEVICE_PROTOCAL_MONITOR);
		this.krdevice = krdevice;
	}

	public XmDevice getXmDevice() {
		return xmDevice;
	}

	public void setXmDevice(XmDevice xmDevice) {
		this.xmDevice = xmDevice;
	}

	public boolean getXmDeviceOnlineState() {
		return xmDeviceOnline;
	}

	public void setXmDeviceOnlineState(boolean online) {
		xmDeviceOnline = online;
	}

	/** An N68 camera, reached through the camera SDK rather than an N66 session. */
	public boolean isN68Solution() {
		return krdevice != null && krdevice.isN68Solution();
	}

	public String getNikeName() {
		return nikeName;
	}

	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
		unsaved = true;
	}

	public int getAlarmState() {
		return alarmState;
	}

	public void setAlarmState(int alarmState) {
		this.alarmState = alarmState;
		unsaved = true;
	}

	public void setAlarmLog(boolean alarmLog) {
		this.alarmLog = alarmLog;
	}

	public void setLastAlarmTime(long time) {
		lastAlarmTime = time;
	}

	public void setSummerTimer(boolean summerTimer) {
		this.summerTimer = summerTimer;
	}

	public void putFishModType(int type) {
		fishModType = type;
	}

	/** A fish-eye camera answers the fish-eye mount query (16761). */
	public boolean isFishEye() {
		return getCommandFunction(16761);
	}

	/** 0 push off, 1 on but not subscribed, above 1 the subscription at the push server. */
	public int getPushState() {
		return pushState;
	}

	/** Cameras whose UID starts with X, Y or Z report to the second push server. */
	public boolean handSubXYZ() {
		return uid != null && uid.length() > 0 && "XYZ".indexOf(Character.toUpperCase(uid.charAt(0))) >= 0;
	}

	public String getServerData() {
		return serverData;
	}

	public void setServerData(String serverData) {
		this.serverData = serverData;
	}

	public boolean isSetValueWithoutSave() {
		return unsaved;
	}

	/**
	 * Subscribes this phone's push token for the camera at the push server, or ends the
	 * subscription; the result comes on the main thread.
	 */
	public void bindPushState(final boolean bind, final OnBindPushResult result) {
		final String token = HiDataValue.XGToken;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				boolean ok = false;
				try {
					if (bind && token != null) {
						int sub = Integer.parseInt(push.request("/push/bind?uid=" + URLEncoder.encode(uid, "UTF-8")
								+ "&token=" + URLEncoder.encode(token, "UTF-8")));
						if (sub > 1) {
							pushState = sub;
							ok = true;
						}
					} else if (!bind && pushState > 1) {
						ok = "0".equals(push.request("/push/unbind?uid=" + URLEncoder.encode(uid, "UTF-8")
								+ "&id=" + pushState));
						if (ok)
							pushState = 1; // push stays on, without a subscription until the next bind
					}
				} catch (Exception e) {
					ok = false;
				}
				final boolean success = ok;
				main.post(new Runnable() {
					public void run() {
						if (result == null)
							return;
						if (bind && success)
							result.onBindSuccess(MyCamera.this);
						else if (bind)
							result.onBindFail(MyCamera.this);
						else if (success)
							result.onUnBindSuccess(MyCamera.this);
						else
							result.onUnBindFail(MyCamera.this);
					}
				});
			}
		}.start();
	}

	/**
	 * Takes one piece of a snapshot (37125, HI_P2P_S_SNAP_DATA). True once the whole picture is in,
	 * with snapshot decoded from it.
	 */
	public synchronized boolean reciveBmpBuffer(byte[] data) {
		if (data == null || data.length < VelreViaDefines.HI_P2P_S_SNAP_DATA.HEAD)
			return false;
		VelreViaDefines.HI_P2P_S_SNAP_DATA piece = new VelreViaDefines.HI_P2P_S_SNAP_DATA(data);
		int total = piece.u32Total, offset = piece.u32Offset, len = piece.u32Len;
		if (total <= 0 || offset < 0 || len < 0 || offset + len > total)
			return false;
		if (offset == 0 || bmpBuffer == null || bmpBuffer.length != total) {
			bmpBuffer = new byte[total];
			bmpReceived = 0;
		}
		System.arraycopy(data, VelreViaDefines.HI_P2P_S_SNAP_DATA.HEAD, bmpBuffer, offset, len);
		bmpReceived += len;
		if (bmpReceived < total)
			return false;
		Bitmap bmp = BitmapFactory.decodeByteArray(bmpBuffer, 0, total);
		bmpBuffer = null;
		if (bmp == null)
			return false;
		snapshot = bmp;
		return true;
	}

	public void saveInCameraList() {
		if (!HiDataValue.CameraList.contains(this))
			HiDataValue.CameraList.add(this);
		saveInDatabase(context);
	}

	public void deleteInCameraList() {
		HiDataValue.CameraList.remove(this);
	}

	public void saveInDatabase(Context context) {
		new DatabaseManager(context).saveDevice(uid, values());
		unsaved = false;
	}

	public void updateInDatabase(Context context) {
		new DatabaseManager(context).updateDevice(uid, values());
		unsaved = false;
	}

	public void updateServerInDatabase(Context context) {
		ContentValues values = new ContentValues();
		values.put(DatabaseManager.SERVER_DATA, serverData);
		new DatabaseManager(context).updateDevice(uid, values);
	}

	public void deleteInDatabase(Context context) {
		new DatabaseManager(context).deleteDevice(uid);
	}

	private ContentValues values() {
		ContentValues values = new ContentValues();
		values.put(DatabaseManager.NICKNAME, nikeName);
		values.put(DatabaseManager.ALARM_STATE, alarmState);
		values.put(DatabaseManager.PUSH_STATE, pushState);
		values.put(DatabaseManager.SERVER_DATA, serverData);
		values.put(DatabaseManager.USER, getUsername());
		values.put(DatabaseManager.PASSWORD, getPassword());
		return values;
	}
}
