/*
 * Shows the user's device list and keeps it in step with several sources. genData rebuilds the
 * shared HiDataValue.CameraList from the device cache of the host activity, which must implement
 * DeviceCMDListener and be a MainActivity_GIZ; it then starts an N68 cloud refresh and connects
 * idle KR-N66 cameras. P2P session and IO callbacks are posted to a Handler and applied on its
 * thread. The "camera_init_end" and "camera_state_end" broadcasts and the public did* methods the
 * host calls also update the list. Row updates look up a camera's index in CameraList and patch
 * only the views on screen, while swipe menus and title buttons start deletion, sharing and
 * adding.
 */
package com.elnodor.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.velrevia.R;
import com.velrevia.activity.FishEye.FishEyeActivity;
import com.velrevia.activity.Share.SeleShaCameraListActivity;
import com.velrevia.activity.WallMounted.WallMountedActivity;
import com.velrevia.callback.ICameraIOSessionCallback;
import com.velrevia.content.VelreViaDefines;
import com.velrevia.control.HiCamera;
import com.calviza.play.PlayActivity;
import com.calviza.settings.SettingsActivity;
import com.calviza.util.FileUtil;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.cloud.module.d3.WD3_MainActivity;
import com.selbenix.cloud.module.wsd05.WSD05_MainActivity;
import com.selbenix.listener.DeviceCMDListener;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.activity.EditCameraActivity;
import com.elnodor.activity.LiveViewActivity;
import com.elnodor.activity.NSD05_AddDeviceActivity;
import com.elnodor.activity.SearchCameraActivity;
import com.elnodor.activity.WifiAirPrepareActivity;
import com.elnodor.activity.WifiConfigActivity;
import com.elnodor.activity.setting.AliveSettingActivity;
import com.elnodor.base.CrashApplication;
import com.elnodor.base.DatabaseManager;
import com.elnodor.base.HiToast;
import com.elnodor.base.HiTools;
import com.elnodor.base.TitleView;
import com.elnodor.bean.CamHiDefines;
import com.elnodor.bean.HiDataValue;
import com.elnodor.bean.HiSearchResult_selbenix;
import com.elnodor.bean.MyCamera;
import com.elnodor.utils.BitmapUtils;
import com.elnodor.utils.SharePreUtils;
import com.elnodor.zxing.CaptureActivity;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

/**
 * 主页-1 用户设备列表。
 */
@SuppressWarnings("FieldCanBeLocal")
public class CameraFragment_selbenix extends HiFragment implements ICameraIOSessionCallback, View.OnClickListener, SwipeItemClickListener {

	/**
	 * The hosting activity, captured in onCreate; it stays in use until onDestroy to unregister
	 * the receiver, so it outlives the view.
	 */
	private Context context;
	/**
	 * Created in initView, which runs only from onCreateView, so session messages check it for
	 * null before touching rows.
	 */
	private BaseListAdapter adapter;
	private TitleView titleView;
	private SwipeMenuRecyclerView lv_user;
	private SwipeRefreshLayout swipeRefreshLayout;
	private View layoutView, shadowView;

	private LinearLayout layout_add;
	/**
	 * True while the add popup is hidden; the title's right button calls showAdd or hideAdd based
	 * on it, and every path that closes the popup sets it back to true.
	 */
	public boolean isHideAdd=true;
	private TextView tv_new;
	//动画
	Animation animation_in,animation_out,rotate_cw,rotate_ccw;
	Animation animation_in1,animation_out1;
	/**
	 * Connection-state labels from R.array.connect_state, indexed by connect state 0 to 4; state
	 * -8 uses index 2, and N68 rows use index 4 for online and 0 for offline.
	 */
	private String[] str_state;

	/**
	 * nameDialog is dismissed in onDestroy and tipsDialog in onDestroyView, so each dialog is
	 * closed by the matching teardown step.
	 */
	private Dialog nameDialog, tipsDialog;
	private CameraBroadcastReceiver receiver;

	private DeviceCMDListener deviceCMDListener;

	/**
	 * Set when an N68 share goes through the cloud SDK, so didSharePWDevice can pass the same
	 * device and account to the host once the SDK reports success.
	 */
	private APPDeviceInfoEntity currentCameraKRdevice;
	private String currentSharedAccount;

