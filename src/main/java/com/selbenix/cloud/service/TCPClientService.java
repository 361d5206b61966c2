/*
 * Keeps a single TCP connection to the server, sends JSON commands over it, and caches the replies
 * in in-memory lists and in a JSON snapshot of the selected device. Each public request method
 * builds a small ArrayMap body and wraps it in a JsonRequest, then hands the send to a four-thread
 * executor. Incoming bytes go from TcpClient into PacketParser, which calls the internalListener
 * callbacks here; those callbacks update the caches and then forward to the bound
 * DeviceResponseListener. Paged replies are gathered in buffer lists and copied to the visible
 * lists only after the last packet arrives. A main-thread Handler drives the heartbeat, LAN
 * discovery and reconnect loops, while account registration and password reset go over HTTP and
 * report to the AccountListener.
 */
package com.selbenix.cloud.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.selbenix.cloud.R;
import com.selbenix.cloud.net.JsonRequest;
import com.selbenix.cloud.net.PacketParser;
import com.selbenix.cloud.net.ResponseEntity;
import com.selbenix.cloud.net.TcpClient;
import com.selbenix.model.espressif.lanDevice.UdpBroadcastUtil;
import com.selbenix.model.espressif.listener.EspLanDeviceListener;
import com.selbenix.sdk.control.SelbenixWifiSDK;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.AlarmEmailEntity;
import com.selbenix.sdk.entity.DoorSensorCallLog;
import com.selbenix.sdk.entity.DoorSensorTradeEntity;
import com.selbenix.sdk.entity.MonitorInfo;
import com.selbenix.sdk.entity.OutletEntity;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.entity.SensorStatusEntity;
import com.selbenix.sdk.entity.TimingArmEntity;
import com.selbenix.sdk.entity.TimingSwitchEntity;
import com.selbenix.sdk.entity.UserInfoEntity;
import com.selbenix.sdk.entity.WD3CallPhone;
import com.selbenix.sdk.entity.ZoneAttrEntity;
import com.selbenix.sdk.listener.AccountListener;
import com.selbenix.sdk.listener.DeviceInternalResponseListener;
import com.selbenix.sdk.listener.DeviceResponseListener;
import com.selbenix.sdk.util.io.ByteUtils;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.selbenix.sdk.util.net.VolleyHelper;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.SettingManager;
import com.selbenix.sdk.util.ui.SystenUtils;
import com.selbenix.sdk.util.ui.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clients bind and call getService on LocalBinder to reach this instance directly. Public methods
 * run on the caller's thread until they queue the network work on the executor. The receive
 * callbacks run on whichever thread PacketParser invokes them from.
 */