	/**
	 * True from onResume until onStop; the Handler and the receiver skip row updates while it is
	 * false. The state and time-sync work in the Handler still runs.
	 */
	private boolean isActive;

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the fragment.
	 * receiveSessionState and receiveIOCtrlData post here so that views and camera state are
	 * changed on that thread. msg.obj always holds the camera from the callback.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MyCamera camera = (MyCamera) msg.obj;
			switch (msg.what) {
				// arg1 carries the resultCode from receiveSessionState. The entry is looked up
				// again by UID so the update reaches the object CameraList holds. An unknown UID
				// returns from handleMessage, which also skips the state-4 work below.
				case -1879048191: // 会话状态
					if (isActive && adapter != null) {
						// Clearing the system state makes the row show the plain connection label
						// instead of the restart, recovery or update text.
						camera.isSystemState = 0;
						if (getActivity() != null) {
							MyCamera dbCamera = findCamera(camera.getUid());
							if (dbCamera == null) {
								return;
							}
							int state = camera.getConnectState();
							LogUtils.d("N66 State Change", "UID = " + camera.getUid() + ";State = " + state);
							// Only state 4 counts as online for the device entity here.
							dbCamera.getKrdevice().setOnlineState(state == 4);
							adapter.notifyState(dbCamera);
						}
					}
					// State 4 runs the follow-up steps even while the fragment is inactive: the
					// device clock is synced, the wall-mount flag is queried, push binding is
					// renewed and the daylight-saving mode is requested.
					if (msg.arg1 == 4) {
						setTime(camera);
						// 鱼眼设备：获取壁装信息
						if (camera.isFishEye() && camera.getCommandFunction(16761) && !camera.isWallMounted) {
							// Asked only when the camera reports command 16761 and is not yet
							// known to be wall-mounted; the reply lands in case 16761 below.
							camera.sendIOCtrl(16761, new byte[0]);
						}
						// A positive push state means the device has a push subscription, so
						// binding is renewed and setServer may start an unbind and rebind cycle.
						if (camera.getPushState() > 0) {
							camera.bindPushState(true, bindPushResult);
							setServer(camera);
						}

						// Daylight-saving is requested only when command 16729 is not supported.
						// The extended request 16740 is preferred when available, otherwise 28951
						// is used, and each reply is parsed by the matching case below.
						if (!camera.getCommandFunction(16729)) {
							// 获取夏令时
							if (camera.getCommandFunction(16740)) {
								camera.sendIOCtrl(16740, new byte[0]);
							} else {
								camera.sendIOCtrl(28951, new byte[0]);
							}
						}
					}
					break;
				case -1879048189: // IO 控制数据
					// arg2 carries btAlarmType from receiveIOCtrlData; only type 0 payloads are
					// decoded.
					if (msg.arg2 != 0) {
						break;
					}
					byte[] data = msg.getData().getByteArray("data");
					switch (msg.arg1) {
						// Alarms are dropped when push state is 0. Otherwise the event is stored,
						// and the alarm badge state and log flag are set, but the row is redrawn
						// only while the fragment is active.
						case 61444: // 报警事件
							if (camera.getPushState() == 0) {
								return;
							}
							camera.setLastAlarmTime(System.currentTimeMillis());
							VelreViaDefines.HI_P2P_EVENT hi_p2P_event = new VelreViaDefines.HI_P2P_EVENT(data);
							// Stored in whole seconds, e.g. 1,700,000,000,000 ms becomes
							// 1,700,000,000, which fits an int.
							saveAlarmData(camera, hi_p2P_event.u32Event, (int) (System.currentTimeMillis() / 1000));
							camera.setAlarmState(1);
							camera.setAlarmLog(true);
							if (getActivity() != null && isActive)
								adapter.notifyAlarm(camera);
							break;
						case 28951: // 夏令时
							VelreViaDefines.HI_P2P_S_TIME_ZONE hi_p2p_get_dst = new VelreViaDefines.HI_P2P_S_TIME_ZONE(data);
							camera.setSummerTimer(hi_p2p_get_dst.u32DstMode == 1);
							break;
						case 16740: // 夏令时（扩展）
							VelreViaDefines.HI_P2P_S_TIME_ZONE_EXT hi_p2p_get_dst_ext = new VelreViaDefines.HI_P2P_S_TIME_ZONE_EXT(data);
							camera.setSummerTimer(hi_p2p_get_dst_ext.u32DstMode == 1);
							break;
						// receiveIOCtrlData forwards this channel only after the full bitmap has
						// been assembled, so the row can be redrawn straight away. The snapshot
						// directory is created if it is missing.
						case 37125: // 截图
							adapter.notifySnapshot(camera);
							if (camera.snapshot != null) {
								File file = new File(FileUtil.getExternalDiretory() + "/Selbenix/" + context.getPackageName() + "/Snapshot");
								if (!file.exists()) {
									file.mkdirs();
								}
							}
							break;
						case 16761: // 壁装信息
							VelreViaDefines.HI_P2P_DEV_FISH hi_p2p_dev_fish = new VelreViaDefines.HI_P2P_DEV_FISH(data);
							// Only fish 1 with type 2 marks the camera wall-mounted, and that flag
							// is also cached under UID plus "isWallMounted" in the "cache"
							// preferences. The mount type is stored in every case.
							if (hi_p2p_dev_fish.fish == 1 && hi_p2p_dev_fish.type == 2) {
								camera.isWallMounted = true;
								SharePreUtils.putBoolean("cache", context, camera.getUid() + "isWallMounted", true);
							}
							camera.putFishModType(hi_p2p_dev_fish.type);
							break;
					}
					break;
			}
		}
	};

	/**
	 * Results of bindPushState. An unbind (false) started by setServer or didUnbindDevice calls
	 * onUnBindSuccess, which binds again (true). That bind ends in onBindSuccess, which stores the
	 * server and sends it and the token to the device.
	 */
	MyCamera.OnBindPushResult bindPushResult = new MyCamera.OnBindPushResult() {
		@Override
		public void onBindSuccess(MyCamera camera) {
			// The server value depends on handSubXYZ and is written to the database before
			// sendServer and sendRegisterToken issue their device commands.
			if (camera.handSubXYZ()) {
				camera.setServerData("203.0.113.11");
			} else {
				camera.setServerData("203.0.113.10");
			}
			camera.updateServerInDatabase(getActivity());
			sendServer(camera);
			sendRegisterToken(camera);
		}

		@Override
		public void onUnBindSuccess(MyCamera camera) {
			camera.bindPushState(true, bindPushResult);
		}

		@Override
		public void onUnBindFail(MyCamera camera) {
			// On a failed unbind, a positive push state is saved under the camera UID in the
			// "subId" preferences.
			if (camera.getPushState() > 0) {
				SharePreUtils.putInt("subId", context, camera.getUid(), camera.getPushState());
			}
		}

		// Bind failures get no handling.
		@Override
		public void onBindFail(MyCamera camera) {

		}
	};

	/**
	 * Registers the receiver only once per fragment instance; it is unregistered in onDestroy. It
	 * also starts the SDK's device online-state tracking, which onDestroy ends.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		if (receiver == null) {
			receiver = new CameraBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("camera_init_end");
			intentFilter.addAction("camera_state_end");
			context.registerReceiver(receiver, intentFilter);
		}

		CrashApplication.sPuweiSDK.getDevOnlineStateStart();
	}

	/**
	 * Casts the host activity to DeviceCMDListener and rethrows any failure as ClassCastException.
	 * initView must run before genData because genData calls adapter.generateList.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_camera_selbenix, null);
		try {
			deviceCMDListener = (DeviceCMDListener) getActivity();
		} catch (Exception e) {
			throw new ClassCastException("必须实现 DeviceCDMListener接口");
		}
		initView();
		genData();
		return layoutView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks the host for the full device list on every resume; didReceiveData type 0 then
		// rebuilds the rows from the cache.
		deviceCMDListener.getAllDeviceList(1000, 1);
		if (!"KR-WSD05".equals("KR-N65")) {
			deviceCMDListener.resumeDiacoverESP();
		}
		// Set after the requests so row updates resume for the visible fragment.
		isActive = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!"KR-WSD05".equals("KR-N65")) {
			deviceCMDListener.pauseDiscoverESP();
		}
	}

	/**
	 * Updates stop at onStop rather than onPause, so a partly covered list keeps refreshing.
	 */
	@Override
	public void onStop() {
		super.onStop();
		isActive = false;
	}

	/**
	 * The listener reference is dropped together with the view, pairing with the cast in
	 * onCreateView.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DialogUtils.dismissDialog(tipsDialog);
		deviceCMDListener = null;
	}

	/**
	 * Unregisters the receiver registered in onCreate and ends the online-state tracking started
	 * there.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
		DialogUtils.dismissDialog(nameDialog);
		CrashApplication.sPuweiSDK.getDevOnlineStateEnd();
	}

	/**
	 * Asks for the target account in a dialog. N68 devices are shared through the cloud SDK first,
	 * with the device and account kept so that didSharePWDevice can finish the share with the
	 * host; other devices go straight to the host with type, account and database id.
	 */
	private void shareDevice(final APPDeviceInfoEntity device) {
		tipsDialog = DialogUtils.getStringDialog(getActivity(), getString(R.string.w10c_share_device),
				getString(R.string.w10c_share_target), null, getString(R.string.name_pwd_digits), new DialogUtils.Did() {
					@Override
					public void didConfirm(String input) {
						if (device.isN68Solution()) {
							currentCameraKRdevice = device;
							currentSharedAccount = input;
							CrashApplication.sPuweiSDK.shareDevice(device.getUniqueDeviceId(), input);
						} else {
							deviceCMDListener.shareDevice(device.getDeviceType(), input, device.getDatebaseId());
						}
					}
				}, 50);
		tipsDialog.show();
	}

	/**
	 * Builds the title bar: button 1 toggles the add popup, and button 0, the share list, is set
	 * up only when HiDataValue.shareIsOpen is set. It also builds the list, pull-to-refresh, popup
	 * animations and the new-device banner.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
			tv_new = (TextView) layoutView.findViewById(R.id.tv_new);
		titleView = (TitleView) layoutView.findViewById(R.id.fg_ca_title);
		titleView.setTitle(getString(R.string.wd3_device));
		titleView.setButton(1);
		titleView.setRightBtnTextBackround(R.drawable.close_icon);
		titleView.setRightBackroundPadding(12, 12, 12, 12);
		if(HiDataValue.shareIsOpen) {
			titleView.setButton(0);
			titleView.setLeftBtnTextBackround(R.drawable.share);
			titleView.setLeftBackroundPadding(2, 2, 2, 2);
		}

		titleView.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				switch (which) {
					case 0: {
						if (HiDataValue.CameraList.size() > 0) {
							Intent intent = new Intent(getActivity(), SeleShaCameraListActivity.class);
							startActivity(intent);
						} else {
							HiToast.showToast(getContext(), getString(R.string.tips_goto_add_camera));
						}
					}
					break;
					case 1: {
						// Test accounts skip the popup and open the add screen directly with
						// device type "KR-WSD05".
						if (MainActivity_GIZ.IS_TEST_ACCOUNT) {
							Intent intent = new Intent(getActivity(), NSD05_AddDeviceActivity.class);
							intent.putExtra("DeviceType", "KR-WSD05");
							startActivity(intent);
						} else if ("KR-WSD05".equals("KR-N65")) {
							Intent intent = new Intent(getActivity(), WifiAirPrepareActivity.class);
							intent.putExtra("DeviceType", "KR-N65");
							startActivity(intent);
						} else {
							if (isHideAdd) {
								showAdd();
							} else {
								hideAdd();
							}
						}
					}
					break;
					default:
						break;
				}
			}
		});
		str_state = context.getResources().getStringArray(R.array.connect_state);


		swipeRefreshLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.refreshLayout);
		swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLACK, Color.BLUE);
		lv_user = (SwipeMenuRecyclerView) layoutView.findViewById(R.id.lv_swipemenu);
		lv_user.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Pull-to-refresh is enabled only when the first visible child starts at or below
				// the top edge, i.e. the list is scrolled to the top; an empty list gives 0 and
				// keeps it enabled.
				int topRowVerticalPosition = (lv_user == null || lv_user.getChildCount() == 0) ? 0 : lv_user.getChildAt(0).getTop();
				swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		// The adapter gets the listener cast in onCreateView, which runs before initView, so it is
		// not null here.
		adapter = new IOTListAdapter(getActivity());
		lv_user.setSwipeItemClickListener(this);
		adapter.setDeviceCMDListener(deviceCMDListener);
		lv_user.setLayoutManager(new LinearLayoutManager(context));
		lv_user.setItemAnimator(new DefaultItemAnimator());// 设置Item默认动画
		lv_user.setSwipeMenuCreator(swipeMenuCreator);
		lv_user.setSwipeMenuItemClickListener(mMenuItemClickListener);
		lv_user.setAdapter(adapter);
		// Touches are consumed while a refresh runs, so taps and swipes on rows are ignored until
		// it ends.
		lv_user.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (swipeRefreshLayout.isRefreshing()) {
					return true;
				}
				return false;
			}
		});

		// Refreshes at most once per 3000 ms. lastRefreshTime starts at 0, so the first pull
		// always passes. A pull at t and another at t + 2000 ms gives 2000 < 3000, so the spinner
		// is stopped and a toast is shown instead.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			if (System.currentTimeMillis() - lastRefreshTime >= 3000) {
				deviceCMDListener.getAllDeviceList(1000,1);
				lastRefreshTime = System.currentTimeMillis();
			} else {
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				ToastUtils.showShort(context, getString(R.string.kr_refresh_frequently));
			}
		});
		// The shadow overlay belongs to the host activity; it is shown and hidden together with
		// the add popup.
		shadowView = ((MainActivity_GIZ) getActivity()).getShadowView();
		layout_add = (LinearLayout) layoutView.findViewById(R.id.layout_add);
		LinearLayout add_config = (LinearLayout) layoutView.findViewById(R.id.add_config);
		LinearLayout add_online = (LinearLayout) layoutView.findViewById(R.id.add_online);
		add_config.setOnClickListener(this);
		add_online.setOnClickListener(this);

		layout_add.setOnClickListener(this);
		shadowView.setOnClickListener(this);
		animation_out = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_amplify);
		animation_in = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_narrow);
		animation_out1 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_amplify1);
		animation_in1 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_narrow1);
		rotate_cw = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_cw);
		rotate_ccw = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_ccw);
		// The banner is filled by didSearchEnd with the count of new LAN devices; tapping it opens
		// the search screen and hides it.
		tv_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchCameraActivity.class);
				startActivity(intent);
				tv_new.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Makes the device current on the host, then sends a custom command with its IMEI or MAC, the
	 * alarming code and its control type. The row buttons pass 0 for arm, 1 for disarm and 2 for
	 * stay.
	 */
	private void setN65AlarmingState(APPDeviceInfoEntity device, int alarming) {
		deviceCMDListener.setDevice(device);
		MainActivity_GIZ mainActivityGIZ = (MainActivity_GIZ) getActivity();
		HashMap<String, Object> taskContent = new HashMap<>();
		taskContent.put("account", device.getImeaOrMac());
		taskContent.put("alarming", alarming);
		taskContent.put("ctrltype", device.getCtype());
		mainActivityGIZ.sendCustomCMD("setw10calarmingstate_request", taskContent);
	}

	/**
	 * Protocol -1 takes the P2P path through goVideo. Other protocols need a non-empty mstate and
	 * an online device before the detail screen opens; otherwise an offline toast is shown. The
	 * snapshot click also calls this with a null itemView.
	 */
	@Override
	public void onItemClick(View itemView, int position) {
		MyCamera camera = adapter.findCameraByPos(position);
		int pType = camera.getKrdevice().getDeviceProtocol();
		if (pType == -1) {
			// P2P 设备
			goVideo(adapter.findCameraByPos(position));
		} else {
			if (StringUtils.isEmpty(camera.getKrdevice().getMstate())) {
				return;
			}
			if (camera.getKrdevice().isOnline()) {
				deviceCMDListener.setDevice(camera.getKrdevice());
				goDeviceDetail(camera.getKrdevice().getDeviceType(), context);
			} else {
				HiToast.showToast(context, context.getString(R.string.wd3_device_offline));
			}

		}
	}

	/**
	 * 跳转到相应的设备详情页
	 *
	 * @param deviceType 设备类型
	 */
	public static void goDeviceDetail(String deviceType, Context context) {
		// Static, so it can be called without a fragment. KR-WSD05, KR-NSD05 and KR-NGD33 open the
		// WSD05 screen, and KR-WD3 and every other type open the WD3 screen.
		Intent intent = new Intent();
		switch (deviceType) {
			case "KR-WSD05":
			case "KR-NSD05":
			case "KR-NGD33":
				intent.setClass(context, WSD05_MainActivity.class);
				break;
			case "KR-WD3":
				intent.setClass(context, WD3_MainActivity.class);
				break;
			default:
				intent.setClass(context, WD3_MainActivity.class);
				break;
		}
		context.startActivity(intent);
	}

	/**
	 * KR P2P 回调
	 */
	@Override
	public void receiveIOCtrlData(HiCamera hiCamera, int avChannel, byte[] data, int btAlarmType) {
		// 截图数据未接收完整时不处理
		if (avChannel == 37125 && btAlarmType == 0) {
			// Snapshot chunks on channel 37125 with alarm type 0 are collected by reciveBmpBuffer,
			// and nothing is posted until it reports a complete image.
			if (!((MyCamera) hiCamera).reciveBmpBuffer(data)) {
				return;
			}
		}
		// The payload goes in a Bundle under "data", the channel in arg1 and the alarm type in
		// arg2, matching what the IO case of the Handler reads.
		Bundle sendBundle = new Bundle();
		sendBundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = -1879048189;
		msg.obj = hiCamera;
		msg.arg1 = avChannel;
		msg.arg2 = btAlarmType;
		msg.setData(sendBundle);
		handler.sendMessage(msg);
	}

	/**
	 * KR P2P 回调
	 */
	@Override
	public void receiveSessionState(HiCamera hiCamera, int resultCode) {

		// Only posts the state; all handling happens on the Handler's thread.
		Message msg = handler.obtainMessage();
		msg.what = -1879048191;
		msg.arg1 = resultCode;
		msg.obj = hiCamera;
		handler.sendMessage(msg);
	}

	/**
	 * Needs command 16735. It acts only when a server value is stored, differs from the literal
	 * that sendServer stores by default, and push state is above 1. Before unbinding, the push
	 * device id is read into HiDataValue.XGToken if it is missing; the storage permission request
	 * does not block that read.
	 */
	private void setServer(MyCamera camera) {
		if (!camera.getCommandFunction(16735)) {
			return;
		}
		if ((camera.getServerData() != null && !camera.getServerData().equals("203.0.113.10")) && camera.getPushState() > 1) {
			if (HiDataValue.XGToken == null) {
				// 为了请求XGToken
				if (!HiTools.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
				}
				HiDataValue.XGToken = PushServiceFactory.getCloudPushService().getDeviceId();
			}
			camera.bindPushState(false, bindPushResult);
		}
	}

	private void sendServer(MyCamera camera) {
		if (camera.getServerData() == null) {
			camera.setServerData("203.0.113.10");
			camera.updateServerInDatabase(context);
		}
		// 设置报警推送服务器地址
		if (!camera.getCommandFunction(16735)) {
			return;
		}

		if ((camera.push != null)) {
			String hiP2pAlarmAddress = camera.push.getPushServer();
			String[] strings = hiP2pAlarmAddress.split("\\.");
			if ((strings.length == 4 && isInteger(strings[0]) && isInteger(strings[1]) && isInteger(strings[2]) && isInteger(strings[3]))) {
				camera.sendIOCtrl(16735, CamHiDefines.HI_P2P_ALARM_ADDRESS.parseContent(camera.push.getPushServer()));
			}
		}
	}


	/**
	 * Push states 0 and 1 and devices without command 16690 are skipped. The timestamp is whole
	 * hours since the epoch, e.g. 1,700,000,000,000 ms / 1000 / 3600 = 472,222.
	 */
	private void sendRegisterToken(MyCamera camera) {
		if (camera.getPushState() == 1 || camera.getPushState() == 0) {
			return;
		}
		if (!camera.getCommandFunction(16690)) {
			return;
		}
		camera.sendIOCtrl(16690, CamHiDefines.HI_P2P_ALARM_TOKEN_INFO.parseContent(0, camera.getPushState(), (int) (System.currentTimeMillis() / 1000 / 3600), 1));
	}

	/**
	 * Only push state 1 is skipped here, so state 0 still sends. Command 16691 is required, and
	 * didUnbindDevice passes 0 as dateSplit.
	 */
	private void sendUnRegister(MyCamera camera, int dateSplit) {
		if (camera.getPushState() == 1) {
			return;
		}
		if (!camera.getCommandFunction(16691)) {
			return;
		}
		camera.sendIOCtrl(16691, CamHiDefines.HI_P2P_ALARM_TOKEN_INFO.parseContent(0, camera.getPushState
				(), (int) (System.currentTimeMillis() / 1000 / 3600), dateSplit));
	}

	/**
	 * An optional sign followed by zero or more digits, so an empty string also matches.
	 */
	private boolean isInteger(String str) {
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		return pattern.matcher(str).matches();
	}

	/**
	 * "camera_init_end" reconnects idle cameras and queries N68 online state. "camera_state_end"
	 * rebinds every row while the fragment is active. genData and didRefreshN68Device send that
	 * broadcast themselves so the list redraws after them.
	 */
	private class CameraBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("camera_init_end")) {
				com.selbenix.sdk.util.ui.LogUtils.w("CameraReceiver", "收到广播 VelreVia");
				refreshCameraState();
			} else if (intent.getAction().equals("camera_state_end")) {
				com.selbenix.sdk.util.ui.LogUtils.w("CameraReceiver", "收到广播 State");
				if (adapter != null && isActive)
					adapter.notifyRefresh();
			}
		}
	}

	/**
	 * 刷新KR设备状态
	 */
	public void genData() {
		// Cached devices are matched to CameraList entries by UID, ignoring case. Matches are
		// reused with their online state copied in, and unmatched devices get a new camera with
		// "admin" credentials. N68 devices also get a thumbnail and SDK device, and new KR-N66
		// ones are saved to the database. The list then follows cache order, and entries absent
		// from the cache leave CameraList.
		LogUtils.d("dbg_CameraFragment_selbenix_genData", "refresh db & cache data");
		ArrayList<APPDeviceInfoEntity> deviceVector = deviceCMDListener.getDeviceCache();
		ArrayList<MyCamera> newCameraList = new ArrayList<>();

		boolean refreshN68 = false;
		boolean refreshN66 = false;
		for (int i = 0; i < deviceVector.size(); i++) {
			APPDeviceInfoEntity deviceInfoEntity = deviceVector.get(i);
			if (deviceInfoEntity.getDeviceType().equals("KR-N66")) {
				refreshN66 = true;
			}
			if(deviceInfoEntity.isN68Solution()){
				refreshN68 = true;
			}
			boolean found = false;
			for (int j = 0; j < HiDataValue.CameraList.size(); j++) {
				MyCamera dbCamera = HiDataValue.CameraList.get(j);
				if (dbCamera.getUid().equalsIgnoreCase(deviceInfoEntity.getUniqueDeviceId())) {
					found = true;
					if (deviceInfoEntity.getDeviceType().equals("KR-N66")) {
						// For an existing KR-N66 entry, connect state 3 or 4 counts as connected.
						boolean connected = dbCamera.getConnectState() == 3 || dbCamera.getConnectState() == 4;
						deviceInfoEntity.setOnlineState(connected);
					}else if(deviceInfoEntity.isN68Solution()){
						deviceInfoEntity.setOnlineState(dbCamera.getXmDeviceOnlineState());
					}
					dbCamera.setKrdevice(deviceInfoEntity);
					newCameraList.add(dbCamera);
					break;
				}
			}
			if (!found) {
				// 设备缓存中有，本地 Camera 列表中没有
				MyCamera newCamera = new MyCamera(context, deviceInfoEntity.getName(), deviceInfoEntity.getUniqueDeviceId(), "admin", "admin");
				if(deviceInfoEntity.isN68Solution()){
					newCamera.snapshot = FileUtil.getThumbBitmap(deviceInfoEntity.getUniqueDeviceId());
					XmDevice currentPWDevice = CrashApplication.sPuweiSDK.getXmDeviceFromMac(deviceInfoEntity.getUniqueDeviceId());
					newCamera.setXmDevice(currentPWDevice);
					deviceInfoEntity.setOnlineState(newCamera.getXmDeviceOnlineState());
					newCamera.setKrdevice(deviceInfoEntity);
				}else {
					if (deviceInfoEntity.getDeviceType().equals("KR-N66")) {
						boolean connected = newCamera.getConnectState() == 4;
						deviceInfoEntity.setOnlineState(connected);
						newCamera.saveInDatabase(context);
					}
					newCamera.setKrdevice(deviceInfoEntity);
				}
				newCameraList.add(newCamera);
			}
		}
		// The list is refilled in place, so anything holding the same list object sees the new
		// contents.
		HiDataValue.CameraList.clear();
		HiDataValue.CameraList.addAll(newCameraList);
		adapter.generateList();

		// The SDK answers a device-list refresh through didRefreshN68Device.
		if (refreshN68) {
			LogUtils.e("dbg_CameraFragment_selbenix_genData", "N68 refreshDeviceList()");
			CrashApplication.sPuweiSDK.refreshDeviceList();
		}
		if (refreshN66) {
			LogUtils.e("dbg_CameraFragment_selbenix_genData", "N66 refreshCameraState()");
			for (int i = 0; i < HiDataValue.CameraList.size(); i++) {
				MyCamera camera = HiDataValue.CameraList.get(i);
				if (camera != null && camera.getKrdevice().getDeviceType().equals("KR-N66")) {
					int tempState = camera.getConnectState();
					// Only cameras in state 0 are connected, with a 150 ms pause after each on the
					// calling thread; three idle cameras add about 450 ms.
					if (tempState == 0) {
						camera.registerIOSessionListener(this);
						camera.connect();
						try {
							Thread.sleep(150);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Announces the rebuilt list so the receiver rebinds all rows.
		getActivity().sendBroadcast(new Intent("camera_state_end"));
	}

	/**
	 * 如果存在刷新设备状态
	 */
	private void refreshCameraState() {
		// Runs the same idle-camera connect pass as genData for KR-N66. For N68 entries it
		// requests the online state by SDK camera id; didReceiveData type 3 applies a result of
		// that shape.
		for (int i = 0; i < HiDataValue.CameraList.size(); i++) {
			MyCamera camera = HiDataValue.CameraList.get(i);
			if (camera == null) {
				continue;
			}
			if (camera.getKrdevice().getDeviceType().equals("KR-N66")) {
				int tempState = camera.getConnectState();
				if (tempState == 0) {
					camera.registerIOSessionListener(this);
					camera.connect();
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}else if(camera.isN68Solution()){
				// An N68 entry without an XmDevice is skipped; the cameras after it are still
				// checked in this pass.
				if (camera.getXmDevice() == null) {
					continue;
				}
				CrashApplication.sPuweiSDK.getDevOnlineState(camera.getXmDevice().getmCameraId());
			}
		}
	}

	/**
	 * 刷新 N68 设备列表 回调
	 */
	public void didRefreshN68Device(int ret, ArrayList<XmDevice> devices) {
		// A non-zero result or an empty list changes nothing. Each N68 camera gets the SDK device
		// whose uuid matches its UID, ignoring case. The rows are redrawn, then each returned
		// device's online state is requested.
		if (ret == 0) {
			if (devices.size() > 0) {
				for (int j = 0; j < HiDataValue.CameraList.size(); j++) {
					MyCamera camera = HiDataValue.CameraList.get(j);
					if (!camera.isN68Solution()) {
						continue;
					}
					for (int i = 0; i < devices.size(); i++) {
						XmDevice xmDevice = devices.get(i);
						if (xmDevice.getmUuid().equalsIgnoreCase(camera.getUid())) {
							camera.setXmDevice(xmDevice);
							break;
						}
					}
				}
				getActivity().sendBroadcast(new Intent("camera_state_end"));

				for (int i = 0; i < devices.size(); i++) {
					XmDevice device = devices.get(i);
					CrashApplication.sPuweiSDK.getDevOnlineState(device.getmCameraId());
				}
			}
		}
	}

	/**
	 * Tapping the popup background or the shadow closes it with animation. Each option closes it
	 * without animation, clears the title button's rotation, resets isHideAdd and opens its
	 * screen. Scanning needs the camera permission to be granted already; otherwise only a toast
	 * appears.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.layout_add:
		case R.id.view_shadow:
			hideAdd();
			break;
		case R.id.add_config:
			layout_add.setVisibility(View.GONE);
			shadowView.setVisibility(View.GONE);
			titleView.getRightBtnView().clearAnimation();
			isHideAdd=true;
			startActivity(new Intent(getActivity(), WifiConfigActivity.class));
			break;
		case R.id.add_online: {
			if (!HiTools.checkPermission(getActivity(), Manifest.permission.CAMERA)) {
				HiToast.showToast(getActivity(), getString(R.string.tips_no_permission));
				return;
			}
			layout_add.setVisibility(View.GONE);
			shadowView.setVisibility(View.GONE);
			titleView.getRightBtnView().clearAnimation();
			isHideAdd=true;
			startActivity(new Intent(getActivity(), CaptureActivity.class));
		}
		break;
		default:
			break;
		}
	}
	/**
	 * The popup and shadow start their closing animations and then become GONE, while the title
	 * button rotates back.
	 */
	public void hideAdd(){
		layout_add.startAnimation(animation_in);
		layout_add.setVisibility(View.GONE);
		titleView.getRightBtnView().startAnimation(rotate_ccw);
		shadowView.startAnimation(animation_in1);
		shadowView.setVisibility(View.GONE);
		isHideAdd=true;
	}
	/**
	 * The views become visible before their animations start, and the title button rotates the
	 * other way from hideAdd.
	 */
	public void showAdd(){
		layout_add.setVisibility(View.VISIBLE);
		layout_add.startAnimation(animation_out);
		titleView.getRightBtnView().startAnimation(rotate_cw);
		shadowView.setVisibility(View.VISIBLE);
		shadowView.startAnimation(animation_out1);
		isHideAdd=false;
	}

	/**
	 * The menu item width comes from the p2p_control_bar_width dimension, and its height fills the
	 * row.
	 */
	private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
			int width = getResources().getDimensionPixelSize(R.dimen.p2p_control_bar_width);
			// recyclerview-swipe passes the view type here: only shareable cloud rows
			// (IOTListAdapter.DEVICE_TYPE_CAN_SHARE) get a delete item.
			if (position == 1) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(context).setBackground(R.drawable.selector_red).setText(getString(R.string.delete))
						.setTextColor(Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				rightMenu.addMenuItem(deleteItem);
			}
		}
	};

	/**
	 * The refresh spinner stops first for every type. Type 0 rebuilds from the cache, 1 shows a
	 * load failure with its detail, 2 shows the string as is, and 3 applies an online flag by SDK
	 * camera id. Other types do nothing else.
	 */
	public void didReceiveData(int type, Object bundle) {
		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
		switch (type) {
			case 0: {
				genData();
				break;
			}
			case 1: {
				HiToast.showToast(context, getString(R.string.kr_loading_data_failed) + ":" + bundle);
				break;
			}
			case 2: {
				HiToast.showToast(context, (String) bundle);
				break;
			}
			case 3: {
				Bundle b = (Bundle) bundle;
				MyCamera camera = findCameraFromCameraID(b.getInt("cameraId"));
				if (camera != null) {
					boolean isOnline = b.getBoolean("isOnline");
					camera.setXmDeviceOnlineState(isOnline);
					camera.getKrdevice().setOnlineState(isOnline);
					adapter.notifyState(camera);
				}
			}
		}
	}

	/**
	 * Counts search results whose UID, ignoring case, is not in CameraList. With three results of
	 * which one is known, the banner shows 2; with none new it is hidden. Duplicate results are
	 * counted each time.
	 */
	@SuppressWarnings("unchecked")
	public void didSearchEnd() {
		final ConcurrentLinkedQueue<HiSearchResult_selbenix> camList = (ConcurrentLinkedQueue<HiSearchResult_selbenix>) ((MainActivity_GIZ) getActivity()).getSearchList();
		final List<MyCamera> cameraList = HiDataValue.CameraList;
		LogUtils.e("dbg_MainActivity_handleMessage", "发现" + camList.size() + "个局域网设备");

		int newCount = 0;
		boolean bFound = false;
		for (HiSearchResult_selbenix result : camList) {
			bFound = false;
			for (int j = 0; j < cameraList.size(); j++) {
				MyCamera tempCamera = cameraList.get(j);
				if (tempCamera.getUid().equalsIgnoreCase(result.uid)) {
					bFound = true;
					break;
				}
			}
			if (!bFound) {
				newCount++;
			}

		}
		LogUtils.e("dbg_MainActivity_handleMessage", "新设备" + newCount + "个");
		if (newCount > 0) {
			tv_new.setText(String.format(getString(R.string.kr_discover_device), newCount));
			tv_new.setVisibility(View.VISIBLE);
		} else {
			tv_new.setVisibility(View.GONE);
		}
	}

	/**
	 * On success for a camera not in the list, only the success toast is shown. Otherwise push is
	 * unbound, cached flags are cleared, the token is unregistered, and the camera is disconnected
	 * and deleted from list and database before its row removal is signalled.
	 */
	public void didUnbindDevice(int ret, String msg, APPDeviceInfoEntity device) {
		if (ret == 0) {
			MyCamera dbCamera = findCamera(device.getUniqueDeviceId());
			if (dbCamera == null) {
				HiToast.showToast(context, getString(R.string.w10c_delete_device_success));
				return;
			}
			dbCamera.bindPushState(false, bindPushResult);
			SharePreUtils.removeKey("cache", context, dbCamera.getUid());
			SharePreUtils.putBoolean("cache", context, "isFirstPbOnline", false);
			SharePreUtils.putBoolean("cache", context, dbCamera.getUid() + "pb", false);
			sendUnRegister(dbCamera, 0);
			dbCamera.disconnect();
			dbCamera.deleteInCameraList();
			dbCamera.deleteInDatabase(getActivity());
			adapter.notifyRemoved(dbCamera);
			HiToast.showToast(context, getString(R.string.w10c_delete_device_success));
		} else {
			HiToast.showToast(context, getString(R.string.w10c_delete_device_failed) + ":" + msg);
		}
	}

	/**
	 * Reports the outcome of a share sent to the host; msg is appended only on failure.
	 */
	public void didShareDevice(int ret, String msg) {
		if (ret == 0) {
			HiToast.showToast(context, getString(R.string.w10c_share_device_success));
		} else {
			HiToast.showToast(context, getString(R.string.w10c_share_device_failed) + ":" + msg);
		}
	}

	/**
	 * The adapter uses the result to finish an N68 share with the host.
	 */
	public void didShareN68Device(boolean success) {
		adapter.didSharePWDevice(success);
	}

	/**
	 * No signed-in account means not admin; otherwise the username must equal the device owner
	 * exactly.
	 */
	private boolean isAdmin(APPDeviceInfoEntity device) {
		XmAccount account = CrashApplication.sPuweiSDK.getAccountInfo();
		if (account == null) {
			return false;
		} else {
			return account.getmUsername().equals(device.getCalvizaOwner());
		}
	}


	/**
	 * Code 0 means success: the camera found by database id is renamed, saved and redrawn. The
	 * success toast shows even when no camera matches.
	 */
	public void didSetDeviceName(Bundle b) {
		int code = b.getInt("code");
		if (code == 0) {
			String name = b.getString("name");
			MyCamera dbCamera = findCameraFromDid(b.getString("deviceId"));
			if (dbCamera != null) {
				dbCamera.setNikeName(name);
				dbCamera.updateInDatabase(getActivity());
				adapter.notifyName(dbCamera, name);
			}
			HiToast.showToast(context, getString(R.string.kr_device_set_success));
		} else {
			String msg = b.getString("msg");
			HiToast.showToast(context, getString(R.string.kr_device_set_failed) + ":" + msg);
		}
	}

	/**
	 * On success the arm index starts at code 0 and becomes 1 for "disalarming" or 2 for
	 * "remainalarming". The camera is found by IMEI or MAC and its ustate is stored before the row
	 * icons are set.
	 */
	public void didSetDeviceArm(Bundle b) {
		int code = b.getInt("code");
		String msg = b.getString("msg");
		if (code == 0) {
			String ustate = b.getString("ustate");
			MyCamera findCamera = findCamera(b.getString("imeiOrMac"));
			findCamera.getKrdevice().setUstate(ustate);
			if (ustate.equals("disalarming")) {
				code = 1;
			}
			if (ustate.equals("remainalarming")) {
				code = 2;
			}
			adapter.notifyArm(findCamera, code);
		} else {
			HiToast.showToast(context, getString(R.string.kr_device_set_failed) + ":" + msg);
		}
	}

	/**
	 * Time of the last accepted pull-to-refresh, in epoch milliseconds.
	 */
	private long lastRefreshTime;

	/**
	 * Rows map one to one onto HiDataValue.CameraList, so an adapter position is an index into
	 * that list.
	 */
	public class CameraListAdapter extends BaseListAdapter {
		public void setDeviceCMDListener(DeviceCMDListener friendCallBack) {
			deviceCMDListener = friendCallBack;
		}

		private DeviceCMDListener deviceCMDListener;

		private Context mContext;

		CameraListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getItemCount() {
			return HiDataValue.CameraList.size();
		}

		/**
		 * Rows are inflated without a parent; layout params come from the RecyclerView.
		 */
		@SuppressLint({"InflateParams", "NonConstantResourceId"})
		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// 设备列表 Item 布局
			View view = LayoutInflater.from(mContext).inflate(R.layout.camera_main_item_selbenix, null);
			return new ViewHolder(view);
		}

		/**
		 * A null camera or device entity ends binding early. The arm index follows the same ustate
		 * mapping as didSetDeviceArm, and the stay button exists only for devices whose KR device
		 * type is -200.
		 */
		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			ViewHolder viewHolder = (ViewHolder) holder;
			MyCamera dbCamera = HiDataValue.CameraList.get(position);
			if (dbCamera == null) {
				com.selbenix.sdk.util.ui.LogUtils.e("dbg_CameraListAdapter_onBindViewHolder", "camera = null");
				return;
			}
			if (dbCamera.getKrdevice() == null) {
				com.selbenix.sdk.util.ui.LogUtils.e("dbg_CameraListAdapter_onBindViewHolder", "camera.getKrdevice() = null");
				return;
			}
			if (dbCamera.snapshot == null) {
				viewHolder.img_snapshot.setImageResource(R.drawable.header_icon);
			} else {
				Bitmap roundcornerBm = BitmapUtils.setRoundedCorner(dbCamera.snapshot, 1f);
				viewHolder.img_snapshot.setImageBitmap(roundcornerBm);
			}
			final Boolean isN65 = dbCamera.getKrdevice().getKRDeviceType() == -200;
			viewHolder.iv_stay.setVisibility(isN65 ? View.VISIBLE : View.GONE);
			int armState = dbCamera.getKrdevice().getUstate().equals("disalarming") ? 1 : 0;
			if (dbCamera.getKrdevice().getUstate().equals("remainalarming")) {
				armState = 2;
			}
			viewHolder.iv_arm.setImageResource(armState == 0 ? R.drawable.new_arm : R.drawable.new_arm_unchecked);
			viewHolder.iv_disarm.setImageResource(armState == 1 ? R.drawable.new_disarm : R.drawable.new_disarm_unchecked);
			if (isN65) {
				viewHolder.iv_stay.setImageResource(armState == 2 ? R.drawable.new_stay : R.drawable.new_stay_unchecked);
			}
			viewHolder.iv_arm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isN65) {
						setN65AlarmingState(dbCamera.getKrdevice(), 0);
					} else {
						deviceCMDListener.setDeviceStatus(dbCamera.getKrdevice().getDatebaseId(), true);
					}
				}
			});
			viewHolder.iv_disarm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isN65) {
						setN65AlarmingState(dbCamera.getKrdevice(), 1);
					} else {
						deviceCMDListener.setDeviceStatus(dbCamera.getKrdevice().getDatebaseId(), false);
					}
				}
			});
			viewHolder.iv_stay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setN65AlarmingState(dbCamera.getKrdevice(), 2);
				}
			});
			viewHolder.img_snapshot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The snapshot tap uses the same path as a row tap, with the position captured
					// at bind time.
					onItemClick(null, position);
				}
			});

			// An empty nickname falls back to the device type, with the UID on the second line.
			String nickname = StringUtils.isEmpty(dbCamera.getNikeName()) ? dbCamera.getKrdevice().getDeviceType() : dbCamera.getNikeName();
			viewHolder.txt_nikename.setText(String.format("%s\n%s", nickname, dbCamera.getUid()));
			viewHolder.img_alarm.setVisibility(dbCamera.getAlarmState() == 0 ? View.GONE : View.VISIBLE);
			// For N68 rows, rename, share and settings are open only to the owner account, and the
			// state label uses index 4 when online and 0 when offline.
			if (dbCamera.getKrdevice().isN68Solution()) {
				final boolean isAdmin = isAdmin(dbCamera.getKrdevice());
				viewHolder.img_share.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
				viewHolder.setting.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
				viewHolder.txt_state.setText(str_state[dbCamera.getXmDeviceOnlineState() ? 4 : 0]);
				viewHolder.txt_nikename.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isAdmin) {
							nameDialog = DialogUtils.getStringDialog(getActivity(), getString(R.string.kr_w10c_input_dev_name),
									nickname, "", new DialogUtils.Did() {

										@Override
										public void didConfirm(String input) {
											APPDeviceInfoEntity device = dbCamera.getKrdevice();
											deviceCMDListener.setDevName(device, input, device.getAddress());

										}
									}, 10);
							nameDialog.show();
						} else {
							HiToast.showToast(getActivity(), getString(R.string.pw_tips_no_permission));
						}
					}
				});
				viewHolder.img_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareDevice(dbCamera.getKrdevice());
					}
				});
				viewHolder.setting.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dbCamera.getXmDeviceOnlineState()) {
							deviceCMDListener.setDevice(dbCamera.getKrdevice());
							Intent intent = new Intent();
							intent.putExtra("uid", dbCamera.getUid());
							intent.putExtra("CameraId", dbCamera.getXmDevice().getmCameraId());
							intent.putExtra("owner", dbCamera.getKrdevice().getCalvizaOwner());
							intent.setClass(getActivity(), SettingsActivity.class);
							startActivity(intent);
						} else {
							HiToast.showToast(getActivity(), getString(R.string.click_offline_setting));
						}
					}
				});
			} else {
				// States 0 to 3 index the labels directly. State 4 shows a restart, recovery or
				// update label for isSystemState 1, 2 or 3, and -8 shows label 2.
				int tempState = dbCamera.getConnectState();
				if (tempState >= 0 && tempState <= 3) {// 断开 - 连接失败
					viewHolder.txt_state.setText(str_state[tempState]);
				} else if (tempState == 4) {
					if (dbCamera.isSystemState == 1) {
						viewHolder.txt_state.setText(getString(R.string.tips_restart));
					} else if (dbCamera.isSystemState == 2) {
						viewHolder.txt_state.setText(getString(R.string.tips_recovery));
					} else if (dbCamera.isSystemState == 3) {
						viewHolder.txt_state.setText(getString(R.string.tips_update));
					} else {
						viewHolder.txt_state.setText(str_state[tempState]);
					}
				} else if (tempState == -8) {
					viewHolder.txt_state.setText(str_state[2]);
				}
				viewHolder.img_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareDevice(dbCamera.getKrdevice());
					}
				});
				viewHolder.txt_nikename.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("uid", dbCamera.getUid());
						intent.setClass(getActivity(), EditCameraActivity.class);
						startActivity(intent);
					}
				});
				viewHolder.setting.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Settings open only for a connected camera (state 4).
						if (dbCamera.getConnectState() == 4) {
							deviceCMDListener.setDevice(dbCamera.getKrdevice());
							Intent intent = new Intent();
							intent.putExtra("uid", dbCamera.getUid());
							intent.setClass(getActivity(), AliveSettingActivity.class);
							startActivity(intent);
						} else {
							HiToast.showToast(getActivity(), getString(R.string.click_offline_setting));
						}
					}
				});
			}
		}

		/**
		 * Holds the row views found once per inflated row.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			ImageView setting;
			ImageView img_snapshot, img_alarm, img_share, iv_arm, iv_disarm, iv_stay;
			TextView txt_nikename, txt_state;

			public ViewHolder(View itemView) {
				super(itemView);
				setting = (ImageView) itemView.findViewById(R.id.setting_camera_item);
				img_snapshot = (ImageView) itemView.findViewById(R.id.snapshot_camera_item);
				txt_nikename = (TextView) itemView.findViewById(R.id.nickname_camera_item);
				txt_state = (TextView) itemView.findViewById(R.id.state_camera_item);
				img_alarm = (ImageView) itemView.findViewById(R.id.img_alarm);
				img_share = (ImageView) itemView.findViewById(R.id.img_share);
				iv_arm = (ImageView) itemView.findViewById(R.id.iv_arm);
				iv_disarm = (ImageView) itemView.findViewById(R.id.iv_disarm);
				iv_stay = (ImageView) itemView.findViewById(R.id.iv_stay);
			}
		}

		/**
		 * Returns the first camera whose UID equals the argument, ignoring case, or null.
		 */
		@Override
		public MyCamera findAdapterCamera(String deviceMacAddress) {
			for (int i = 0; i < HiDataValue.CameraList.size(); i++) {
				MyCamera tempCamera = HiDataValue.CameraList.get(i);
				if (tempCamera.getUid().equalsIgnoreCase(deviceMacAddress)) {
					return tempCamera;
				}
			}
			return null;
		}

		/**
		 * Reads CameraList directly, so the position must be within its bounds.
		 */
		@Override
		public MyCamera findCameraByPos(int position) {
			return HiDataValue.CameraList.get(position);
		}

		/**
		 * After the cloud SDK deletes a device, the host unbinds the device in
		 * currentCameraKRdevice; a failure shows a toast.
		 */
		@Override
		public void didDeletePWDevice(boolean success) {
			if (success) {
				if (currentCameraKRdevice != null) {
					deviceCMDListener.unbindDevice(currentCameraKRdevice.getDeviceType(), currentCameraKRdevice.getUniqueDeviceId());
				}
			} else {
				HiToast.showToast(context, getString(R.string.w10c_delete_device_failed) + ": PW Error");
			}
		}

		/**
		 * Second step of an N68 share: on success the host shares the device and account stored by
		 * shareDevice.
		 */
		@Override
		public void didSharePWDevice(boolean success) {
			if (success) {
				if (currentCameraKRdevice != null) {
					deviceCMDListener.shareDevice(currentCameraKRdevice.getDeviceType(), currentSharedAccount, currentCameraKRdevice.getDatebaseId());
				}
			} else {
				HiToast.showToast(context, getString(R.string.w10c_share_device_failed) + ": PW Error");
			}
		}

		/**
		 * The rows read CameraList directly, so there is nothing to build here.
		 */
		@Override
		public void generateList() {
		}

		/**
		 * Only a row that is on screen is patched; the label rules match onBindViewHolder.
		 */
		@Override
		public void notifyState(MyCamera camera) {
			int pos = findCameraPos(camera);
			if (pos >= 0) {
				// If no view is laid out for that position, the row waits for the next full bind.
				View convertView = lv_user.getLayoutManager().findViewByPosition(pos);
				if (convertView == null) {
					return;
				}
				TextView state = (TextView) convertView.findViewById(R.id.state_camera_item);
				if (camera.getKrdevice().isN68Solution()) {
					boolean isOnline = camera.getXmDeviceOnlineState();
					state.setText(str_state[isOnline ? 4 : 0]);
				} else {
					int tempState = camera.getConnectState();
					if (tempState >= 0 && tempState <= 3) {// 断开 - 连接失败
						state.setText(str_state[tempState]);
					} else if (tempState == 4) {
						if (camera.isSystemState == 1) {
							state.setText(getString(R.string.tips_restart));
						} else if (camera.isSystemState == 2) {
							state.setText(getString(R.string.tips_recovery));
						} else if (camera.isSystemState == 3) {
							state.setText(getString(R.string.tips_update));
						} else {
							state.setText(str_state[tempState]);
						}
					} else if (tempState == -8) {
						state.setText(str_state[2]);
					}
				}
			}
		}

		/**
		 * Patches the on-screen row with the new name above the UID.
		 */
		@Override
		public void notifyName(MyCamera camera, String name) {
			int pos = findCameraPos(camera);
			if (pos >= 0) {
				View convertView = lv_user.getLayoutManager().findViewByPosition(pos);
				if (convertView == null) {
					return;
				}
				TextView tv_name = (TextView) convertView.findViewById(R.id.nickname_camera_item);
				tv_name.setText(String.format("%s\n%s", name, camera.getUid()));
			}
		}

		/**
		 * This overload has no body; arm updates use the int version.
		 */
		@Override
		public void notifyArm(MyCamera camera, boolean arm) {

		}

		/**
		 * Index 0 marks arm, 1 disarm and 2 stay, and the stay icon changes only for type -200
		 * devices.
		 */
		@Override
		public void notifyArm(MyCamera camera, int arm) {
			int pos = findCameraPos(camera);
			if (pos >= 0) {
				View convertView = lv_user.getLayoutManager().findViewByPosition(pos);
				if (convertView == null) {
					return;
				}
				ImageView img_arm = (ImageView) convertView.findViewById(R.id.iv_arm);
				ImageView img_disarm = (ImageView) convertView.findViewById(R.id.iv_disarm);
				ImageView img_stay = (ImageView) convertView.findViewById(R.id.iv_stay);
				Boolean isN65 = camera.getKrdevice().getKRDeviceType() == -200;
				img_arm.setImageResource(arm == 0 ? R.drawable.new_arm : R.drawable.new_arm_unchecked);
				img_disarm.setImageResource(arm == 1 ? R.drawable.new_disarm : R.drawable.new_disarm_unchecked);
				if (isN65) {
					img_stay.setImageResource(arm == 2 ? R.drawable.new_stay : R.drawable.new_stay_unchecked);
				}
			}
		}

		/**
		 * Redraws the on-screen thumbnail, using the default icon when no snapshot is held.
		 */
		@Override
		public void notifySnapshot(MyCamera camera) {
			int pos = findCameraPos(camera);
			if (pos >= 0) {
				View convertView = lv_user.getLayoutManager().findViewByPosition(pos);
				if (convertView == null) {
					return;
				}
				ImageView img_snapshot = (ImageView) convertView.findViewById(R.id.snapshot_camera_item);
				if (camera.snapshot == null) {
					img_snapshot.setImageResource(R.drawable.header_icon);
				} else {
					Bitmap roundcornerBm = BitmapUtils.setRoundedCorner(camera.snapshot, 1f);
					img_snapshot.setImageBitmap(roundcornerBm);
				}
			}
		}

		/**
		 * Shows the alarm badge for any non-zero alarm state.
		 */
		@Override
		public void notifyAlarm(MyCamera camera) {
			int pos = findCameraPos(camera);
			if (pos >= 0) {
				View convertView = lv_user.getLayoutManager().findViewByPosition(pos);
				if (convertView == null) {
					return;
				}
				ImageView img_alarm = (ImageView) convertView.findViewById(R.id.img_alarm);
				img_alarm.setVisibility(camera.getAlarmState() == 0 ? View.GONE : View.VISIBLE);
			}
		}

		/**
		 * Animates removal at the camera's current position, and only when it is found.
		 */
		@Override
		public void notifyRemoved(MyCamera camera) {
			int pos = findCameraPos(camera);
			Log.e("trace",pos+"");
			if (pos >= 0) {
				notifyItemRemoved(pos);
			}
		}

		/**
		 * Rebinds every row; the receiver calls it on "camera_state_end".
		 */
		@Override
		public void notifyRefresh() {
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the first CameraList entry whose UID matches, ignoring case, or null.
	 */
	private MyCamera findCamera(String deviceMacAddress) {
		for (int i = 0; i < HiDataValue.CameraList.size(); i++) {
			MyCamera tempCamera = HiDataValue.CameraList.get(i);
			if (tempCamera.getUid().equalsIgnoreCase(deviceMacAddress)) {
				return tempCamera;
			}
		}
		return null;
	}

	/**
	 * Only N68 entries with an SDK device are compared; the first matching camera id wins,
	 * otherwise null.
	 */
	private MyCamera findCameraFromCameraID(int cameraID) {
		for (int i = 0; i < HiDataValue.CameraList.size(); i++) {
			MyCamera tempCamera = HiDataValue.CameraList.get(i);

			if (tempCamera.isN68Solution()) {
				if (tempCamera.getXmDevice() == null) {
					continue;
				}
				if (tempCamera.getXmDevice().getmCameraId() == cameraID) {
					return tempCamera;
				}
			}
		}
		return null;
	}

	/**
	 * Matches on the device database id, ignoring case, and returns the first match or null.
	 */
	private MyCamera findCameraFromDid(String did) {
		for (int i = 0; i < HiDataValue.CameraList.size(); i++) {
			MyCamera tempCamera = HiDataValue.CameraList.get(i);
			if (tempCamera.getKrdevice().getDatebaseId().equalsIgnoreCase(did)) {
				return tempCamera;
			}
		}
		return null;
	}


	/**
	 * The menu is closed first. The right menu (-1) has a single delete item at position 0, which
	 * asks for confirmation before the host unbinds the device; the result arrives in
	 * didUnbindDevice.
	 */
	private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
		@Override
		public void onItemClick(SwipeMenuBridge menuBridge) {
			menuBridge.closeMenu();

			int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
			int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
			int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

			APPDeviceInfoEntity krdevice = adapter.findCameraByPos(adapterPosition).getKrdevice();
			// -1：右侧菜单
			if (direction == -1) {
				switch (menuPosition) {
					case 0:
						tipsDialog = DialogUtils.getNormalDialog(getActivity(), null, getString(R.string.w10c_sure_to_delete_device),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										deviceCMDListener.unbindDevice(krdevice.getDeviceType(), krdevice.getUniqueDeviceId());
									}
								});
						tipsDialog.show();
						break;
				}
			}
		}
	};

	/**
	 * Uses equals against each entry and returns the first index, or -1 if absent.
	 */
	private int findCameraPos(MyCamera camera) {
		for (int i = 0; i < HiDataValue.CameraList.size(); i++) {
			MyCamera tempCamera = HiDataValue.CameraList.get(i);
			if (tempCamera.equals(camera)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Stores the alarm for the camera UID with its time in seconds and event code.
	 */
	private void saveAlarmData(MyCamera camera, int event, int sec) {
		DatabaseManager databaseManager = new DatabaseManager(getActivity());
		databaseManager.addAlarmEvent(camera.getUid(), sec, event);
	}

	/**
	 * Calendar months start at 0, so one is added: 5 March gives MONTH 2, sent as 3. The other
	 * fields are sent as local time in the default zone.
	 */
	private void setTime(MyCamera camera) {
		Calendar ca = Calendar.getInstance(TimeZone.getDefault());
		ca.setTimeInMillis(System.currentTimeMillis());
		byte[] param = VelreViaDefines.HI_P2P_S_TIME_PARAM.parseContent(ca.get(Calendar.YEAR), (ca.get(Calendar.MONTH) + 1),
				ca.get(Calendar.DAY_OF_MONTH), ca.get(Calendar.HOUR_OF_DAY), ca.get(Calendar.MINUTE), ca.get(Calendar.SECOND));
		// 同步设备时间
		camera.sendIOCtrl(28936, param);
	}

	/**
	 * 设置定制权限 dialog
	 */
	private void showSetPermissionDialog() {
		// The positive button opens the system app-management screen by explicit class name, and
		// the dialog cannot be dismissed by back or outside taps.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.tips_no_permission));
		builder.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
				startActivity(intent);
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * N68 cameras play only when online; otherwise a toast shows and, if an SDK device is known,
	 * its online state is requested again. P2P cameras in state 4 open the wall-mounted, fisheye
	 * or live screen, in that order, and the alarm badge is cleared. State 0 needs storage
	 * permission to reconnect, and state 3 reports a password error.
	 */
	private void goVideo(MyCamera camera) {
		if (camera.isN68Solution()) {
			if (camera.getXmDeviceOnlineState()) {
				Intent intent = new Intent(getActivity(), PlayActivity.class);
				intent.putExtra("uid", camera.getUid());
				intent.putExtra("CameraId", camera.getXmDevice().getmCameraId());
				intent.putExtra("Owner", camera.getKrdevice().getCalvizaOwner());
				intent.putExtra("type", camera.getKrdevice().getDeviceType());
				startActivity(intent);
			} else {
				HiToast.showToast(getActivity(), getString(R.string.click_offline_setting));
				if (camera.getXmDevice() == null) {
					return;
				}
				CrashApplication.sPuweiSDK.getDevOnlineState(camera.getXmDevice().getmCameraId());
			}
		} else {
			if (camera.getConnectState() == 4) {
				Bundle b = new Bundle();
				b.putString("uid", camera.getUid());
				Intent intent = new Intent();
				intent.putExtras(b);
				if (camera.isWallMounted) {
					intent.setClass(context, WallMountedActivity.class);
				} else if (camera.isFishEye()) {
					int mInstallMode = SharePreUtils.getInt("mInstallMode", context, camera.getUid());
					// A stored install mode of -1, meaning no entry, becomes 0.
					camera.mInstallMode = (mInstallMode == -1) ? 0
							: mInstallMode;
					camera.isFirst = SharePreUtils.getBoolean("cache", context, camera.getUid());
					intent.setClass(context, FishEyeActivity.class);

				} else {
					intent.setClass(context, LiveViewActivity.class);
				}
				startActivity(intent);
				HiDataValue.isOnLiveView = true;
				camera.setAlarmState(0);
				adapter.notifyAlarm(camera);
			} else if (camera.getConnectState() == 0) {
				if (!HiTools.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					showSetPermissionDialog();
					return;
				}
				camera.connect();
				adapter.notifyState(camera);
			} else if (camera.getConnectState() == 3) {
				HiToast.showToast(context, getString(R.string.kr_login_failed_pwd_error));
			} else {
				HiToast.showToast(context, getString(R.string.click_offline_setting));
			}
		}
	}

	/**
	 * Returns the bitmap stored under the camera UID in the snapshot directory on external
	 * storage, creating that directory if needed. It returns null when storage is not mounted or
	 * no file exists.
	 */
	public Bitmap loadImageFromUrl(Context context, MyCamera camera) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = FileUtil.getExternalDiretory() + "/Selbenix/" + context.getPackageName() + "/Snapshot";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File f = new File(path, camera.getUid());
			if (f.exists()) {
				Bitmap bm = null;
				FileInputStream fileInputStream = null;
				try {
					fileInputStream = new FileInputStream(f);
				} catch (FileNotFoundException e) {
					bm = null;
					e.printStackTrace();
				}
				bm = BitmapFactory.decodeStream(fileInputStream);
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return bm;
			} else {
				return null;
			}
		} else {
			return null;
		}

	}
}