public class TCPClientService extends Service implements
		EspLanDeviceListener {

	// 发送tcp包的线程池
	private ExecutorService executor;
	/**
	 * Receives only the outcomes of the HTTP verify, register and reset calls made through
	 * postVerifyRequest. It may stay null, and then those outcomes are dropped without notice.
	 */
	private AccountListener accountListener;
	/**
	 * Receives every TCP reply after the internal callbacks have updated the caches. Each
	 * forwarding site checks it for null, so replies that arrive before a client sets it only
	 * change local state.
	 */
	private DeviceResponseListener deviceListener;
	/**
	 * Set once the teardown in onUnbind or onDestroy has run. It makes the receiver unregister,
	 * the executor shut down and the socket close only once, even when both lifecycle callbacks
	 * fire.
	 */
	private boolean released;
	/**
	 * True from onCreate until the first onConnected callback, whether that connect succeeded or
	 * failed. While it is true, a successful connect skips the automatic re-login, the record
	 * fetch and the discovery restart.
	 */
	private boolean isFirstConnect;
	/**
	 * Visible monitor list handed to listeners. It is replaced only after the last packet of a
	 * paged reply has been collected in monitorBuffer; failed sequences leave it unchanged.
	 */
	private ArrayList<MonitorInfo> monitorList;
	/**
	 * Call log list handed to listeners. It is refilled from callLogBuffer only when the final
	 * packet of a call log reply for the current device arrives.
	 */
	private ArrayList<DoorSensorCallLog> callLogList;
	private ArrayList<DoorSensorTradeEntity> tradeLogList;
	/**
	 * Collects packets for both the full and the specified monitor queries. It is emptied after
	 * each completed or failed sequence, not at the first packet.
	 */
	private ArrayList<MonitorInfo> monitorBuffer;
	private ArrayList<DoorSensorCallLog> callLogBuffer;
	private ArrayList<DoorSensorTradeEntity> tradeLogBuffer;
	/**
	 * Event logs of the specified query. didSuperModifyEventlogState also edits the read flag of
	 * entries in it.
	 */
	private ArrayList<ReportInfoEntity> specifiedEventLogs;
	private ArrayList<MonitorInfo> specifiedMonitorList;
	/**
	 * Persistent settings store. Server address, credentials and push ids are read from it when
	 * each request is built, so a change made through it applies to the next send without
	 * restarting the service.
	 */
	private SettingManager settings;
	/**
	 * Read once in onCreate and sent as appkeyid by setPushPhone.
	 */
	private String appKey;
	/**
	 * Read once in onCreate and sent as usertype in the login body and in every HTTP URL.
	 */
	private String loginType;
	/**
	 * The device whose replies are accepted. checkDeviceMac and checkDeviceId compare incoming
	 * serials and ids against it, and replies for any other device never touch deviceJson.
	 */
	private APPDeviceInfoEntity currentDevice;
	/**
	 * Snapshot of the current device's page data. didSuperGetPage1 and didSuperGetDoorSensorInfo
	 * replace it whole. The setter replies patch single keys in it, and only after a successful
	 * command.
	 */
	private JSONObject deviceJson;
	/**
	 * List shown to clients: server devices copied from allDeviceList plus merged LAN devices. The
	 * entries are the same objects as in allDeviceList, so LAN flags set through one list also
	 * show in the other.
	 */
	private ArrayList<APPDeviceInfoEntity> deviceList;
	/**
	 * Server devices collected across all pages of a reply. It is kept apart so that
	 * onReceiveESPLanDevices can rebuild deviceList from it without the earlier LAN additions.
	 */
	private ArrayList<APPDeviceInfoEntity> allDeviceList;
	/**
	 * Pages of a specified-device reply, collected before they are copied into
	 * specifiedDeviceList.
	 */
	private ArrayList<APPDeviceInfoEntity> specifiedDeviceBuffer;
	/**
	 * Newest-first event log list, capped at 50 entries by didSuperEventResponse. Pushed events
	 * are inserted only after a log fetch has put at least one entry in it.
	 */
	private ArrayList<ReportInfoEntity> recentEventLogs;
	/**
	 * Shared collector for the recent and the specified event log replies. It is emptied after
	 * each completed or failed sequence.
	 */
	private ArrayList<ReportInfoEntity> eventLogBuffer;
	/**
	 * Read once in onCreate and sent as pushcloud with login, push phone, sound file and push
	 * state requests.
	 */
	private String pushCloud;
	/**
	 * Replaced on every connectTcp. Send tasks read this field when they run on the executor, so a
	 * task queued before a reconnect uses whichever client is current at that moment.
	 */
	private TcpClient tcpClient;
	/**
	 * Guards the disconnect-and-replace of tcpClient done by each connectTcp thread, so
	 * overlapping connect calls do not interleave their teardown and setup.
	 */
	private final Object tcpLock = new Object();
	// true:连接已建立
	private boolean connected = false;
	/**
	 * Shared PacketParser that turns raw TCP bytes into internalListener callbacks. reconnectTcp
	 * resets it before dialling again.
	 */
	private PacketParser connManager;
	/**
	 * Target of the last connectTcp call; reconnects reuse it. With the custom flag false, the
	 * address stored in settings is what is actually dialled.
	 */
	private String serverIp;
	private int serverPort;
	/**
	 * When true, connectTcp dials the given ip and port. onConnected then reports the outcome to
	 * PacketParser through notifyParamSetError: 0 on success and 2 on failure.
	 */
	private boolean useCustomServer;

	// 心跳发送间隔
	private final int HEARTBEAT_INTERVAL = 180000;

	/**
	 * Starts at 0, so the first heartbeatTask run after a connect always passes the elapsed check
	 * and sends.
	 */
	private long lastHeartbeatTime;// 上次发出心跳的时间

	/**
	 * Reposts itself every HEARTBEAT_INTERVAL (180000 ms, three minutes) on mainHandler. The
	 * elapsed check compares against the last send made by this task only, because
	 * requestHeartbeat does not update lastHeartbeatTime.
	 */
	private Runnable heartbeatTask = new Runnable() {

		@Override
		public void run() {
			try {

				// Example: a send at t=0 schedules the next run at t=180000, giving an elapsed
				// time of 180000, which meets the >= test and sends again.
				if (System.currentTimeMillis() - lastHeartbeatTime >= HEARTBEAT_INTERVAL) {
					sendHeartbeat();
					lastHeartbeatTime = System.currentTimeMillis();
				}

				// The repost sits inside the try, so if sendHeartbeat throws (for example after
				// the executor is shut down) the cycle stops until onConnected posts the task
				// again.
				mainHandler.postDelayed(this, HEARTBEAT_INTERVAL);
			} catch (Exception e) {
				LogUtils.e("TAG_TCPservice", "心跳异常");
				e.printStackTrace();
			}
		};

	};

	/**
	 * Queues the heartbeat on the executor. A logged-in user is identified by manager id and
	 * username; otherwise both are sent as empty strings. The send outcome comes back through
	 * onHeartbeatResult and the server's answer through didSuperHeatBeatResponse.
	 */
	private void sendHeartbeat() {

		executor.execute(new Runnable() {

			@Override
			public void run() {

				if (settings.getLoginState()) {
					tcpClient.sendHeartbeat(settings.getManagerId(),
							settings.getUsername());
				} else {
					tcpClient.sendHeartbeat("", "");
				}
			}
		});

	}

	/**
	 * Returns true exactly when tcpClient.isClosing() is false. reconnectTcp goes ahead only in
	 * that case.
	 */
	private boolean isTcpDisconnected() {

		return tcpClient.isClosing() ? false : true;
	}

	/** 设备发现间隔 ,ms */
	private final int DISCOVER_INTERVAL = 10000;

	/**
	 * Runs a discovery and reposts itself every 10 seconds. Because discoverEspDevices has its own
	 * 3-second throttle, a call to startDiscover shortly after another broadcast does not send
	 * twice.
	 */
	private Runnable lanDiscoverTask = new Runnable() {

		@Override
		public void run() {

			discoverEspDevices();
			mainHandler.postDelayed(this, DISCOVER_INTERVAL);
		}
	};

	/**
	 * Records that a client asked for discovery, so onConnected can restart the loop after a
	 * reconnect. stopDiscoverOnce leaves it set; stopDiscover clears it.
	 */
	private boolean discoverEnabled;

	/**
	 * Entries built from the last LAN scan. volatile makes only the reference visible across
	 * threads; the list itself is changed in place by the scan callback and by clearLanDevices.
	 */
	private volatile ArrayList<APPDeviceInfoEntity> lanDevices = new ArrayList<APPDeviceInfoEntity>();
	/**
	 * Created while the service object is constructed, which on Android happens on the main
	 * thread. All tasks posted to it (heartbeat, discovery, reconnect, toasts) therefore run
	 * there.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * Read once in onCreate. Every discovery control method does nothing when it is false.
	 */
	private boolean lanEnabled;// 本地局域网开关
	private UdpBroadcastUtil udpBroadcast;
	/**
	 * Time the last discovery broadcast was queued. It backs the 3-second throttle in
	 * discoverEspDevices.
	 */
	private long lastDiscoverTime;
	/**
	 * Set by logout and cleared when the logout reply arrives. While it is set, a heartbeat reply
	 * that reports a lost session does not trigger a re-login.
	 */
	private volatile boolean isLoggingOut;
	/**
	 * Password of the most recent login request. It is saved to settings only when a login reply
	 * reports success.
	 */
	private String password;
	/**
	 * New password from changePassword. It becomes password only when didSuperSetUserPwd reports
	 * success; login resets it to empty.
	 */
	private String pendingValue;
	// 音乐播放
	private SoundPool soundPool;
	/**
	 * Sample ids returned by SoundPool.load in onCreate. playSound picks one by event type and
	 * checks loadedSounds before playing it.
	 */
	private int sound001Id;
	private int sound005Id;
	private int sound006Id;
	private int sound007Id;
	private int sound008Id;
	private int sound009Id;
	/**
	 * Default notification ringtone. playRingtone creates it and stopRingtone drops it, so each
	 * play fetches the current default again.
	 */
	private Ringtone ringtone;

	// 重连次数
	private byte reconnectCount;
	/**
	 * True only until the first connectivity broadcast after registration, which is then skipped.
	 */
	private boolean ignoreNetworkEvent;
	/**
	 * Registered in onCreate and unregistered by the one-time teardown in onUnbind or onDestroy.
	 */
	private NetBroadcaseReceiver networkReceiver = new NetBroadcaseReceiver();
	// 断线重连任务
	private Runnable reconnectTask = new Runnable() {

		// Posted to mainHandler when a connect fails. It starts a new thread because reconnectTcp
		// sleeps for 10 seconds and would otherwise block the main thread.
		@Override
		public void run() {

			new Thread() {

				@Override
				public void run() {

					reconnectTcp();
				}
			}.start();
		}
	};

	/**
	 * Stores the target and returns at once. A new thread then disconnects any existing client
	 * under tcpLock and builds a fresh TcpClient; with overlapping calls, the thread that takes
	 * the lock last wins. With isLocal false, the ip and port arguments are recorded but the
	 * server stored in settings is dialled. The result arrives through tcpListener.onConnected.
	 */
	public void connectTcp(final String ip, final int port,
			final boolean isLocal) {

		this.serverIp = ip;
		this.serverPort = port;
		this.useCustomServer = isLocal;

		new Thread() {

			@Override
			public void run() {

				synchronized (tcpLock) {
					if (tcpClient != null) {
						// The previous connection is closed before the field is replaced, so only
						// one client is active at a time.
						tcpClient.disconnect(true);
					}


					if (useCustomServer) {
						tcpClient = new TcpClient(ip, port);
					} else {
						tcpClient = new TcpClient(settings.getServerIP(),
								settings.getServerPort());
						LogUtils.e("TAG_TCPClientService_initTCP", "当前服务器： " + settings.getServerIP());
					}

					// The listener is attached before connect() so that the connect outcome and
					// the first data reach tcpListener.
					tcpClient.setListener(tcpListener);
					tcpClient.connect();
				}
			};

		}.start();
	}

	/**
	 * Synchronized, so concurrent triggers such as a heartbeat failure and a failed connect run
	 * one after another, each waiting its own 10 seconds. Without a network it only logs; the
	 * connectivity receiver reconnects once a network returns. reconnectCount is a byte, so after
	 * 127 increments the logged count wraps to -128. onConnected resets it to 0.
	 */
	private synchronized void reconnectTcp() {

		if (NetworkUtils.isNetworkConnected(TCPClientService.this)) {
			if (isTcpDisconnected()) {
				try {
					Thread.sleep(10000);
					LogUtils.w("TAG service", "TCP连接失败，断线重连次数"
							+ ++reconnectCount);
					connManager.resetParser();
					// Always passes false, so a reconnect dials the settings server even when the
					// previous connection went to a custom address.
					connectTcp(serverIp, serverPort, false);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {

			LogUtils.w("TAG service", "TCP连接失败，网络未连接");
		}

	}

	/**
	 * Turns TcpClient events into connection state. It records connected, starts or stops the
	 * heartbeat and discovery loops, queues reconnects, and feeds received bytes into
	 * PacketParser.
	 */
	private TcpClient.TcpClientListener tcpListener = new TcpClient.TcpClientListener() {

		@Override
		public void onConnectFailed(boolean isUnknowHost) {
			// When the flag is false, the failure is logged and reported to PacketParser with code
			// 1; no reconnect is scheduled from here.
			if (!isUnknowHost) {
				LogUtils.e("TAG service", "未知的ip，导致Socket初始化失败");
				connManager.notifyParamSetError(1);
			}
		}

		@Override
		public void onHeartbeatResult(boolean isOk) {
			LogUtils.d("TAG service", isOk ? "心跳包发送成功" : "心跳包发送失败");
			// A failed heartbeat stops the heartbeat and discovery loops and calls reconnectTcp
			// directly, so the calling thread waits out the 10-second delay.
			if (!isOk) {
				mainHandler.removeCallbacks(heartbeatTask);
				stopDiscoverOnce();
				reconnectTcp();
			}
		}

		@Override
		public void onSendError(boolean isVitual) {
			// For a real (not virtual) send error while no connection is up, the LAN flags are
			// cleared and a fresh connection to the settings server is started. A send error on a
			// live connection is only logged in debug mode.
			if (!isVitual) {
				if (!connected) {
					LogUtils.w("TAG SERVICE", "TCP 未初始化，即将初始化...");
					clearLanDevices();
					connectTcp(settings.getServerIP(),
							settings.getServerPort(), false);
				}
				if (SelbenixWifiSDK.DEBUG) {
					LogUtils.w("TAG SERVICE", "发送cmd 20s超时");
				}

			}
		}

		@Override
		public void onConnected(final boolean isOk) {

			LogUtils.d("TAG service", isOk ? "连接服务器成功" : "连接服务器失败");
			connected = isOk;
			if (isOk) {

				// On success the retry count is reset, the first heartbeat is scheduled one
				// interval later, and a LAN scan is marked pending so the next scan result
				// rebuilds the list even if it is empty.
				reconnectCount = 0;
				mainHandler.postDelayed(heartbeatTask, HEARTBEAT_INTERVAL);
				lanScanPending = true;
				// Re-login, the record fetch with the page size and index saved in settings, and
				// the discovery restart happen only for a logged-in user, and never on the
				// service's first connection.
				if (settings.getLoginState() && !isFirstConnect) {
					login(settings.getUsername(), settings.getUserPwd());
					LogUtils.w("TAG_SERVICE", "网络变化--自动重新登录");
					requestUserRecords(settings.getPageSize(),
							settings.getPageIndex());
					if (discoverEnabled) {
						startDiscover();
					}
				}
				if (useCustomServer) {
					connManager.notifyParamSetError(0);
				}
			} else {
				// On failure the heartbeat and discovery loops stop and reconnectTask is posted;
				// it retries after 10 seconds on its own thread.
				mainHandler.removeCallbacks(heartbeatTask);
				stopDiscoverOnce();
				mainHandler.post(reconnectTask);
				if (useCustomServer) {
					connManager.notifyParamSetError(2);
				}
			}

			// Cleared after the first callback whatever the outcome, so a failed first connect
			// still allows automatic re-login on a later success.
			if (isFirstConnect) {
				isFirstConnect = false;
			}
		}

		@Override
		public void onData(byte[] chunk, int length) {

			// Bytes go straight to PacketParser, which assembles packets and calls the
			// internalListener callbacks.
			connManager.postData(chunk, length);
		}
	};
	// 连上服务器后置为true，收到局域网设备后复位
	private volatile boolean lanScanPending;

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new LocalBinder, and all of them return this same service instance.
		return new LocalBinder();
	}

	public class LocalBinder extends Binder {
		public TCPClientService getService() {

			return TCPClientService.this;
		}
	}

	/**
	 * Order matters here. settings is loaded first because nearly every later step reads it. The
	 * parser listener is set before connectTcp so the first reply has a receiver.
	 * ignoreNetworkEvent is set before the connectivity receiver is registered.
	 */
	@Override
	public void onCreate() {
		ignoreNetworkEvent = true;
		isFirstConnect = true;
		settings = SettingManager.getInstance(this);
		executor = Executors.newFixedThreadPool(4);
		deviceList = new ArrayList<APPDeviceInfoEntity>(51);
		allDeviceList = new ArrayList<APPDeviceInfoEntity>(50);
		specifiedDeviceBuffer = new ArrayList<APPDeviceInfoEntity>(50);
		specifiedDeviceList = new ArrayList<APPDeviceInfoEntity>(51);
		recentEventLogs = new ArrayList<ReportInfoEntity>(51);
		eventLogBuffer = new ArrayList<ReportInfoEntity>(50);
		specifiedEventLogs = new ArrayList<ReportInfoEntity>(51);
		monitorList = new ArrayList<MonitorInfo>(51);
		monitorBuffer = new ArrayList<MonitorInfo>(50);
		specifiedMonitorList = new ArrayList<MonitorInfo>(51);
		callLogList = new ArrayList<DoorSensorCallLog>(50);
		callLogBuffer = new ArrayList<DoorSensorCallLog>(50);
		tradeLogList = new ArrayList<DoorSensorTradeEntity>(50);
		tradeLogBuffer = new ArrayList<DoorSensorTradeEntity>(50);
		lanEnabled = settings.getLanDevice();
		appKey = settings.getAppKey();
		pushCloud = settings.getPushCloud();
		loginType = settings.getLoginType();
		connManager = PacketParser.getInstance();
		connManager.setListener(internalListener);
		deviceJson = new JSONObject();
		connectTcp(settings.getServerIP(), settings.getServerPort(), false);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registering for this sticky broadcast can deliver the current network state at once.
		// ignoreNetworkEvent makes the receiver skip that first delivery, because a connection was
		// just started above.
		registerReceiver(networkReceiver, filter);
		udpBroadcast = new UdpBroadcastUtil();
		udpBroadcast.setListener(this);

		loadedSounds = new SparseBooleanArray(9);
		streamIds = new SparseIntArray(9);
		// Allows up to three streams at once on the ring stream. All six samples are loaded up
		// front, and the listener below records which ones have finished loading.
		soundPool = new SoundPool(3, AudioManager.STREAM_RING, 100);
		sound001Id = soundPool.load(this, R.raw.sound001, 1);
		sound005Id = soundPool.load(this, R.raw.sound005, 1);
		sound006Id = soundPool.load(this, R.raw.sound006, 1);
		sound007Id = soundPool.load(this, R.raw.sound007, 1);
		sound008Id = soundPool.load(this, R.raw.sound008, 1);
		sound009Id = soundPool.load(this, R.raw.sound009, 1);
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {

				// loadedSounds is keyed by sample id. playSound plays a sample directly only when
				// it is marked here.
				loadedSounds.put(sampleId, true);
			}
		});
	}

	/**
	 * When the network becomes CONNECTED, clears the LAN flags and reconnects to the stored
	 * target; with the false flag, that means the settings server. Losing a network only logs.
	 */
	public class NetBroadcaseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

				// The first CONNECTIVITY_ACTION after registration is consumed and ignored; later
				// ones are handled.
				if (ignoreNetworkEvent) {
					ignoreNetworkEvent = false;
					return;
				}
				
				NetworkInfo info = intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (NetworkInfo.State.CONNECTED == info.getState()) {
					LogUtils.w("TAG SERVICE", "更换网络，即将初始化TCP,网络类型 = "
							+ info.getTypeName());
					clearLanDevices();
					connectTcp(serverIp, serverPort, false);
				} else {

					if (info.getType() == ConnectivityManager.TYPE_WIFI) {

						LogUtils.w("TAG SERVICE", "无效的wifi");
					}

				}

			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Adds nothing to the default behaviour. All setup happens in onCreate, and clients work
		// through the binder.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Tears everything down as soon as the last client unbinds: sound pool, receiver, handler
		// tasks, parser, executor and socket. Returning false means onRebind is not called for
		// later binds.
		if (!released) {
			soundPool.release();
			unregisterReceiver(networkReceiver);
			mainHandler.removeCallbacksAndMessages(null);
			connManager.release();
			executor.shutdownNow();
			tcpClient.disconnect(true);
			released = true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		// Always destroys the UDP helper. It then runs the shared teardown only if onUnbind has
		// not already done so. releaseSoundPool and stopRingtone run in both cases.
		udpBroadcast.destroy();
		if (!released) {
			soundPool.release();
			unregisterReceiver(networkReceiver);
			mainHandler.removeCallbacksAndMessages(null);
			connManager.release();
			executor.shutdownNow();
			tcpClient.disconnect(true);
			released = true;
		}
		releaseSoundPool();
		stopRingtone();
	}

	/**
	 * Maps unitType*100 + eventType*10 to the stream id SoundPool returned, so releaseSoundPool
	 * can pause every stream it started. Playing the same key again keeps only the latest stream
	 * id.
	 */
	private SparseIntArray streamIds;
	/**
	 * Sample ids whose load has completed, filled by the SoundPool load listeners.
	 */
	private SparseBooleanArray loadedSounds;
	/**
	 * Sample the latest playSound call wants. The deferred load listener plays a finished sample
	 * only if it still matches this id, so an older request whose sample finishes late is not
	 * played.
	 */
	private int pendingSoundId = -1;

	/**
	 * Only unit types 0 and 4 with event types 1 to 6 map to a bundled sample. Every other
	 * combination falls back to the default ringtone. Negative arguments return without stopping
	 * what is already playing. Any exception is printed and swallowed.
	 */
	public void playSound(final int unitType, final int eventType, int volumeIndex) {
		if (unitType < 0 || eventType < 0) {
			return;
		}
		// Earlier streams and the ringtone are paused first, so a new sound replaces the previous
		// one rather than overlapping it.
		pendingSoundId = -1;
		pauseSounds();
		try {
			// Recreates the pool when releaseSoundPool has set the field to null.
			if (soundPool == null) {
				soundPool = new SoundPool(3, AudioManager.STREAM_RING, 100);
			}
			// vol is max(volumeIndex, 0) * 5; for example, index 2 gives 10. It is passed as the
			// fifth argument of SoundPool.play, which is the loop count.
			final int vol = (volumeIndex < 0 ? 0 : volumeIndex) * 5;
			int resId = -1;
			if (unitType == 0 || unitType == 4) {
				if (eventType == 1) {
					pendingSoundId = sound001Id;
					resId = R.raw.sound001;
				} else if (eventType == 2) {
					pendingSoundId = sound005Id;
					resId = R.raw.sound005;
				} else if (eventType == 3) {
					pendingSoundId = sound006Id;
					resId = R.raw.sound006;
				} else if (eventType == 4) {
					pendingSoundId = sound007Id;
					resId = R.raw.sound007;
				} else if (eventType == 5) {
					pendingSoundId = sound008Id;
					resId = R.raw.sound008;
				} else if (eventType == 6) {
					pendingSoundId = sound009Id;
					resId = R.raw.sound009;
				} else {
					pendingSoundId = -1;
					resId = -1;
				}
			}
			// Example: unitType 4 and eventType 3 with a loaded sample store the returned stream
			// under key 430. A stream id of -1 is not recorded.
			if (pendingSoundId != -1) {
				if (loadedSounds.get(pendingSoundId)) {
					final int streamId = soundPool.play(pendingSoundId, 1.0f,
							1.0f, 0, vol, 1.0f);
					if (streamId != -1) {
						streamIds.put(unitType * 100 + eventType * 10, streamId);
					}
				} else {
					// An unloaded sample is loaded again, and the pool's load listener is replaced
					// by one that plays when the finished sample id equals pendingSoundId. This
					// replacement also governs every later load on the pool.
					soundPool.load(this, resId, 1);
					soundPool
							.setOnLoadCompleteListener(new OnLoadCompleteListener() {

								@Override
								public void onLoadComplete(SoundPool soundPool,
										int sampleId, int status) {

									loadedSounds.put(sampleId, true);
									if (sampleId == pendingSoundId) {
										final int streamId = soundPool.play(
												sampleId, 1.0f, 1.0f, 0, vol,
												1.0f);
										if (streamId != -1) {
											streamIds
													.put(unitType * 100
															+ eventType * 10,
															streamId);
										}
									}
								}
							});
				}
			} else {
				// Reached when no bundled sample matched, including any unit type other than 0 and
				// 4.
				playRingtone();// 播放系统默认铃声
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pauseSounds() {
		if (soundPool != null) {
			// autoPause pauses every active stream of the pool. stopRingtone also drops the
			// ringtone object.
			soundPool.autoPause();
		}
		stopRingtone();
	}

	public void releaseSoundPool() {
		// Pauses every recorded stream, releases the pool and sets the field to null. playSound
		// creates a new pool on its next call.
		if (soundPool != null) {
			for (int i = 0; i < streamIds.size(); i++) {
				soundPool.pause(streamIds.valueAt(i));
			}
			soundPool.release();
			soundPool = null;
		}
	}

	private Uri defaultRingtoneUri() {
		// Uses the actual default notification sound chosen on the phone.
		return RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_NOTIFICATION);
	}

	private Ringtone defaultRingtone() {
		return RingtoneManager.getRingtone(this, defaultRingtoneUri());
	}

	public void playRingtone() {
		// pauseSounds already stops the previous ringtone and sets it to null, so a fresh default
		// ringtone object is fetched on every call.
		pauseSounds();
		if (ringtone == null) {
			ringtone = defaultRingtone();
		}
		ringtone.play();
	}

	public void stopRingtone() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}

	public void setAccountListener(AccountListener accountListener) {
		this.accountListener = accountListener;
	}

	public void setDeviceResponseListener(DeviceResponseListener listener) {
		this.deviceListener = listener;
	}

	/**
	 * The device set here decides which replies are accepted, because the checkDevice helpers
	 * compare incoming ids against it.
	 */
	public void setCurrentDevice(APPDeviceInfoEntity device) {
		this.currentDevice = device;
	}

	public boolean selectDevice(String databaseId) {

		// Searches deviceList only, comparing database ids case-insensitively. If nothing matches
		// it returns false and keeps the previous selection; a null id throws NullPointerException
		// inside the search.
		APPDeviceInfoEntity device = findDeviceByDatabaseId(databaseId);
		if (device != null) {
			this.currentDevice = device;

			return true;
		} else {

			return false;
		}
	}

	public APPDeviceInfoEntity getCurrentDevice() {
		return currentDevice;
	}

	public JSONObject getDeviceJson() {
		// Returns the live object. Later replies can replace it wholesale, and a caller holding
		// the old reference then stops seeing updates.
		return deviceJson;
	}

	/**
	 * Devices from the specified-device query, published only after all of its pages have arrived.
	 */
	private ArrayList<APPDeviceInfoEntity> specifiedDeviceList;

	public ArrayList<APPDeviceInfoEntity> getDeviceList() {
		// Returns the live list that the reply callbacks clear and refill, not a copy.
		return deviceList;
	}

	public ArrayList<DoorSensorTradeEntity> getTradeLogs() {
		return tradeLogList;
	}

	// 高位当前页； 低位总页数
	private int tradeCurrentPage = 1;
	/**
	 * Recomputed from the last complete trade log reply. The current page is clamped so that it
	 * never exceeds this value.
	 */
	private int tradeTotalPages = 1;

	public int getTradePageInfo() {
		// The current page goes in the high 16 bits and the total in the low 16 bits. Example:
		// page 2 of 5 gives (2 << 16) | 5 = 131077.
		return (tradeCurrentPage & 0xFFFF) << 16 | tradeTotalPages & 0xFFFF;
	}

	public ArrayList<APPDeviceInfoEntity> getLanDevices() {
		return lanDevices;
	}

	public ArrayList<ReportInfoEntity> getRecentEventLogs() {
		return recentEventLogs;
	}

	public ArrayList<MonitorInfo> getMonitorList() {
		return monitorList;
	}

	public ArrayList<APPDeviceInfoEntity> getSpecifiedDeviceList() {
		return specifiedDeviceList;
	}

	public ArrayList<ReportInfoEntity> getSpecifiedEventLogs() {
		return specifiedEventLogs;
	}

	public ArrayList<MonitorInfo> getSpecifiedMonitorList() {
		return specifiedMonitorList;
	}

	private void clearCachedLists() {

		// Called after a successful logout. It empties every cached list and buffer but leaves
		// lanDevices, currentDevice and deviceJson unchanged.
		deviceList.clear();
		specifiedDeviceList.clear();
		allDeviceList.clear();
		specifiedDeviceBuffer.clear();
		recentEventLogs.clear();
		specifiedEventLogs.clear();
		eventLogBuffer.clear();
		monitorList.clear();
		specifiedMonitorList.clear();
		monitorBuffer.clear();
		callLogList.clear();
		callLogBuffer.clear();
		tradeLogList.clear();
		tradeLogBuffer.clear();
	}

	// ==================================================================
	// = Send method =
	// ==================================================================

	private boolean isNetworkUnavailable() {

		// Every send method starts with this check. Without a network, a long toast is posted to
		// the main thread (callers may be on any thread) and the send is dropped with no callback.
		if (!NetworkUtils.isNetworkConnected(this)) {

			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					ToastUtils.showLong(getApplicationContext(),
							"Network is unavailable, please check your network state");
				}

			});

			return true;
		}

		return false;
	}

	// URL查询参数编码
	private String encodeParam(String value) {
		// null stays null, and String.format then writes it as the text null. Example: "a b+c"
		// becomes "a+b%2Bc". Java always supports UTF-8, so the fallback return is not reached in
		// practice.
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void postVerifyRequest(String url, final int requestType) {

		// Issues an HTTP GET through VolleyHelper. requestType 1 to 6 selects which
		// AccountListener method receives the outcome; other values are ignored. Success reports
		// the code and msg of the result object. A transport error reports -1 with the error
		// message. A malformed body is only printed, with no callback.
		if (isNetworkUnavailable()) {
			return;
		}

		VolleyHelper.getInstance(TCPClientService.this).requestJSONObject(
				Method.GET, url, null, new VolleyHelper.ResponseListener() {

					public void handleResponse(JSONObject json) {

						try {

							// Expects a top-level result object. A missing result, code or msg
							// throws JSONException, which is caught below.
							json = json.getJSONObject("result");
							int code = json.getInt("code");
							String message = json.getString("msg");

							if (accountListener != null) {
								switch (requestType) {
								case 1:
									accountListener.didGetRegistVerifyCode(code,
											message);
									break;
								case 2:
									accountListener.didRegistByPhone(code,
											message);
									break;
								case 3:
									accountListener.didRegistByEmail(code,
											message);
									break;
								case 4:
									accountListener.didGetResetVerifyCode(code,
											message);
									break;
								case 5:
									accountListener.didResetByPhone(code,
											message);
									break;
								case 6:
									accountListener.didResetByEmail(code,
											message);
									break;

								default:
									break;
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onResponse(Object response) {
						handleResponse((JSONObject) response);
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						if (accountListener != null) {
							switch (requestType) {
							case 1:
								accountListener.didGetRegistVerifyCode(-1,
										error.getMessage());
								break;
							case 2:
								accountListener.didRegistByPhone(-1,
										error.getMessage());
								break;
							case 3:
								accountListener.didRegistByEmail(-1,
										error.getMessage());
								break;
							case 4:
								accountListener.didGetResetVerifyCode(-1,
										error.getMessage());
								break;
							case 5:
								accountListener.didResetByPhone(-1,
										error.getMessage());
								break;
							case 6:
								accountListener.didResetByEmail(-1,
										error.getMessage());
								break;

							default:
								break;
							}

						}
					}
				});
	}

	public void requestPhoneVerifyCode(String phone) {

		// Type 1 reports to didGetRegistVerifyCode. The host is the server IP from settings; the
		// phone is URL-encoded but usertype is inserted as stored.
		String url = String
				.format("http://%s/ChargeSys/registerserv?func=phone_verify&phone=%s&usertype=%s&ostype=android",
						settings.getServerIP(), encodeParam(phone), loginType);

		postVerifyRequest(url, 1);
	}

	public void requestPhoneRegister(String phone, String pwd, String code) {

		// Type 2 reports to didRegistByPhone. It sends the encoded phone, password and code
		// together with the phone's language.
		String url = String
				.format("http://%s/ChargeSys/registerserv?func=phone_reg&phone=%s&pwd=%s&verify=%s&language=%s&usertype=%s&ostype=android",
						settings.getServerIP(), encodeParam(phone),
						encodeParam(pwd), encodeParam(code),
						SystenUtils.getPhoneLanguage(), loginType);

		postVerifyRequest(url, 2);
	}

	public void requestEmailRegister(String email, String pwd) {

		// Type 3 reports to didRegistByEmail. It uses func email_verify with mail and password and
		// no verification code.
		String url = String
				.format("http://%s/ChargeSys/registerserv?func=email_verify&mail=%s&pwd=%s&language=%s&usertype=%s&ostype=android",
						settings.getServerIP(), encodeParam(email),
						encodeParam(pwd),
						SystenUtils.getPhoneLanguage(), loginType);

		postVerifyRequest(url, 3);
	}

	public void requestResetPhoneVerifyCode(String phone) {

		// Type 4 reports to didGetResetVerifyCode. It is the same call as the registration code
		// request, but on the resetpwd path.
		String url = String
				.format("http://%s/ChargeSys/resetpwd?func=phone_verify&phone=%s&usertype=%s&ostype=android",
						settings.getServerIP(), encodeParam(phone), loginType);

		postVerifyRequest(url, 4);
	}

	public void resetPhonePassword(String phone, String pwd, String code) {

		// Type 5 reports to didResetByPhone, with the same fields as the phone registration.
		String url = String
				.format("http://%s/ChargeSys/resetpwd?func=phone_reset&phone=%s&pwd=%s&verify=%s&language=%s&usertype=%s&ostype=android",
						settings.getServerIP(), encodeParam(phone),
						encodeParam(pwd), encodeParam(code),
						SystenUtils.getPhoneLanguage(), loginType);

		postVerifyRequest(url, 5);
	}

	public void resetEmailPassword(String email, String pwd) {

		// Type 6 reports to didResetByEmail. It uses the same func name email_verify as
		// registration, but on the resetpwd path.
		String url = String
				.format("http://%s/ChargeSys/resetpwd?func=email_verify&mail=%s&pwd=%s&language=%s&usertype=%s&ostype=android",
						settings.getServerIP(), encodeParam(email),
						encodeParam(pwd),
						SystenUtils.getPhoneLanguage(), loginType);

		postVerifyRequest(url, 6);
	}

	public void requestHeartbeat() {

		// Sends a heartbeat now and arms pendingHeartbeatQuery, so the next heartbeat reply is
		// forwarded to the listener once. It does not update lastHeartbeatTime, so the periodic
		// task keeps its own schedule.
		pendingHeartbeatQuery = true;
		sendHeartbeat();
	}

	/**
	 * Set on the caller's thread and read in the reply callback, hence volatile. It is cleared
	 * after one forwarded reply.
	 */
	private volatile boolean pendingHeartbeatQuery;

	/**
	 * Generic send for a function name chosen by the caller. The entries are copied into an
	 * ArrayMap before queuing, so later changes to bodyMap do not affect the request. An empty map
	 * sends nothing and produces no callback; a null map throws NullPointerException.
	 */
	public void sendRequest(String func, Map<String, Object> bodyMap) {

		if (isNetworkUnavailable()) {
			return;
		}

		if (bodyMap.size() > 0) {
			ArrayMap<String, Object> body = new ArrayMap<String, Object>(
					bodyMap.size());
			for (Map.Entry<String, Object> entry : bodyMap.entrySet()) {

				body.put(entry.getKey(), entry.getValue());
			}

			// The request object is built on the caller's thread; only build() and the send run on
			// the executor.
			final JsonRequest request = new JsonRequest(func, body);
			executor.execute(new Runnable() {

				@Override
				public void run() {

					tcpClient.send(request.build());
				}
			});
		}

	}

	public void logout() {

		if (isNetworkUnavailable()) {
			return;
		}

		// Set before queuing, so a heartbeat reply that arrives in between does not log back in.
		// didSuperLogout clears it whatever the result. When the network check fails, it is never
		// set.
		isLoggingOut = true;

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("pushid", settings.getRegistId());
		final JsonRequest request = new JsonRequest("logout_request", body);
		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());
			}
		});
	}

	public void login(String username, String pwd) {

		if (isNetworkUnavailable()) {
			return;
		}

		// Also used for automatic re-login after reconnects, heartbeat loss and password changes.
		// The password stays in memory until the reply so didSuperLogin can persist it. actype is
		// sent empty, and phoneid is the stored push registration id.
		this.password = pwd;
		this.pendingValue = "";
		ArrayMap<String, Object> body = new ArrayMap<String, Object>(6);
		body.put("usercode", username);
		body.put("password", pwd);
		body.put("ostype", "android");
		body.put("pushcloud", pushCloud);
		body.put("usertype", loginType);
		body.put("actype", "");
		body.put("phoneid", settings.getRegistId());
		final JsonRequest request = new JsonRequest("login_request", body);
		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());
			}
		});
	}

	public void requestUserRecords(int pageSize, int pageIndex) {

		if (isNetworkUnavailable()) {
			return;
		}

		// realnodeid is sent empty and aflag is fixed at 1; only page size and index vary.
		// onConnected calls this with the values saved in settings.
		ArrayMap<String, Object> body = new ArrayMap<String, Object>(5);
		body.put("realnodeid", "");
		body.put("managerid", settings.getManagerId());
		body.put("pagesize", pageSize);
		body.put("pageindex", pageIndex);
		body.put("aflag", 1);
		final JsonRequest request = new JsonRequest("app_getuserrecord_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());
			}
		});

	}

	public void requestUserRecordsForAccount(String account, int pageSize,
			int pageIndex) {

		if (isNetworkUnavailable()) {
			return;
		}

		// Uses the same paging fields but filters by account, and identifies the user with
		// umanagerid and uusercode instead of managerid.
		ArrayMap<String, Object> body = new ArrayMap<String, Object>(5);
		body.put("umanagerid", settings.getManagerId());
		body.put("uusercode", settings.getUsername());
		body.put("account", account);
		body.put("pagesize", pageSize);
		body.put("pageindex", pageIndex);
		final JsonRequest request = new JsonRequest("app_getuserrecordforcondition_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());
			}
		});

	}

	public void setAlarmMode(int arm_mode, String account, String ctrlType) {

		if (isNetworkUnavailable()) {
			return;
		}

		// 0 布防 1 撤防 其它 在家
		ArrayMap<String, Object> body = new ArrayMap<String, Object>(2);
		body.put("account", account);
		body.put("ctrltype", ctrlType);

		// Mode 0 selects setdevalarming and 1 selects setdevdisalarming; every other value, for
		// example 2, selects setdevremainalarming.
		String method = null;
		if (arm_mode == 0) {
			method = "setdevalarming_request";
		} else if (arm_mode == 1) {
			method = "setdevdisalarming_request";
		} else {
			method = "setdevremainalarming_request";
		}

		final JsonRequest request = new JsonRequest(method, body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());
			}
		});

	}

	public void requestEventLogs(int pageSize, int pageIndex) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(7);
		body.put("umanagerid", settings.getManagerId());
		body.put("uusercode", settings.getUsername());
		// Begin and end times are sent empty and recordcount is fixed at 1000; only page size and
		// index come from the caller.
		body.put("begintime", "");
		body.put("endtime", "");
		body.put("recordcount", 1000);
		body.put("pagesize", pageSize);
		body.put("pageindex", pageIndex);
		final JsonRequest request = new JsonRequest("app_geteventlog_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());
			}
		});
	}

	public void requestEventLogsForAccount(String account, int pageSize,
			int pageIndex) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(8);
		body.put("umanagerid", settings.getManagerId());
		body.put("uusercode", settings.getUsername());
		body.put("account", account);
		body.put("begintime", "");
		body.put("endtime", "");
		body.put("recordcount", 1000);
		body.put("pagesize", pageSize);
		body.put("pageindex", pageIndex);
		final JsonRequest request = new JsonRequest("app_geteventlogforcondition_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());
			}
		});
	}

	public void changePassword(String oldPwd, String newPwd) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(5);
		body.put("umanagerid", settings.getManagerId());
		body.put("uusercode", settings.getUsername());
		body.put("uchangeuser", settings.getUsername());
		body.put("oldpwd", oldPwd);
		body.put("newpwd", newPwd);
		// The new password waits in pendingValue; didSuperSetUserPwd saves it and logs in again
		// with it once the server confirms.
		pendingValue = newPwd;
		final JsonRequest request = new JsonRequest("app_changepwd_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());
			}
		});
	}

	public void setPushPhone(String registid, boolean isPush) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(10);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("phoneid", registid);
		// Builds type as android.<brand>-<model>-<release> from Build. ispush is sent as 1 or 0,
		// and appkey is always 1, with the stored appKey sent as appkeyid. Both didSuperLogin
		// variants call this with true after a successful login when a registration id is stored.
		body.put("type", "android." + Build.BRAND
				+ "-" + Build.MODEL
				+ "-" + Build.VERSION.RELEASE);
		body.put("language", SystenUtils.getPhoneLanguage());
		body.put("ispush", isPush ? 1 : 0);// 是否接收消息推送
		body.put("phoneuniqueid", settings.getPhoneSerialNo());
		body.put("appkey", 1);
		body.put("appkeyid", appKey);
		body.put("pushcloud", pushCloud);
		final JsonRequest request = new JsonRequest("app_setjpushphone_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());
			}
		});
	}

	public void modifyEventLogState(String eventlogId, String pFlag) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(5);
		body.put("umanagerid", settings.getManagerId());
		body.put("uusercode", settings.getUsername());
		// Sends the event log id with pFlag and the phone serial from settings.
		body.put("eventlogid", eventlogId);
		body.put("phoneuniqueid", settings.getPhoneSerialNo());
		body.put("pflag", pFlag);
		final JsonRequest request = new JsonRequest(
				"app_modeventlogstate_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());
			}
		});
	}

	public void requestVideoNodes(int pageSize, int pageIndex) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(4);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		// Paging values are passed through unchanged; requestVideoNodesByName adds a name filter.
		body.put("pagesize", pageSize);
		body.put("pageindex", pageIndex);
		final JsonRequest request = new JsonRequest("app_getvedionode_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());
			}
		});
	}

	public void requestVideoNodesByName(int pageSize, int pageIndex, String name) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(5);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("name", name);
		body.put("pagesize", pageSize);
		body.put("pageindex", pageIndex);
		final JsonRequest request = new JsonRequest(
				"app_getvedionodeforcondition_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());
			}
		});
	}

	public void setSoundFile(int type, String filename) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(7);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("pushcloud", pushCloud);
		body.put("ostype", "android");
		body.put("phoneid", settings.getRegistId());
		// Sends type under the key ev together with filename, plus the same push identification
		// fields used by setPushState.
		body.put("ev", type);
		body.put("filename", filename);
		final JsonRequest request = new JsonRequest(
				"app_setsoundfile_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());
			}
		});
	}

	public void setPushState(int state) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(6);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("pushcloud", pushCloud);
		body.put("ostype", "android");
		body.put("phoneid", settings.getRegistId());
		body.put("pushstate", state);
		final JsonRequest request = new JsonRequest(
				"app_setpushstate_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());
			}
		});
	}

	public void setManagerName(String setManagerName) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("username", setManagerName);
		final JsonRequest request = new JsonRequest("setmanagername_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void bindDevice(String deviceId, String deviceControlName) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(4);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		// Three bundlingdev_request variants share one function name and differ only in the
		// optional devtype and address keys.
		body.put("imei", deviceId);
		body.put("name", deviceControlName);
		final JsonRequest request = new JsonRequest("bundlingdev_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void bindDeviceWithType(String deviceType, String deviceId,
			String deviceControlName) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(5);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("devtype", deviceType);
		body.put("imei", deviceId);
		body.put("name", deviceControlName);

		final JsonRequest request = new JsonRequest("bundlingdev_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void bindDeviceWithAddress(String deviceType, String deviceId,
			String deviceControlName, String deviceAddress) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(6);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("devtype", deviceType);
		body.put("address", deviceAddress);
		body.put("imei", deviceId);
		body.put("name", deviceControlName);
		final JsonRequest request = new JsonRequest("bundlingdev_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void unbindDevice(String deviceId) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		// Like bind, the unbind request has a plain and a typed variant with the same function
		// name.
		body.put("imei", deviceId);
		final JsonRequest request = new JsonRequest("unbundlingdev_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void unbindDeviceWithType(String deviceType, String deviceId) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(4);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("devtype", deviceType);
		body.put("imei", deviceId);
		final JsonRequest request = new JsonRequest("unbundlingdev_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void shareDevice(String deviceDatabaseId, String sharedAccount) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(4);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		// Shares by database id with the account given as sharecode; the typed variant adds
		// devtype.
		body.put("deviceid", deviceDatabaseId);
		body.put("sharecode", sharedAccount);
		final JsonRequest request = new JsonRequest("setdeviceshare_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void shareDeviceWithType(String deviceType, String deviceDatabaseId,
			String sharedAccount) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(5);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("devtype", deviceType);
		body.put("deviceid", deviceDatabaseId);
		body.put("sharecode", sharedAccount);
		final JsonRequest request = new JsonRequest("setdeviceshare_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void requestW10cState(APPDeviceInfoEntity device) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(2);
		// W10c requests address the device by its unique id and ctrltype, not by the manager and
		// database id used by the name and door sensor calls.
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());

		final JsonRequest request = new JsonRequest("getw10cstate_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cArmingState(APPDeviceInfoEntity device) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(6);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		// The arm state string is parsed on the caller's thread. A non-numeric value throws
		// NumberFormatException before anything is queued.
		body.put("alarming", Integer.parseInt(device.getArmDisarmState()));
		body.put("ostype", "android");
		body.put("openid", "");
		body.put("phoneid", settings.getRegistId());
		final JsonRequest request = new JsonRequest(
				"setw10calarmingstate_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setArmExt(String account, boolean alarming) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("managerid", settings.getManagerId());
		body.put("deviceid", account);
		// true is sent as alarming and false as disalarming, with the account sent as deviceid.
		body.put("ustate", alarming ? "alarming" : "disalarming");
		final JsonRequest request = new JsonRequest("setarm_ext_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cSiren(APPDeviceInfoEntity device, int sirenStaus) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("onoff", sirenStaus);

		final JsonRequest request = new JsonRequest("setw10csiren_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cSwitch(APPDeviceInfoEntity device, int which, int onoff) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(4);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("which", which);
		body.put("onoff", onoff);

		final JsonRequest request = new JsonRequest(
				"setw10cswitchonoff_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cServer(APPDeviceInfoEntity device, String ip, String port) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(4);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("srvip", ip);
		body.put("port", port);

		final JsonRequest request = new JsonRequest("setw10cserver_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cCid(APPDeviceInfoEntity device, String cid) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("cid", cid);

		final JsonRequest request = new JsonRequest("setw10ccid_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void requestW10cPage(APPDeviceInfoEntity device, int page) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		// The page number is passed through unchanged. Replies for the current device are expected
		// to reach didSuperGetPage1, which replaces deviceJson.
		body.put("page", page);

		final JsonRequest request = new JsonRequest("getw10cpage_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cArmTiming(APPDeviceInfoEntity device,
			TimingArmEntity timingArm) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(8);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		// Every field of the timing group is sent together, taken from the entity as it stands.
		body.put("groupno", timingArm.getGroupNum());
		body.put("setup", timingArm.getIsSet());
		body.put("enable", timingArm.getIsEnable());
		body.put("alarming", timingArm.getArmStatus());
		body.put("week", timingArm.getWeek());
		body.put("time", timingArm.getTime());
		final JsonRequest request = new JsonRequest(
				"setw10calarmingtiming_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cSwitchTiming(APPDeviceInfoEntity device,
			TimingSwitchEntity timing) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(9);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("groupno", timing.getGroupNum());
		body.put("setup", timing.getIsSet());
		body.put("enable", timing.getIsEnable());
		body.put("onoff", timing.getOnoffStatus());
		body.put("week", timing.getWeek());
		body.put("zone", timing.getZone());
		body.put("time", timing.getTime());

		final JsonRequest request = new JsonRequest(
				"setw10cswitchtiming_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cTime(APPDeviceInfoEntity device, String time) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("time", time);

		final JsonRequest request = new JsonRequest("setw10ctime_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cZoneAttr(APPDeviceInfoEntity device,
			ZoneAttrEntity zoneAttr) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(8);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("zone", zoneAttr.getZoneNum());
		body.put("attr", zoneAttr.getAttr());
		body.put("armtime", zoneAttr.getSirenTime());
		body.put("armingdelay", zoneAttr.getArmDelayTime());
		body.put("armdelay", zoneAttr.getAlarmDelayTime());
		body.put("ekey", zoneAttr.getZoneEventKey());
		final JsonRequest request = new JsonRequest("setw10czoneattr_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cKeySound(APPDeviceInfoEntity device, int keySound) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("onoff", keySound);

		final JsonRequest request = new JsonRequest("setw10ckeysound_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cAlarmTone(APPDeviceInfoEntity device, int alarmTone) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("tone", alarmTone);

		final JsonRequest request = new JsonRequest("setw10calarmtone_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cAlarmNumber(APPDeviceInfoEntity device,int pos,
			String phone) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(4);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		// pos is sent under the key group.
		body.put("group", pos);
		body.put("telephone", phone);

		final JsonRequest request = new JsonRequest("setw10calarmnum_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cRemoteAttr(APPDeviceInfoEntity device,int sound) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("sound", sound);

		final JsonRequest request = new JsonRequest(
				"setw10cremoteattr_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cVoiceVol(APPDeviceInfoEntity device,int speechVolume) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("voicev", speechVolume);

		final JsonRequest request = new JsonRequest("setw10cvoicev_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cAlarmVol(APPDeviceInfoEntity device,int alarmVolume) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		// Uses the key voicev, the same key as setW10cVoiceVol; only the function name
		// setw10calarmv tells the two apart.
		body.put("voicev", alarmVolume);

		final JsonRequest request = new JsonRequest("setw10calarmv_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cPassword(APPDeviceInfoEntity device,String pwd) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("pwd", pwd);

		final JsonRequest request = new JsonRequest("setw10cpassword_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cQrAddSensor(APPDeviceInfoEntity device,int qrState,String imei) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(4);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("sensor", qrState);
		body.put("code",imei );

		final JsonRequest request = new JsonRequest(
				"setw10cqraddsensor_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cLanguage(APPDeviceInfoEntity device,int language) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("language", language);

		final JsonRequest request = new JsonRequest(
				"setw10clanguage_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}
	
	public void requestW10cSensors(APPDeviceInfoEntity device) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(2);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());

		final JsonRequest request = new JsonRequest("getw10csensors_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cReadyToArm(APPDeviceInfoEntity device,int attr) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("arm", attr);

		final JsonRequest request = new JsonRequest(
				"setw10creadytoarm_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cPush(APPDeviceInfoEntity device,int push) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		// Sends the value under the key arm, the same key setW10cReadyToArm uses; the function
		// name tells them apart.
		body.put("arm", push);

		final JsonRequest request = new JsonRequest("setw10cpush_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cPstnRing(APPDeviceInfoEntity device,int times) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("times", times);

		final JsonRequest request = new JsonRequest("setw10cpstnring_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cTamper(APPDeviceInfoEntity device,int onoff) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("onoff", onoff);

		final JsonRequest request = new JsonRequest("setw10ctamper_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cLockKey(APPDeviceInfoEntity device,int onoff) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		body.put("onoff", onoff);

		final JsonRequest request = new JsonRequest("setw10clockkey_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW10cSensor(APPDeviceInfoEntity device,int oper,int which) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("account", device.getUniqueDeviceId());
		body.put("ctrltype", device.getCtype());
		// oper and which (sent as number) are passed through unchanged.
		body.put("oper", oper);
		body.put("number", which);

		final JsonRequest request = new JsonRequest("setw10csensor_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void modifyDeviceName(APPDeviceInfoEntity device, String name) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(4);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		// Name, zone and sensor edits identify the device by its database id, which checkDeviceId
		// later compares against currentDevice.
		body.put("deviceid", device.getDatebaseId());
		body.put("name", name);

		final JsonRequest request = new JsonRequest(
				"appmodifydevicename_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void modifyDeviceNameAndAddress(APPDeviceInfoEntity device,
			String deviceName, String deviceAddress) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(5);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("deviceid", device.getDatebaseId());
		body.put("name", deviceName);
		body.put("address", deviceAddress);

		final JsonRequest request = new JsonRequest(
				"appmodifydevicename_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}

		});
	}

	public void modifyZoneName(APPDeviceInfoEntity device, int zone,
			String name) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(5);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("deviceid", device.getDatebaseId());
		body.put("zone", zone);
		body.put("name", name);

		final JsonRequest request = new JsonRequest("appmodifyzonename_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void modifySensorName(APPDeviceInfoEntity device, int sensor,
			String name) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(5);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("deviceid", device.getDatebaseId());
		body.put("sensor", sensor);
		body.put("name", name);

		final JsonRequest request = new JsonRequest(
				"appmodifysensorname_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void requestZoneInfo(APPDeviceInfoEntity device) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("deviceid", device.getDatebaseId());

		final JsonRequest request = new JsonRequest("appgetzoneinfo_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setW11SwitchName(APPDeviceInfoEntity device, int idx,
			String name) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(5);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("deviceid", device.getDatebaseId());
		body.put("idx", idx);
		body.put("name", name);

		final JsonRequest request = new JsonRequest(
				"appsetw11switchname_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});

	}

	public void requestW11SwitchNames(APPDeviceInfoEntity device) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("deviceid", device.getDatebaseId());

		final JsonRequest request = new JsonRequest(
				"appgetw11switchname_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});

	}

	public void requestDoorSensorInfo(APPDeviceInfoEntity device) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(4);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		// Sends both the MAC and the database id. Door sensor replies are accepted only when the
		// reported id equals currentDevice's database id.
		body.put("mac", device.getImeaOrMac());
		body.put("id", device.getDatebaseId());

		final JsonRequest request = new JsonRequest("getdoorsensorinfo_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setDoorSensorInfo(APPDeviceInfoEntity device) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(17);

		// Every editable field is sent in one request, taken from the entity as it stands, so
		// values the caller did not change must already be filled in.
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("mac", device.getImeaOrMac());
		body.put("id", device.getDatebaseId());
		body.put("state", device.getWd3_state());
		body.put("pwd", device.getWd3_pwd());
		body.put("delayarming", device.getWd3_delayArmTime());
		body.put("delayarm", device.getWd3_delayAlarmTime());
		body.put("arm", device.getWd3_alarmTime());
		body.put("volume", device.getWd3_volume());
		body.put("addr", device.getWd3_addr());
		body.put("pushstat", device.getWd3_pushstat());
		body.put("autoarm1", device.getWd3_autoArm1());
		body.put("autoarm2", device.getWd3_autoArm2());
		body.put("autoarm3", device.getWd3_autoArm3());
		body.put("autoarm4", device.getWd3_autoArm4());
		body.put("timezone", device.getWd3_timezone());
		body.put("hbtime", device.getWd3_heartBeatTime());
		final JsonRequest request = new JsonRequest("setdoorsensorinfo_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setDoorSensorCall(APPDeviceInfoEntity device,
			WD3CallPhone call) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(6);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("id", device.getDatebaseId());
		body.put("idx", call.getIdx());
		body.put("iscall", call.getIsCall());
		body.put("phonenumber", call.getPhone());
		final JsonRequest request = new JsonRequest("setdoorsensorcall_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void requestDoorSensorCall(APPDeviceInfoEntity device) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("id", device.getDatebaseId());

		final JsonRequest request = new JsonRequest("getdoorsensorcall_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void requestDoorCallLog(APPDeviceInfoEntity device, int pageIndex) {

		if (isNetworkUnavailable()) {
			return;
		}
		// The window covers the last 30 days. Example: a call made at 2000-01-31 12:00:00 asks
		// from 2000-01-01 12:00:00 up to that moment. The end time is read from the clock
		// separately from the begin time.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DAY_OF_MONTH, -30);
		String endTime = formatter.format(new Date(System.currentTimeMillis()));
		String beginTime = formatter.format(now.getTime());

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(7);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("id", device.getDatebaseId());
		body.put("begtime", beginTime);
		body.put("endtime", endTime);
		// Page size is fixed at 50; only the page index comes from the caller.
		body.put("pageindex", pageIndex);// 页码
		body.put("pagesize", 50);// 每页记录数

		final JsonRequest request = new JsonRequest(
				"getdoorcalllog_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void requestTradeRecord(APPDeviceInfoEntity device, int pageIndex) {

		if (isNetworkUnavailable()) {
			return;
		}
		// Same 30-day window and fixed page size of 50 as requestDoorCallLog.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DAY_OF_MONTH, -30);
		String endTime = formatter.format(new Date(System.currentTimeMillis()));
		String beginTime = formatter.format(now.getTime());

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(7);
		body.put("managerid", settings.getManagerId());
		body.put("usercode", settings.getUsername());
		body.put("id", device.getDatebaseId());
		body.put("begtime", beginTime);
		body.put("endtime", endTime);
		body.put("pageindex", pageIndex);// 页码
		body.put("pagesize", 50);// 每页记录数
		final JsonRequest request = new JsonRequest("gettraderecord_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void requestBindUsers(APPDeviceInfoEntity device) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(2);
		// Bind users, arming emails and device password use only managerid and the database id,
		// without usercode.
		body.put("managerid", settings.getManagerId());
		body.put("deviceid", device.getDatebaseId());

		final JsonRequest request = new JsonRequest(
				"getdevicebudlinguser_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}
	
	public void requestArmingEmails(APPDeviceInfoEntity device) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(2);
		body.put("managerid", settings.getManagerId());
		body.put("deviceid", device.getDatebaseId());

		final JsonRequest request = new JsonRequest(
				"getdevicearmingemail_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}
	
	public void setArmingEmail(APPDeviceInfoEntity device,AlarmEmailEntity email) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(5);
		body.put("managerid", settings.getManagerId());
		body.put("deviceid", device.getDatebaseId());
		body.put("idx",email.getGroupNum());
		body.put("issend", email.getIsSend());
		body.put("email", email.getEmail());
		final JsonRequest request = new JsonRequest(
				"setdevicearmingemail_request", body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}

	public void setDevicePassword(APPDeviceInfoEntity device, String password) {

		if (isNetworkUnavailable()) {
			return;
		}

		ArrayMap<String, Object> body = new ArrayMap<String, Object>(3);
		body.put("managerid", settings.getManagerId());
		body.put("deviceid", device.getDatebaseId());
		body.put("password", password);

		final JsonRequest request = new JsonRequest("setdevicepassword_request",
				body);

		executor.execute(new Runnable() {

			@Override
			public void run() {

				tcpClient.send(request.build());

			}
		});
	}
	

	// ==================================================================
	// = Receive method =
	// ==================================================================

	protected DeviceInternalResponseListener internalListener = new DeviceInternalResponseListener() {

		/** 登录回复 */
		@Override
		public void didSuperLogin(ResponseEntity entity, int cmdId, String cmdSN,
				String managerId, String username, String userType) {
			// cmdId 0 means success in every callback here. State is persisted only then, while
			// the listener is notified either way.
			if (cmdId == 0) {

				settings.setLoginState(true);
				settings.setCurrentUserType(userType);
				settings.setManagerId(managerId);

				settings.setUserInfo(username, password);
				// After a successful login, the push registration id is sent again with push
				// enabled whenever one is stored.
				if (StringUtils.isEmpty(settings.getRegistId())) {
					LogUtils.e("TAG_Service", "用户登录,sp 中 RegId = 空");
				} else {
					LogUtils.e("TAG TAG_Service",
							"用户登录,sp 中 RegId = "
									+ settings.getRegistId()
									+ "; 发送CID, 推送开关="
									+ settings.getPushStatus() + "; 每次登陆后把推送打开");
					setPushPhone(settings.getRegistId(), true);
				}

			}

			// When the SDK's isCMDChannel flag is set, clients get the raw ResponseEntity through
			// didSuperCustom instead of the typed callback. The same switch recurs in most
			// callbacks below.
			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperLogin(cmdId, cmdSN, managerId,
							username, userType);
				}
			}
		}

		/** 退出登录回复 */
		@Override
		public void didSuperLogout(ResponseEntity entity, int cmdId,
				String cmdSN, String pushId, String desc) {

			// setLogoutState records the outcome; only success clears the settings session and
			// every cached list.
			settings.setLogoutState(cmdId == 0);
			if (cmdId == 0) {
				settings.logout();
				clearCachedLists();
			}
			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperLogout(cmdId, cmdSN, pushId, desc);
				}
			}

			// Cleared whatever the result, so heartbeat replies may trigger a re-login again after
			// a failed logout.
			isLoggingOut = false;
		}

		/** 登录回复(含昵称、推送设置) */
		@Override
		public void didSuperLogin(ResponseEntity entity, int cmdId, String cmdSN,
				String managerId, String username, String userType,
				String nickName, boolean calltodev, int area,
				SparseArray<String> devSounds) {

			if (cmdId == 0) {

				settings.setLoginState(true);
				settings.setCurrentUserType(userType);
				settings.setManagerId(managerId);
				settings.setUserInfo(username, password);
				settings.setUserNickName(nickName);
				settings.setPushStatus(calltodev);
				settings.setEventPushStatus(area);

				String fileName = "";
				try {
					// The first sound name is split on underscores, and its second and third parts
					// become sound and time. Example: "alarm_2_30" stores 2 and 30. Fewer parts or
					// a null devSounds throw, and the exception is caught below.
					fileName = devSounds.get(0);
					
					if(!StringUtils.isEmpty(fileName)){
						
						if(fileName.contains("_")){
							String[] split = fileName.split("_");
							settings.setAlarmPushSoundAndTime(Integer.parseInt(split[1]), Integer.parseInt(split[2]));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (StringUtils.isEmpty(settings.getRegistId())) {
					LogUtils.i("TAG_Service",
							"用户登录回复,isEnablePush = " + calltodev
									+ "; pushStatus = " + area
									+ "; alarmSoundFile = " + fileName + ",sp 中 RegId = 空");
				} else {
					LogUtils.i("TAG TAG_Service",
							"用户登录回复,发送CID; isEnablePush = " + calltodev
									+ "; pushStatus = " + area
									+ "; alarmSoundFile = "
									+ fileName);
					setPushPhone(settings.getRegistId(), true);
				}

			}

			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperLogin(cmdId, cmdSN, managerId,
							username, userType, nickName, calltodev, area,
							devSounds);
				}
			}
		}

		/** 报警等上报信息 */
		@Override
		public void didSuperEventResponse(ReportInfoEntity event) {

			// 0 正常报警
			// 1 正常撤防
			// 2 在家撤防
			APPDeviceInfoEntity device = findDeviceByMac(event.getUniqueDeviceId());
			// Each event updates the matching entry in both deviceList and specifiedDeviceList,
			// matched case-insensitively by unique id. A null id would throw inside the lookups.
			APPDeviceInfoEntity device2 = findSpecifiedDeviceByMac(event.getUniqueDeviceId());
			// The switch selects on the event's sno string. Flags "e" and "r" decide the new
			// state: "e" sets true for 006, 007 and 008, while "r" sets true for 009.
			switch (event.getSno()) {
			case "006":// 门磁锁
				if (device != null) {
					device.setWD3DoorState(event.getFlag().equalsIgnoreCase(
							"e"));
				}

				if (device2 != null) {
					device2.setWD3DoorState(event.getFlag().equalsIgnoreCase(
							"e"));
				}
				break;
			case "007":
				if (device != null) {
					device.setWD3ToneState(event.getFlag().equalsIgnoreCase("e"));
				}

				if (device2 != null) {
					device2.setWD3ToneState(event.getFlag()
							.equalsIgnoreCase("e"));
				}
				break;
			case "008":
				if (device != null) {
					device.setWD3SceneState(event.getFlag()
							.equalsIgnoreCase("e"));
				}

				if (device2 != null) {
					device2.setWD3SceneState(event.getFlag().equalsIgnoreCase(
							"e"));
				}
				break;
			case "009":
				if (device != null) {
					device.setWD3BCFState(event.getFlag()
							.equalsIgnoreCase("r"));
				}

				if (device2 != null) {
					device2.setWD3BCFState(event.getFlag().equalsIgnoreCase(
							"r"));
				}
				break;
			case "111":
				// For 111, flag "r" clears armstate and any other flag sets "arming"; 151 does the
				// same and also copies the sub-system into levels; 342 sets "fault" instead.
				if (device != null) {
					device.setWsd05_armstate(event.getFlag().equalsIgnoreCase("r") ? "" : "arming");
				}
				if (device2 != null) {
					device2.setWsd05_armstate(event.getFlag().equalsIgnoreCase("r") ? "" : "arming");
				}
				break;
			case "151":
				if(device != null) {
					device.setNgd33_levels(event.getSubSystem());
					device.setWsd05_armstate(event.getFlag().equalsIgnoreCase("r") ? "" : "arming");
				}
				if(device2 != null) {
					device2.setNgd33_levels(event.getSubSystem());
					device2.setWsd05_armstate(event.getFlag().equalsIgnoreCase("r") ? "" : "arming");
				}
				break;
			case "342":
				if (device != null) {
					device.setWsd05_armstate(event.getFlag().equalsIgnoreCase("r") ? "" : "fault");
				}
				if (device2 != null) {
					device2.setWsd05_armstate(event.getFlag().equalsIgnoreCase("r") ? "" : "fault");
				}
				break;
			case "00F":
				if (device != null) {
					// For 00F the battery value comes from the user id field, and the event is
					// forwarded right away. The early return keeps it out of recentEventLogs and
					// leaves deviceJson untouched.
					device.setWd3_battery(event.getUserId());
				}
				if (device2 != null) {
					device2.setWd3_battery(event.getUserId());
				}
				if (deviceListener != null) {
					deviceListener.didSuperEventResponse(event);
				}
				return;

			case "410":
			case "441":

				if (device != null) {
					device.setUstate("remainalarming");
				}
				if (device2 != null) {
					device2.setUstate("remainalarming");
				}
				// 410 and 441 mark the device as remainalarming and store astate 2 in the
				// snapshot.
				putReportField(event, "astate", 2);
				break;

			case "401":
			case "403":
			case "407":

				// For 401, 403 and 407, flag "e" gives disalarming with astate 1, and flag "r"
				// gives alarming with astate 0. Other flags change nothing but the event is still
				// logged and forwarded.
				if (event.getFlag().equalsIgnoreCase("e")) {

					if (device != null) {
						device.setUstate("disalarming");
					}
					if (device2 != null) {
						device2.setUstate("disalarming");
					}

					putReportField(event, "astate", 1);

				} else if (event.getFlag().equalsIgnoreCase("r")) {

					if (device != null) {
						device.setUstate("alarming");
					}
					if (device2 != null) {
						device2.setUstate("alarming");
					}

					putReportField(event, "astate", 0);
				}

				break;

			// 998 and 997 set the online state on the list entries only; deviceJson is not
			// touched.
			case "998":// 设备上线
				if (device != null) {
					device.setMstate("online");
				}

				if (device2 != null) {
					device2.setMstate("online");
				}

				break;
			case "997":// 设备离线
				if (device != null) {
					device.setMstate("offline");
				}
				if (device2 != null) {
					device2.setMstate("offline");
				}
				break;

			case "211":
				// 211 stores the user id as power, and 212 stores the fixed value 128.
				putReportField(event, "power", event.getUserId());
				break;
			case "212":
				putReportField(event, "power", 128);
				break;

			default:
				break;
			}

			// Pushed events are added only to a list a fetch has already filled, so
			// recentEventLogs stays empty until the first log reply.
			if (recentEventLogs.size() > 0) {
				recentEventLogs.add(0, event);
			}
			

			// Trims from the end, keeping the 50 newest entries; the newest is at index 0.
			while (recentEventLogs.size() > 50) {
				recentEventLogs.remove(recentEventLogs.size() - 1);
			}

			if (deviceListener != null) {
				deviceListener.didSuperEventResponse(event);
			}

		}

		// Writes one key into deviceJson and pushes the whole snapshot through didSuperGetPage1,
		// but only when the event came from currentDevice. Events for other devices update only
		// the list entries.
		private void putReportField(ReportInfoEntity report, String key,
				Object value) {
			if (checkDeviceMac(report.getUniqueDeviceId())) {
				try {
					deviceJson.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (deviceListener != null) {
					deviceListener.didSuperGetPage1(deviceJson);
				}
			}
		}

		/** 从服务器获取了特定的一批设备(APP) */
		@Override
		public void didSuperGetSpecifiedDecides_APP(ResponseEntity entity,
				int cmdId, String cmdSN, int errorCode, int imeiCount,
				int macCount, int iccidCount, int pageCount, int pageIndex,
				ArrayList<APPDeviceInfoEntity> deviceList) {

			// A page index beyond the page count is ignored without any callback.
			if (pageIndex > pageCount) {
				return;
			}

			if (cmdId == 0) {

				// Page 1 clears the collector and each page appends to it. Example: with pageCount
				// 3, pages 1 and 2 return early, and page 3 publishes all collected devices and
				// notifies once. When iccidCount is 0, the list is left empty.
				if (pageIndex == 1) {
					specifiedDeviceBuffer.clear();
				}

				specifiedDeviceBuffer.addAll(deviceList);

				if (pageIndex < pageCount) {

					return;
				} else {

					specifiedDeviceList.clear();
					if (iccidCount > 0) {
						specifiedDeviceList.addAll(specifiedDeviceBuffer);
					} else {
						specifiedDeviceBuffer.clear();
					}
				}
			}

			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {

					deviceListener.didSuperGetSpecifiedDecides_APP(cmdId,
							cmdSN, errorCode, imeiCount, macCount, iccidCount,
							pageCount, pageIndex, specifiedDeviceList);
				}
			}
		}

		/** 从服务器获取了所有设备(APP) */
		@Override
		public void didSuperGetAllDecides_APP(ResponseEntity entity, int cmdId,
				String cmdSN, int errorCode, int imeiCount, int macCount,
				int iccidCount, int pageCount, int pageIndex,
				ArrayList<APPDeviceInfoEntity> deviceList) {

			// The same paging rules as the specified query, collecting into allDeviceList before
			// deviceList is replaced.
			if (pageIndex > pageCount) {
				return;
			}

			if (cmdId == 0) {

				if (pageIndex == 1) {
					allDeviceList.clear();
				}

				allDeviceList.addAll(deviceList);

				if (pageIndex < pageCount) {

					return;
				} else {

					TCPClientService.this.deviceList.clear();

					if (iccidCount > 0) {
						TCPClientService.this.deviceList.addAll(allDeviceList);
					} else {
						allDeviceList.clear();
					}
				}
			}

			// Runs even after an error reply, so LAN devices are merged into whatever deviceList
			// currently holds.
			if (lanDevices.size() > 0) {// 合并局域网设备

				// 逐个找出已绑定设备中局域网设备
				int length = TCPClientService.this.deviceList.size();

				// length is fixed before the loop, so LAN entries appended here are never matched
				// against later LAN devices.
				for (int i = 0; i < lanDevices.size(); i++) {

					APPDeviceInfoEntity lanDevice = lanDevices.get(i);
					boolean isFound = false;
					for (int j = 0; j < length; j++) {
						APPDeviceInfoEntity device = TCPClientService.this.deviceList
								.get(j);
						// Compared case-sensitively with equals, against the upper-cased MAC that
						// the scan stored in each LAN entry.
						if (device.getUniqueDeviceId().equals(
								lanDevice.getImeaOrMac())) {
							isFound = true;
							device.setLan(true);
							device.setLanIP(lanDevice.getLanIP());
							TCPClientService.this.deviceList.set(j, device);

							break;
						}

					}

					if (!isFound) {
						TCPClientService.this.deviceList.add(lanDevice);
					}
				}
			}

			if (deviceListener != null) {

				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperGetAllDecides_APP(cmdId, cmdSN,
							errorCode, imeiCount, macCount, iccidCount,
							pageCount, pageIndex, TCPClientService.this.deviceList);
				}
			}
		}

		/** 询问服务器报警云平台在线心跳 */
		@Override
		public void didSuperHeatBeatResponse(String managerId, String userCode,
				int state) {
			LogUtils.w("TAG_SERVICE", "didSuperHeatBeatResponse-- loginState = "
					+ state + "; isLogouting = " + isLoggingOut
					+ "; LoginState = " + settings.getLoginState() + "; "
					+ settings.getUsername());
			// Any state other than 1 triggers a re-login for a logged-in user, unless a logout is
			// in progress.
			if (state != 1) {
				if (!isLoggingOut && settings.getLoginState()) {
					login(settings.getUsername(), settings.getUserPwd());
				}
			}

			if (deviceListener != null) {
				// Only a heartbeat requested through requestHeartbeat is reported to the listener;
				// scheduled heartbeats stay internal.
				if (pendingHeartbeatQuery) {
					deviceListener.didSuperHeatBeatResponse(managerId, userCode,
							state);
					pendingHeartbeatQuery = false;
				}
			}
		}

		@Override
		public void didSuperCustom(ResponseEntity entity) {

			if (deviceListener != null) {

				// Passes raw entities through unchanged.
				deviceListener.didSuperCustom(entity);
			}
		}

		@Override
		public void didSuperServerParamSetError(int msgId) {

			// Forwards the code from PacketParser, for example the values onConnected passes for a
			// custom server.
			if (deviceListener != null) {
				deviceListener.didSuperServerParamSetError(msgId);
			}

		}

		/** 指定设备的事件记录 */
		@Override
		public void didSuperGetSpecifiedUserLogList(ResponseEntity entity,
				int cmdId, String cmdSN, int errorCode, int pageSize,
				int currentPage, int recordCount, int packetCount,
				int packetIndex, ArrayList<ReportInfoEntity> list) {

			// No clearing at the first packet: eventLogBuffer is emptied after every completed or
			// failed sequence, and it is shared with didSuperGetRecentLogList.
			if (packetIndex > packetCount) {
				return;
			}
			
			if (cmdId == 0) {
				eventLogBuffer.addAll(list);

				if (packetIndex < packetCount) {

					return;
				} else {
					specifiedEventLogs.clear();
					// A final packet with recordCount 0 leaves the published list empty even if
					// packets carried entries.
					if (recordCount > 0) {
						specifiedEventLogs.addAll(eventLogBuffer);
					}
				}
			}
			eventLogBuffer.clear();
			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperGetSpecifiedUserLogList(cmdId, cmdSN,
							errorCode, pageSize, currentPage, recordCount,
							packetCount, packetIndex, specifiedEventLogs);
				}
			}
		}

		/** 最近的事件记录 */
		@Override
		public void didSuperGetRecentLogList(ResponseEntity entity, int cmdId,
				String cmdSN, int errorCode, int pageSize, int currentPage,
				int recordCount, int packetCount, int packetIndex,
				ArrayList<ReportInfoEntity> list) {
			// Same packet gathering as the specified log callback, but it publishes into
			// recentEventLogs.
			if (packetIndex > packetCount) {
				return;
			}
			if (cmdId == 0) {
				eventLogBuffer.addAll(list);

				if (packetIndex < packetCount) {

					return;
				} else {
					recentEventLogs.clear();
					if (recordCount > 0) {
						recentEventLogs.addAll(eventLogBuffer);
					}
				}
			}
			eventLogBuffer.clear();
			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperGetRecentLogList(cmdId, cmdSN,
							errorCode, pageSize, currentPage, recordCount,
							packetCount, packetIndex, recentEventLogs);
				}
			}
		}

		@Override
		public void didSuperSetUserPwd(ResponseEntity entity, int cmdId,
				String cmdSN) {

			if (cmdId == 0) {

				// The pending new password becomes the stored password, and login runs again with
				// it so the session uses the new credentials.
				password = pendingValue;
				settings.setUserPwd(password);

				// 修改成功后重新登录
				login(settings.getUsername(), password);

			}

			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperSetUserPwd(cmdId, cmdSN);
				}
			}

		}

		@Override
		public void didSuperSetUserNickName(ResponseEntity entity, int cmdId,
				String cmdSN, String nickName) {
			// The nickname is stored locally only after the server confirms it.
			if (cmdId == 0) {
				settings.setUserNickName(nickName);
			}

			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperSetUserNickName(cmdId, cmdSN,
							nickName);
				}
			}

		}

		@Override
		public void didSuperSendCIDToServer(ResponseEntity entity, int cmdId,
				String cmdSN, int flag) {

			LogUtils.e("TAG_Service 收到发送CID回调", (cmdId == 0 ? "上传成功,cid = "
					+ settings.getRegistId() + "; 推送开关："
					+ (flag == 1 ? "开" : "关") : "上传失败"));

			// On success the push switch is saved and the typed callback is sent even in
			// command-channel mode; only failures follow the usual routing.
			if (cmdId == 0) {

				settings.setPushStatus(flag == 1);

				if (deviceListener != null) {
					deviceListener.didSuperSendCIDToServer(cmdId, cmdSN, flag);
				}
			} else {

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSendCIDToServer(cmdId, cmdSN,
								flag);
					}
				}
			}

		}

		@Override
		public void didSuperGetMonitorList(ResponseEntity entity, int cmdId,
				String cmdSN, int errorCode, int pageSize, int currentPage,
				int recordCount, int packetCount, int packetIndex,
				ArrayList<MonitorInfo> list) {

			// Packets are gathered in monitorBuffer. The final packet replaces monitorList, and an
			// error leaves it unchanged.
			if (packetIndex > packetCount) {
				return;
			}
			if (cmdId == 0) {
				monitorBuffer.addAll(list);

				if (packetIndex < packetCount) {

					return;
				} else {
					monitorList.clear();
					if (recordCount > 0) {
						monitorList.addAll(monitorBuffer);
					}
				}
			}
			monitorBuffer.clear();
			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperGetMonitorList(cmdId, cmdSN,
							errorCode, pageSize, currentPage, recordCount,
							packetCount, packetIndex, monitorList);
				}
			}
		}

		@Override
		public void didSuperGetSpecifiedMonitorList(ResponseEntity entity,
				int cmdId, String cmdSN, int errorCode, int pageSize,
				int currentPage, int recordCount, int packetCount,
				int packetIndex, ArrayList<MonitorInfo> list) {

			// Uses the same monitorBuffer as the full monitor query and publishes into
			// specifiedMonitorList.
			if (packetIndex > packetCount) {
				return;
			}
			if (cmdId == 0) {
				monitorBuffer.addAll(list);

				if (packetIndex < packetCount) {

					return;
				} else {
					specifiedMonitorList.clear();
					if (recordCount > 0) {
						specifiedMonitorList.addAll(monitorBuffer);
					}
				}
			}
			monitorBuffer.clear();
			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperGetSpecifiedMonitorList(cmdId,
							cmdSN, errorCode, pageSize, currentPage,
							recordCount, packetCount, packetIndex,
							specifiedMonitorList);
				}
			}
		}

		@Override
		public void didSuperSetEventSound(ResponseEntity entity, int cmdId,
				String cmdSN, int devId, String desc) {

			// Only device types 0 and 4 store the sound. Example: desc "x_1_5" stores sound 1 and
			// time 5. A malformed desc throws, and the exception is caught below.
			if (cmdId == 0 && (devId == 0 || devId == 4) && desc.contains("_")) {

				try {

					String[] split = desc.split("_");

					settings.setAlarmPushSoundAndTime(
							Integer.parseInt(split[1]),
							Integer.parseInt(split[2]));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperSetEventSound(cmdId, cmdSN, devId,
							desc);
				}
			}
		}

		@Override
		public void didSuperSetEventPushStatue(ResponseEntity entity,
				int cmdId, String cmdSN, int state) {

			// The event push status is stored locally only after the server confirms it.
			if (cmdId == 0) {
				settings.setEventPushStatus(state);
			}

			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperSetEventPushStatue(cmdId, cmdSN,
							state);
				}
			}
		}

		@Override
		public void didSuperBindDevice(ResponseEntity entity, int cmdId,
				String cmdSN, APPDeviceInfoEntity deviceInfoV2) {

			// A device already in deviceList is updated in place (protocol -2, bound, owner
			// copied) and that entry is reported. Otherwise the reply entity is appended.
			if (cmdId == 0) {

				APPDeviceInfoEntity dInfoEntity = findDeviceByMac(deviceInfoV2
						.getUniqueDeviceId());
				if (dInfoEntity != null) {

					dInfoEntity.setDeviceProtocol(-2);
					dInfoEntity.setBind(true);
					dInfoEntity.setCalvizaOwner(deviceInfoV2.getCalvizaOwner());
					deviceInfoV2 = dInfoEntity;
				} else {
					deviceList.add(deviceInfoV2);
				}
			}

			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperBindDevice(cmdId, cmdSN,
							deviceInfoV2);
				}
			}

		}

		@Override
		public void didSuperUnbindDevice(ResponseEntity entity, int cmdId,
				String cmdSN, APPDeviceInfoEntity deviceInfoV2) {

			// A LAN device stays in the list, marked unbound with protocol -3, the same values a
			// fresh scan gives unbound LAN entries. Any other device is removed. In both cases the
			// cached entry is reported.
			if (cmdId == 0) {
				APPDeviceInfoEntity dInfoEntity = findDeviceByMac(deviceInfoV2
						.getUniqueDeviceId());

				if (dInfoEntity != null) {
					if (dInfoEntity.isLan()) {// 解绑的设备，如果是局域网设备，则设回默认状态

						dInfoEntity.setDeviceProtocol(-3);
						dInfoEntity.setBind(false);
					} else {

						deviceList.remove(dInfoEntity);
					}

					deviceInfoV2 = dInfoEntity;
				}

			}

			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperUnbindDevice(cmdId, cmdSN,
							deviceInfoV2);
				}
			}

		}

		@Override
		public void didSuperShareDevice(ResponseEntity entity, int cmdId,
				String cmdSN, APPDeviceInfoEntity deviceInfoV2) {

			// Sharing changes no cached state; the reply is only forwarded.
			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperShareDevice(cmdId, cmdSN,
							deviceInfoV2);
				}
			}

		}

		@Override
		public void didSuperModifyEventlogState(ResponseEntity entity,
				int cmdId, String cmdSN, String eventLogId, String reserved,
				String pFlag) {

			// cmdId 0 or 1 updates the read flag of the first cached entry with that id, in both
			// the recent and the specified lists.
			if (recentEventLogs.size() > 0) {
				if (cmdId == 0 || cmdId == 1) {
					for (int i = 0; i < recentEventLogs.size(); i++) {

						if (recentEventLogs.get(i).getEventlogId()
								.equals(eventLogId)) {
							recentEventLogs.get(i).setRead(pFlag);
							break;
						}
					}
				}

			}

			if (specifiedEventLogs.size() > 0) {
				if (cmdId == 0 || cmdId == 1) {
					for (int i = 0; i < specifiedEventLogs.size(); i++) {
						if (specifiedEventLogs.get(i).getEventlogId()
								.equals(eventLogId)) {
							specifiedEventLogs.get(i).setRead(pFlag);
							break;
						}
					}
				}
			}

			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperModifyEventlogState(cmdId, cmdSN,
							eventLogId, reserved, pFlag);
				}
			}

		}

		@Override
		public void didSuperSetDeviceCMD(ResponseEntity entity, int cmdId,
				int errorCode, String desc) {

			// No cached state depends on this reply.
			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperSetDeviceCMD(cmdId, errorCode, desc);
				}
			}
		}

		/** APP直接指定密码进行布防、撤防、在家撤防操作 */
		@Override
		public void didSuperSetDeviceStatusExt(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, String inUserCode) {

			// No cached state depends on this reply.
			if (deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperSetDeviceStatusExt(cmdId, cmdSN,
							serialNo, ostype, inUserCode);
				}
			}

		}

		@Override
		public void didSuperGetDeviceStatus(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, int status) {

			// Unlike putReportField, these setter replies reach the listener only when the serial
			// matches currentDevice; replies for other devices are dropped entirely.
			if (checkDeviceMac(serialNo)) {

				if (cmdId == 0) {
					try {
						deviceJson.put("astate", status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperGetDeviceStatus(cmdId, cmdSN,
								serialNo, ostype, status);
					}
				}
			}

		}

		@Override
		public void didSuperSetSirenStatus(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, int status) {

			if (checkDeviceMac(serialNo)) {

				// The new siren state is kept under sirenonoff in the snapshot.
				if (cmdId == 0) {
					try {
						deviceJson.put("sirenonoff", status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetSirenStatus(cmdId, cmdSN,
								serialNo, ostype, status);
					}
				}
			}

		}

		@Override
		public void didSuperSetServerInfo(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, String serverIp,
				String serverPort) {

			// Server IP and port are stored as the strings received.
			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						deviceJson.put("ip", serverIp);
						deviceJson.put("port", serverPort);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetServerInfo(cmdId, cmdSN,
								serialNo, ostype, serverIp, serverPort);
					}
				}
			}

		}

		@Override
		public void didSuperSetServerCID(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, String userId) {

			// The user id is stored under userid.
			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						deviceJson.put("userid", userId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetServerCID(cmdId, cmdSN,
								serialNo, ostype, userId);
					}
				}
			}

		}

		@Override
		public void didSuperSetOutletStatus(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, int whichOutlet,
				int outletState) {
			// Outlet 9 is kept as linkswitchonoff. Other outlets edit one character of the binary
			// form of switchstatus, and nothing changes if the snapshot lacks that key.
			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {

						if (whichOutlet == 9) {
							deviceJson.put("linkswitchonoff", outletState);
						} else {

							if (deviceJson.has("switchstatus")) {

								StringBuilder builder = new StringBuilder(
										ByteUtils.int2Erjinzhi(deviceJson
												.getInt("switchstatus")));
								// Replaces the character at index 8 - whichOutlet and parses the
								// string back as base 2. Example: if the string were "00000101"
								// (5), setting outlet 2 to 1 edits index 6 and gives "00000111"
								// (7).
								builder.replace(8 - whichOutlet, 9
										- whichOutlet, outletState + "");

								deviceJson.put("switchstatus",
										Integer.parseInt(builder.toString(), 2));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetOutletStatus(cmdId, cmdSN,
								serialNo, ostype, whichOutlet, outletState);
					}
				}
			}

		}

		@Override
		public void didSuperGetPageOffline(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, int state) {

			// Forwards with the typed callback even in command-channel mode and stores nothing.
			if (checkDeviceMac(serialNo) && deviceListener != null) {
				deviceListener.didSuperGetPageOffline(cmdId, cmdSN, serialNo,
						ostype, state);
			}

		}

		/** 获取页数据等 */
		@Override
		public void didSuperGetPage1(ResponseEntity entity, JSONObject json) {

			try {

				// A reply for the current device replaces deviceJson whole and renames
				// currentDevice, which the check guarantees is non-null. A missing account or name
				// key throws, and nothing is forwarded.
				if (checkDeviceMac(json.getString("account"))) {
					deviceJson = json;
					currentDevice.setName(json.getString("name"));
					if (deviceListener != null) {
						if (SelbenixWifiSDK.isCMDChannel) {
							deviceListener.didSuperCustom(entity);
						} else {
							deviceListener.didSuperGetPage1(deviceJson);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void didSuperSetAutoArm(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype,
				TimingArmEntity timingArm) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					// Each timing group gets its own key; for example, group 2 is stored as
					// armtiming2.
					int groupNum = timingArm.getGroupNum();
					try {
						deviceJson.put("armtiming" + groupNum,
								timingArm.toJson());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetAutoArm(cmdId, cmdSN,
								serialNo, ostype, timingArm);
					}
				}
			}

		}

		@Override
		public void didSuperSetAutoSwitch(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype,
				TimingSwitchEntity timing) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					// Switch timing groups are stored as onofftiming plus the group number.
					int groupNum = timing.getGroupNum();
					try {
						deviceJson.put("onofftiming" + groupNum,
								timing.toJson());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetAutoSwitch(cmdId, cmdSN,
								serialNo, ostype, timing);
					}
				}
			}

		}

		@Override
		public void didSuperSetDeviceTime(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, String time) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						// The device time string is stored under time.
						deviceJson.put("time", time);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetDeviceTime(cmdId, cmdSN,
								serialNo, ostype, time);
					}
				}
			}

		}

		@Override
		public void didSuperSetDeviceZoneAttr(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype,
				ZoneAttrEntity zoneAttr) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					// Each zone gets its own key; for example, zone 3 is stored as zone3.
					int zoneNum = zoneAttr.getZoneNum();
					try {
						deviceJson.put("zone" + zoneNum, zoneAttr.toJson());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetDeviceZoneAttr(cmdId, cmdSN,
								serialNo, ostype, zoneAttr);
					}
				}
			}

		}

		@Override
		public void didSuperSetKeyboardSound(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, int keySound) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						// The key sound setting is stored under keysound.
						deviceJson.put("keysound", keySound);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetKeyboardSound(cmdId, cmdSN,
								serialNo, ostype, keySound);
					}
				}
			}

		}

		@Override
		public void didSuperSetAlarmTone(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, int tone) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						// The alarm tone is stored under tone.
						deviceJson.put("tone", tone);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetAlarmTone(cmdId, cmdSN,
								serialNo, ostype, tone);
					}
				}
			}

		}

		@Override
		public void didSuperSetAlarmNumber(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, int group,
				String telephone) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						// Each group gets its own key; for example, group 1 is stored as
						// telephone1.
						deviceJson.put("telephone" + group, telephone);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetAlarmNumber(cmdId, cmdSN,
								serialNo, ostype, group, telephone);
					}
				}
			}

		}

		@Override
		public void didSuperSetRemoteAttr(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, int attr) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						// The remote attribute is stored under rctrlattr.
						deviceJson.put("rctrlattr", attr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetRemoteAttr(cmdId, cmdSN,
								serialNo, ostype, attr);
					}
				}
			}

		}

		@Override
		public void didSuperSetVoiceVol(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, int volume) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						// The voice volume is stored under voicev.
						deviceJson.put("voicev", volume);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetVoiceVol(cmdId, cmdSN,
								serialNo, ostype, volume);
					}
				}
			}

		}

		@Override
		public void didSuperSetAlarmVol(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, int volume) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						// The alarm volume is stored under armvoicev, although the request sent it
						// under voicev.
						deviceJson.put("armvoicev", volume);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetAlarmVol(cmdId, cmdSN,
								serialNo, ostype, volume);
					}
				}
			}

		}

		@Override
		public void didSuperSetDevicePwd(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, String pwd) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						// The device password is stored under password.
						deviceJson.put("password", pwd);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetDevicePwd(cmdId, cmdSN,
								serialNo, ostype, pwd);
					}
				}
			}

		}

		@Override
		public void didSuperSensorStatusUpdate(ResponseEntity entity,
				int cmdId, String cmdSN, String serialNo, String ostype,
				SensorStatusEntity sensorStatus) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						// remote1 holds the remote value, and remote2 to remote9 hold detector1 to
						// detector8 in order.
						deviceJson.put("remote1", sensorStatus.getRemote());
						deviceJson.put("remote2", sensorStatus.getDetector1());
						deviceJson.put("remote3", sensorStatus.getDetector2());
						deviceJson.put("remote4", sensorStatus.getDetector3());
						deviceJson.put("remote5", sensorStatus.getDetector4());
						deviceJson.put("remote6", sensorStatus.getDetector5());
						deviceJson.put("remote7", sensorStatus.getDetector6());
						deviceJson.put("remote8", sensorStatus.getDetector7());
						deviceJson.put("remote9", sensorStatus.getDetector8());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSensorStatusUpdate(cmdId, cmdSN,
								serialNo, ostype, sensorStatus);
					}
				}
			}

		}

		@Override
		public void didSuperSetDeviceLanguage(ResponseEntity entity,
				int cmdId, String cmdSN, String serialNo, String ostype,
				int language) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						// The device language is stored under language.
						deviceJson.put("language", language);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetDeviceLanguage(cmdId, cmdSN,
								serialNo, ostype, language);
					}
				}
			}

		}

		@Override
		public void didSuperSetReadyToArm(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, int attr) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						// The ready-to-arm value is stored under readytoarm.
						deviceJson.put("readytoarm", attr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetReadyToArm(cmdId, cmdSN,
								serialNo, ostype, attr);
					}
				}
			}

		}

		@Override
		public void didSuperSetPanelPush(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, int push) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						// The panel push value is stored under armpush.
						deviceJson.put("armpush", push);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetPanelPush(cmdId, cmdSN,
								serialNo, ostype, push);
					}
				}
			}

		}

		@Override
		public void didSuperSetRingTimes(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, int times) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						// The ring count is stored under ringtimes.
						deviceJson.put("ringtimes", times);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetRingTimes(cmdId, cmdSN,
								serialNo, ostype, times);
					}
				}
			}

		}

		@Override
		public void didSuperSetTramperAlarm(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, int onoff) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						// The tamper value is stored under tamper.
						deviceJson.put("tamper", onoff);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetTramperAlarm(cmdId, cmdSN,
								serialNo, ostype, onoff);
					}
				}
			}

		}

		@Override
		public void didSuperSetPanelLockKey(ResponseEntity entity, int cmdId,
				String cmdSN, String serialNo, String ostype, int onoff) {

			if (checkDeviceMac(serialNo)) {
				if (cmdId == 0) {
					try {
						// The key lock value is stored under keylock.
						deviceJson.put("keylock", onoff);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetPanelLockKey(cmdId, cmdSN,
								serialNo, ostype, onoff);
					}
				}
			}

		}

		/** 修改设备-名称 */
		@Override
		public void didSuperSetDeviceName(ResponseEntity entity, int cmdId,
				String cmdSN, String account, String name, String ostype) {

			// checkDeviceId passing guarantees currentDevice is non-null, so renaming it here is
			// safe from null.
			if (checkDeviceId(account)) {

				if (cmdId == 0) {
					try {
						deviceJson.put("deviceid", account);
						deviceJson.put("name", name);
						// 更新当前设备
						currentDevice.setName(name);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetDeviceName(cmdId, cmdSN,
								account, name, ostype);
					}
				}
			}

		}

		/** 修改设备-传感器名称 */
		@Override
		public void didSuperSetSensorName(ResponseEntity entity, int cmdId,
				String cmdSN, String account, int sensorNum, String name) {

			if (checkDeviceId(account)) {

				if (cmdId == 0) {
					try {
						deviceJson.put("deviceid", account);
						JSONObject json = new JSONObject();
						json.put("sensor", sensorNum);
						json.put("name", name);
						// Sensor numbers are 1-based: sensor 3 replaces index 2. A missing slist
						// throws, while an index past the end pads the array with nulls.
						JSONArray array = deviceJson.getJSONArray("slist");
						array.put(sensorNum - 1, json);
						deviceJson.put("slist", array);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {

					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetSensorName(cmdId, cmdSN,
								account, sensorNum, name);
					}
				}
			}

		}

		/** 修改设备-防区名称 */
		@Override
		public void didSuperSetZoneName(ResponseEntity entity, int cmdId,
				String cmdSN, String account, int zoneNum, String name) {

			if (checkDeviceId(account)) {

				if (cmdId == 0) {
					try {
						deviceJson.put("deviceid", account);
						JSONObject json = new JSONObject();
						json.put("zone", zoneNum);
						json.put("name", name);
						// Zone numbers are 1-based in the same way and replace entries of zlist.
						JSONArray array = deviceJson.getJSONArray("zlist");
						array.put(zoneNum - 1, json);
						deviceJson.put("zlist", array);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetZoneName(cmdId, cmdSN,
								account, zoneNum, name);
					}
				}
			}

		}

		/** 获取所有防区、传感器名字 */
		@Override
		public void didSuperGetAllNames(ResponseEntity entity, int cmdId,
				String cmdSN, String account, JSONArray zarr, JSONArray sarr) {

			// Both name arrays replace whatever the snapshot held before.
			if (checkDeviceId(account)) {
				if (cmdId == 0) {
					try {
						deviceJson.put("deviceid", account);
						deviceJson.put("zlist", zarr);
						deviceJson.put("slist", sarr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperGetAllNames(cmdId, cmdSN,
								account, zarr, sarr);
					}
				}
			}

		}

		/** 修改W11I-开关的命名 */
		@Override
		public void didSuperSetW11OutletName(ResponseEntity entity, int cmdId,
				String cmdSN, String managerId, String userCode,
				String account, OutletEntity outlet) {

			if (checkDeviceId(account)) {

				if (cmdId == 0) {
					try {
						deviceJson.put("deviceid", account);
						JSONObject json = new JSONObject();
						json.put("name", outlet.getName());
						json.put("idx", outlet.getPos());
						JSONArray array = deviceJson.getJSONArray("olist");
						// Outlet positions are 1-based: position 1 replaces index 0 of olist.
						array.put(outlet.getPos() - 1, json);
						deviceJson.put("olist", array);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetW11OutletName(cmdId, cmdSN,
								managerId, userCode, account, outlet);
					}
				}
			}

		}

		/** 获取W11I-得到开关的命名 */
		@Override
		public void didSuperGetW11OutletNames(ResponseEntity entity, int cmdId,
				String cmdSN, String managerId, String userCode,
				String account, JSONArray olist, ArrayList<OutletEntity> outlets) {

			if (checkDeviceId(account)) {
				if (cmdId == 0) {
					try {
						deviceJson.put("deviceid", account);
						// The received outlet name array replaces olist.
						deviceJson.put("olist", olist);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperGetW11OutletNames(cmdId, cmdSN,
								managerId, userCode, account, olist, outlets);
					}
				}
			}

		}

		/** 更新设备门磁信息 */
		@Override
		public void didSuperGetDoorSensorInfo(ResponseEntity entity, int cmdId,
				String cmdSN, JSONObject json,
				APPDeviceInfoEntity deviceControlInfoV2) {

			try {
				
				// The reply is accepted only when its id equals currentDevice's database id. Any
				// missing key throws JSONException; the rest of the copy is then abandoned and the
				// listener is not called.
				if (checkDeviceId(json.getString("id"))) {
					
					if (cmdId == 0) {

						deviceJson = json;
						if (currentDevice == null) {
							currentDevice = new APPDeviceInfoEntity();
						}
						currentDevice.setWd3_state(json.getInt("state"));
						currentDevice.setWd3_pwd(json.getString("pwd"));
						currentDevice.setName(json.getString("name"));
						currentDevice.setWd3_alarmTime(json.getInt("arm"));
						currentDevice.setWd3_autoArm1(json.getString("autoarm1"));
						currentDevice.setWd3_autoArm2(json.getString("autoarm2"));
						currentDevice.setWd3_autoArm3(json.getString("autoarm3"));
						currentDevice.setWd3_autoArm4(json.getString("autoarm4"));
						currentDevice.setWd3_delayAlarmTime(json.getInt("delayarm"));
						currentDevice.setWd3_delayArmTime(json.getInt("delayarming"));
						currentDevice.setWd3_volume(json.getInt("volume"));
						currentDevice.setWd3_ver(json.getInt("ver"));
						currentDevice.setWd3_battery(json.getInt("battery"));
						currentDevice.setWd3_addr(json.getString("addr"));
						currentDevice.setWd3_pushstat(json.getInt("pushstat"));
						currentDevice.setWd3_freeCallTimes(json.getInt("freecall"));
						currentDevice.setWd3_callTimes(json.getInt("call"));
						currentDevice.setWd3_freeSmsTimes(json.getInt("freesms"));
						currentDevice.setWd3_smsTimes(json.getInt("sms"));
						currentDevice.setWd3_balance(json.getDouble("balance"));
						currentDevice.setWd3_timezone(json.getDouble("timezone"));
						currentDevice.setWd3_heartBeatTime(json.getInt("hbtime"));
						// armsound is read only when armstate is present, and levels only when it
						// exists.
						if(json.has("armstate")){
							currentDevice.setWsd05_armsound(json.getInt("armsound"));
							currentDevice.setWsd05_armstate(json.getString("armstate"));
						}
						
						if(json.has("levels")){
							currentDevice.setNgd33_levels(json.getInt("levels"));
						}
					}

					if (deviceListener != null) {
						if (SelbenixWifiSDK.isCMDChannel) {
							deviceListener.didSuperCustom(entity);
						} else {
							deviceListener.didSuperGetDoorSensorInfo(cmdId,
									cmdSN, json, currentDevice);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/** 设置音箱号码 */
		@Override
		public void didSuperSetDoorSensorCall(ResponseEntity entity, int cmdId,
				String cmdSN, String account, WD3CallPhone callPhone) {

			if (checkDeviceId(account)) {

				// An entry with the same idx is replaced; otherwise the new entry is appended to
				// currentDevice's phone list.
				if (cmdId == 0 && currentDevice != null) {
					ArrayList<WD3CallPhone> phoneList = currentDevice
							.getWd3_phoneList();
					boolean isFound = false;
					for (int i = 0; i < phoneList.size(); i++) {

						WD3CallPhone callPhone2 = phoneList.get(i);
						if (callPhone2.getIdx() == callPhone.getIdx()) {
							phoneList.set(i, callPhone);
							currentDevice.setWd3_phoneList(phoneList);
							isFound = true;
							break;
						}
					}

					if (!isFound) {
						phoneList.add(callPhone);
					}
				}

				if (deviceListener != null) {

					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperSetDoorSensorCall(cmdId, cmdSN,
								account, callPhone);
					}
				}
			}

		}

		/** 读取音箱号码相关信息 */
		@Override
		public void didSuperGetDoorSensorCall(ResponseEntity entity, int cmdId,
				String cmdSN, String account, ArrayList<WD3CallPhone> phoneList) {

			if (checkDeviceId(account)) {

				if (currentDevice != null && cmdId == 0) {

					// The whole phone list is replaced with the received one.
					currentDevice.setWd3_phoneList(phoneList);
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperGetDoorSensorCall(cmdId, cmdSN,
								account, phoneList);
					}
				}
			}

		}

		/** 通话记录 */
		@Override
		public void didSuperGetDoorSensorCallLogs(ResponseEntity entity,
				int cmdId, String cmdSN, int packetCount, int packetIndex,
				int recordCount, int pageSize, int pageIndex, String account,
				ArrayList<DoorSensorCallLog> callLogs) {

			// Replies for other devices, or with a packet index past the count, are ignored. Page
			// 1 clears the buffer, the final packet publishes callLogList, and errors notify
			// without changing it.
			if (checkDeviceId(account) && packetIndex <= packetCount) {

				if (cmdId == 0) {

					if (packetIndex == 1) {
						callLogBuffer.clear();
					}

					callLogBuffer.addAll(callLogs);

					if (packetIndex < packetCount) {

						return;
					} else {

						callLogList.clear();

						if (recordCount > 0) {
							callLogList.addAll(callLogBuffer);
						} else {
							callLogBuffer.clear();
						}
					}
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperGetDoorSensorCallLogs(cmdId,
								cmdSN, packetCount, packetIndex, recordCount,
								pageSize, pageIndex, account, callLogList);
					}
				}
			}

		}

		/** 充值上报 */
		@Override
		public void didSuperWechatPayUpload(ResponseEntity entity, int cmdId,
				String cmdSN, String managerId, String account, double recharge) {

			if (checkDeviceId(account)) {

				if (currentDevice != null && cmdId == 0) {
					// The balance is set to the value the reply carries.
					currentDevice.setWd3_balance(recharge);
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperWechatPayUpload(cmdId, cmdSN,
								managerId, account, recharge);
					}
				}
			}

		}

		/** 交易记录 */
		@Override
		public void didSuperGetDoorSensorTradeLogs(ResponseEntity entity,
				int cmdId, String cmdSN, int packetCount, int packetIndex,
				int recordCount, int pageSize, int pageIndex, String account,
				double devBalance, ArrayList<DoorSensorTradeEntity> tradeLogs) {

			if (checkDeviceId(account) && packetIndex <= packetCount) {

				if (cmdId == 0) {

					if (packetIndex == 1) {
						tradeLogBuffer.clear();
					}

					tradeLogBuffer.addAll(tradeLogs);

					// On the final packet, total pages = ceil(recordCount / pageSize) and the
					// current page is clamped to it. Example: 120 records with page size 50 give 3
					// pages, and a requested page 4 becomes 3. A page size of 0 gives
					// Integer.MAX_VALUE pages for a positive count, and 0 when there are no
					// records.
					if (packetIndex < packetCount) {

						return;
					} else {

						// 计算总页数
						tradeTotalPages = (int) Math.ceil(recordCount * 1.0
								/ pageSize);
						// 校验当前页数
						tradeCurrentPage = pageIndex > tradeTotalPages ? tradeTotalPages
								: pageIndex;

						tradeLogList.clear();

						if (recordCount > 0) {
							tradeLogList.addAll(tradeLogBuffer);
						} else {
							tradeLogBuffer.clear();
						}
					}
				}

				// The balance from the reply is stored only on success.
				if (currentDevice != null && cmdId == 0) {
					currentDevice.setWd3_balance(devBalance);
				}

				if (deviceListener != null) {
					if (SelbenixWifiSDK.isCMDChannel) {
						deviceListener.didSuperCustom(entity);
					} else {
						deviceListener.didSuperGetDoorSensorTradeLogs(cmdId,
								cmdSN, packetCount, packetIndex, recordCount,
								pageSize, pageIndex, account, devBalance,
								tradeLogList);
					}
				}
			}

		}

		/** 设置报警邮箱 */
		@Override
		public void didSuperSetArmingEmail(ResponseEntity entity,
				int cmdId, String cmdSN, String account, AlarmEmailEntity email) {

			// Email, bind user and device password replies change no cached state and are
			// forwarded only for the current device.
			if (checkDeviceId(account) && deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperSetArmingEmail(cmdId, cmdSN,
							account, email);
				}
			}

		}

		/** 获取报警邮箱 */
		@Override
		public void didSuperGetArmingEmails(ResponseEntity entity, int cmdId,
				String cmdSN, String account, ArrayList<AlarmEmailEntity> emails) {

			if (checkDeviceId(account) && deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperGetArmingEmails(cmdId, cmdSN,
							account, emails);
				}
			}

		}

		/** 获取设备绑定的用户 */
		@Override
		public void didSuperGetBindUsers(ResponseEntity entity, int cmdId,
				String cmdSN, String account, ArrayList<UserInfoEntity> users) {

			if (checkDeviceId(account) && deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperGetBindUsers(cmdId, cmdSN,
							account, users);
				}
			}

		}

		/** 修改设备密码 */
		@Override
		public void didSuperModifyDevicePwdNew(ResponseEntity entity,
				int cmdId, String cmdSN, String account, String devPassword) {

			if (checkDeviceId(account) && deviceListener != null) {
				if (SelbenixWifiSDK.isCMDChannel) {
					deviceListener.didSuperCustom(entity);
				} else {
					deviceListener.didSuperModifyDevicePwdNew(cmdId, cmdSN,
							account, devPassword);
				}
			}

		}
	};

	// ==================================================================
	// = Util method =
	// ==================================================================
	private boolean checkDeviceMac(String mac) {

		// True only when currentDevice, its MAC and the argument are all non-null and equal
		// case-sensitively. The comparison is logged every time, and a null currentDevice is
		// logged as the text null.
		boolean illegal = (currentDevice != null
				&& currentDevice.getImeaOrMac() != null && mac != null && mac
					.equals(currentDevice.getImeaOrMac()));
		if (currentDevice != null) {
			LogUtils.e("TAG_Service", "checkDeviceMac Illegal--> "
					+ " " + illegal + " " + " <--\n" + "当前设备mac="
					+ currentDevice.getImeaOrMac() + "\n" + "上报设备mac=" + mac);
		} else {
			LogUtils.e("TAG_Service", "checkDeviceMac Illegal--> "
					+ " " + illegal + " " + " <--\n" + "当前设备=" + currentDevice
					+ "\n" + "上报设备mac=" + mac);
		}

		return illegal;
	}

	private boolean checkDeviceId(String did) {

		// Same rule as checkDeviceMac, comparing the database id instead of the MAC.
		boolean illegal = (currentDevice != null
				&& currentDevice.getDatebaseId() != null && did != null && did
					.equals(currentDevice.getDatebaseId()));
		if (currentDevice != null) {
			LogUtils.e("TAG_Service", "checkDeviceID Illegal--> "
					+ " " + illegal + " " + " <--\n" + "当前设备did="
					+ currentDevice.getDatebaseId() + "\n" + "上报设备did=" + did);
		} else {
			LogUtils.e("TAG_Service", "checkDeviceMac Illegal--> "
					+ " " + illegal + " " + " <--\n" + "当前设备=" + currentDevice
					+ "\n" + "上报设备did=" + did);
		}

		return illegal;
	}

	private APPDeviceInfoEntity findDeviceByMac(String deviceMac) {
		// Case-insensitive match on the unique id, returning the first hit or null. A null
		// argument throws NullPointerException.
		for (APPDeviceInfoEntity device : deviceList) {
			if (deviceMac.equalsIgnoreCase(device.getUniqueDeviceId())) {
				return device;
			}
		}
		return null;
	}

	private APPDeviceInfoEntity findDeviceByDatabaseId(String datebaseId) {
		// Case-insensitive match on the database id within deviceList only.
		for (APPDeviceInfoEntity device : deviceList) {
			if (datebaseId.equalsIgnoreCase(device.getDatebaseId())) {
				return device;
			}
		}
		return null;
	}

	private APPDeviceInfoEntity findSpecifiedDeviceByMac(String deviceMac) {
		// Same matching as findDeviceByMac, over specifiedDeviceList.
		for (APPDeviceInfoEntity device : specifiedDeviceList) {
			if (deviceMac.equalsIgnoreCase(device.getUniqueDeviceId())) {
				return device;
			}
		}
		return null;
	}

	private void clearLanDevices() {

		// Removes the LAN flag from the matching entries in both lists before forgetting the scan
		// results; the LAN IPs stay on the entries.
		for (int i = 0; i < lanDevices.size(); i++) {
			APPDeviceInfoEntity device = findDeviceByMac(lanDevices.get(i)
					.getUniqueDeviceId());
			if (device != null) {
				device.setLan(false);
			}
			device = findSpecifiedDeviceByMac(lanDevices.get(i).getUniqueDeviceId());
			if (device != null) {
				device.setLan(false);
			}
		}
		lanDevices.clear();
	}

	public void pauseDiscoverOnce() {

		// Stops the loop but runs one discovery now, which may be skipped by the 3-second
		// throttle. discoverEnabled is left unchanged.
		if (lanEnabled) {

			// 取消循环任务
			mainHandler.removeCallbacks(lanDiscoverTask);

			// 单次发现
			discoverEspDevices();
			LogUtils.e("Service_ESP_pauseDiscoverOnce ", "发现设备一次");
		}

	}

	public void stopDiscoverOnce() {

		// Stops the loop but leaves discoverEnabled set, so a later successful reconnect restarts
		// it.
		if (lanEnabled) {
			// 取消循环任务
			mainHandler.removeCallbacks(lanDiscoverTask);
			LogUtils.e("Service_ESP_pauseDiscoverOnce ", "停止发现设备一次");
		}

	}

	public void stopDiscover() {

		// Clears discoverEnabled, so reconnects do not restart discovery.
		if (lanEnabled) {
			discoverEnabled = false;

			// 取消发现
			mainHandler.removeCallbacks(lanDiscoverTask);
			LogUtils.e("Service_ESP ", "停止发现设备");
		}

	}

	public void startDiscover() {

		// Removes any queued run before posting, so repeated calls keep a single loop.
		if (lanEnabled) {

			discoverEnabled = true;

			// 取消任务
			mainHandler.removeCallbacks(lanDiscoverTask);

			// 循环发现任务
			mainHandler.post(lanDiscoverTask);

			LogUtils.e("Service_ESP ", "发现设备");
		}

	}

	/** 发现ESP 设备 */
	private void discoverEspDevices() {

		// 3s内只发送一次
		if (System.currentTimeMillis() - lastDiscoverTime >= 3000) {
			
			// The UDP broadcast runs on the executor. lastDiscoverTime is stamped when the task is
			// queued, not when it runs.
			executor.execute(new Runnable() {

				@Override
				public void run() {

					udpBroadcast.discoverESPDevices();

				}
			});
			lastDiscoverTime = System.currentTimeMillis();
		}

	}

	@Override
	public void onReceiveESPLinkOK(String mac) {
	}

	@Override
	public void onReceiveESPLanDevices(List<String> lanDeviceCodes) {

		// An empty result is ignored unless a scan is pending after a connect. In that case it
		// still rebuilds the list, dropping LAN entries from before the reconnect.
		if (lanDeviceCodes.size() == 0 && !lanScanPending) {

			LogUtils.e("", "发现设备总数 " + 0);
			return;
		}

		for (int i = 0; i < lanDeviceCodes.size(); i++) {

			LogUtils.i("设备 " + (i + 1), lanDeviceCodes.get(i));
		}

		// Rebuilds from scratch: LAN entries are cleared and deviceList is reset to the server
		// devices before the merge.
		lanDevices.clear();
		deviceList.clear();
		deviceList.addAll(allDeviceList);
		int deviceNum = deviceList.size();
		for (int i = 0; i < lanDeviceCodes.size(); i++) {
			// Each code is comma-separated: index 0 is the device type (also used as the name), 1
			// is the cloud flag where 1 means true, 2 is the LAN IP and 3 is the MAC, stored
			// upper-cased. Fewer than four parts, or a non-numeric flag, throws.
			String[] values = lanDeviceCodes.get(i).split(",");

			APPDeviceInfoEntity deviceControlInfoV2 = new APPDeviceInfoEntity();
			deviceControlInfoV2.setDeviceProtocol(-3);
			deviceControlInfoV2.setLan(true);
			deviceControlInfoV2.setLanIP(values[2]);
			deviceControlInfoV2.setMstate("online");
			deviceControlInfoV2.setBind(false);
			deviceControlInfoV2.setDeviceType(values[0]);
			deviceControlInfoV2.setCtype("imei");
			deviceControlInfoV2.setImeaOrMac(values[3].toUpperCase());
			deviceControlInfoV2.setConnectCloud(Integer.parseInt(values[1]) == 1);
			deviceControlInfoV2.setAccount("");
			deviceControlInfoV2.setName(values[0]);
			deviceControlInfoV2.setUstate("lan");

			lanDevices.add(deviceControlInfoV2);

			boolean isFound = false;
			// deviceNum is fixed before the loop, so new LAN entries are never matched against
			// each other.
			for (int j = 0; j < deviceNum; j++) {
				
				APPDeviceInfoEntity device = deviceList.get(j);

				// A case-insensitive match marks the existing server device as LAN with its IP
				// instead of adding a duplicate.
				if (device.getUniqueDeviceId().equalsIgnoreCase(values[3])) {

					isFound = true;
					device.setLan(true);
					device.setLanIP(values[2]);
					deviceList.set(j, device);

					break;
				}

			}

			if (!isFound) {

				deviceList.add(deviceControlInfoV2);
			}
		}

		// Reported as a successful single-page device reply: cmdId 0, a fixed text as cmdSN, the
		// merged list size as the count, and -1 for the remaining counts.
		if (deviceListener != null) {
			deviceListener.didSuperGetAllDecides_APP(0,
					"get LAN device success", 1, deviceList.size(), 1, -1, -1,
					-1, deviceList);
		}

		// Cleared after the rebuild, so later empty scans return early until the next connect sets
		// it again.
		lanScanPending = false;
	}

}
