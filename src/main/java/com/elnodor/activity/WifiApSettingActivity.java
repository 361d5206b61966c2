/*
 * Connects to a camera by the UID it is launched with, asks it for the Wi-Fi networks it can see,
 * lets the user pick one and type a password, and sends those credentials to the camera. After
 * login, the capabilities the camera reports decide which scan command, list format, adapter and
 * credential command are used, each pair with its own length limits. Camera callbacks arrive off
 * the UI thread and are re-posted to it. Parsed results fill the shared scan lists and become
 * handler messages that update the views. Picking a network sets wifiSsid, wifiSelectMode and
 * wifiSelectEncType, which doConfig and the connectivity receiver read later.
 */
package com.elnodor.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velrevia.R;
import com.velrevia.callback.ICameraIOSessionCallback;
import com.velrevia.content.VelreViaDefines;
import com.velrevia.content.VelreViaDefines.HI_P2P_S_WIFI_LIST_EXT;
import com.velrevia.content.VelreViaDefines.HI_P2P_S_WIFI_PARAM_NEWPWD255_EXT1;
import com.velrevia.content.VelreViaDefines.SWifiAp;
import com.velrevia.content.VelreViaDefines.SWifiAp_Ext;
import com.velrevia.control.HiCamera;
import com.velrevia.tools.Packet;
import com.selbenix.animator.AnimationControl;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.HiToast;
import com.elnodor.base.HiTools;
import com.elnodor.bean.MyCamera;
import com.elnodor.main.HiActivity;
import com.elnodor.utils.EmojiFilter;
import com.elnodor.utils.FullCharFilter;
import com.elnodor.utils.SpcialCharFilterWIFISET;
import com.elnodor.utils.WifiUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiApSettingActivity extends HiActivity implements
		ICameraIOSessionCallback, OnClickListener, OnItemClickListener {
	/**
	 * Replaced by the instance passed to receiveSessionState, so it always refers to the camera
	 * that last reported a session state.
	 */
	private MyCamera mCamera;
	private EditText etInputPsw;
	private ListView wifiList;

	private LinearLayout ll_wifi;
	private TextView tvSsid;

	private BaseAdapter adapter;
	private AnimationSet animationSet;
	private ImageView iv_ring;
	/**
	 * Both flags stay false until login (session state 4) reads them from the camera. They then
	 * decide the list format, the adapter and the password filters.
	 */
	private boolean isSupportWiFiExt = false;
	private boolean isSupportFullChar = false;
	private CheckBox cb_config;

	/**
	 * Holds the older-format scan results. Entries are added and cleared only on the UI thread,
	 * because receiveIOCtrlData re-posts itself there, and WiFiListAdapter reads this list
	 * directly.
	 */
	private List<SWifiAp> wifi_list = Collections
			.synchronizedList(new ArrayList<SWifiAp>());
	/**
	 * Holds the extended-format scan results read by WiFiListExtAdapter. Entries accumulate across
	 * replies until onClick clears the list for a new scan.
	 */
	private List<SWifiAp_Ext> wifi_list_ext = Collections
			.synchronizedList(new ArrayList<SWifiAp_Ext>());
	private WifiUtils wifiUtils;
	private ConnecteChangeBroadcast broadcast;
	/**
	 * Labels indexed directly by a scan entry's EncType in both adapters.
	 */
	private String[] videoApenc;
	protected boolean send;
	/**
	 * Set only by onItemClick. While null, the connectivity receiver does not try to reconnect.
	 */
	protected String wifiSsid;
	protected byte wifiSelectMode;
	protected byte wifiSelectEncType;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what carries an ordinal of handler_key, so every sender must use ordinal() and
			// the enum order must match between sender and receiver.
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case CONFIG_SUCCESS:// 配置成功
				// Unlocks the controls doConfig disabled, then hands the UID to
				// AddUIDCameraActivity with AddType 1 and closes this screen. This case is reached
				// by a camera reply or by the 10-second message doConfig schedules.
				ll_wifi.setClickable(true);
				etInputPsw.setClickable(true);
				cb_config.setClickable(true);
				cb_config.setChecked(false);
				iv_ring.clearAnimation();
				HiToast.showToast(WifiApSettingActivity.this,
						getString(R.string.config_ap_success_tips));
				Bundle extras = new Bundle();
				extras.putString("uid", mCamera.uid);
				extras.putInt("AddType", 1);
				Intent intent = new Intent();
				intent.putExtras(extras);
				intent.setClass(WifiApSettingActivity.this,
						AddUIDCameraActivity.class);
				startActivity(intent);
				finish();
				break;
			case CONFIG_FAILED: // 配置失败
				// Cancels the pending 10-second success message so that a failure is not followed
				// by a jump to the add-camera screen.
				removeMessages(handler_key.CONFIG_SUCCESS.ordinal());
				ll_wifi.setClickable(true);
				etInputPsw.setClickable(true);
				cb_config.setClickable(true);
				cb_config.setChecked(false);
				cb_config.setBackground(getResources().getDrawable(
						R.drawable.shape_oval_red));
				cb_config.setText(getString(R.string.try_again));
				iv_ring.clearAnimation();
				HiToast.showToast(WifiApSettingActivity.this,
						getString(R.string.tips_wifi_setting_fail));
				break;
			case TOAST:
				String str = (String) msg.obj;
				HiToast.showToast(WifiApSettingActivity.this, str);
				break;
			case INIT_COMPLETE:
				// The controls were disabled in initCamera and are only enabled once login has
				// reported the camera's capabilities.
				ll_wifi.setEnabled(true);
				cb_config.setEnabled(true);
				// Full-character support allows up to 63 characters with FullCharFilter. Otherwise
				// input is capped at 31 characters and passed through SpcialCharFilterWIFISET.
				if (isSupportWiFiExt && isSupportFullChar) {
					etInputPsw.setFilters(new InputFilter[] {
							new InputFilter.LengthFilter(63),
							new FullCharFilter(WifiApSettingActivity.this),
							new EmojiFilter() });
				} else {
					etInputPsw
							.setFilters(new InputFilter[] {
									new InputFilter.LengthFilter(31),
									new SpcialCharFilterWIFISET(
											WifiApSettingActivity.this),
									new EmojiFilter() });
				}
				break;
			case INIT_LISTVIEW:
				setListView();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// These flags let the screen show over the lock screen and keep the display on while the
		// camera is configured.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_ap_wifi);
		final String uid = getIntent().getStringExtra("uid");
		mCamera = new MyCamera(getApplicationContext(),
				"KR-N66", uid, "admin",
				 "admin");
		videoApenc = getResources().getStringArray(R.array.video_apenc);
		// initView must run first, because initCamera disables views that initView looks up.
		initView();
		initCamera();

		broadcast = new ConnecteChangeBroadcast();
		// Watches connectivity changes so the phone can rejoin the chosen network after it leaves
		// the camera's access point.
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(broadcast, filter);
		wifiUtils = WifiUtils.getInstance(this);
	}

	private void initView() {
		tvSsid = (TextView) findViewById(R.id.tvSsid);
		etInputPsw = (EditText) findViewById(R.id.etInputPsw);
		ll_wifi = (LinearLayout) findViewById(R.id.ll_wifi);
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ToggleButton tbPswFlag = (ToggleButton) findViewById(R.id.tbPswFlag);
		cb_config = (CheckBox) findViewById(R.id.cb_config);
		iv_ring = (ImageView) findViewById(R.id.iv_ring);
		animationSet = AnimationControl.stratAnimation_configWifi();
		wifiList = (ListView) findViewById(R.id.wifi_setting_wifi_list);

		ll_wifi.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tbPswFlag.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					etInputPsw.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					etInputPsw.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Changing the input type moves the cursor, so it is put back at the end of the
				// text.
				etInputPsw.setSelection(etInputPsw.getText().toString()
						.length());
			}
		});
		cb_config.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// isPressed filters out the programmatic setChecked(false) calls in the handler
				// and in doConfig, so only a real tap starts a configuration.
				if (buttonView.isPressed()) {
					if (isChecked) {
						doConfig();
					}
				}
			}
		});

	}

	private void initCamera() {
		ll_wifi.setEnabled(false);
		cb_config.setEnabled(false);
		// The listener is registered before connect so that no session-state callback is missed.
		mCamera.registerIOSessionListener(this);
		mCamera.connect();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivBack) {
			finish();
		} else if (id == R.id.ll_wifi) {
			// Clears old results before a new scan. The extended reply appends rather than
			// replaces, so skipping this clear would duplicate entries.
			if (wifi_list != null && wifi_list.size() > 0)
				wifi_list.clear();
			if (wifi_list_ext != null && wifi_list_ext.size() > 0)
				wifi_list_ext.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			// Uses the extended scan command when the camera reports support for it, and the older
			// one otherwise. The replies are parsed in receiveIOCtrlData.
			if (mCamera.getCommandFunction(16764))
				mCamera.sendIOCtrl(16764, new byte[0]);
			else
				mCamera.sendIOCtrl(16645, new byte[0]);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver and camera session registered in onCreate and initCamera. Removing
		// handler messages drops any pending 10-second success message, which would otherwise
		// start AddUIDCameraActivity after this screen is gone.
		unregisterReceiver(broadcast);
		mCamera.unregisterIOSessionListener(this);
		mCamera.disconnect();
		handler.removeCallbacksAndMessages(null);
		iv_ring.clearAnimation();
		send = false;
	}

	/**
	 * 绑定wifi列表视图
	 */
	private void setListView() {
		if (wifiList.getVisibility() == View.GONE)
			wifiList.setVisibility(View.VISIBLE);
		// The adapter type is fixed by isSupportWiFiExt the first time a list arrives. Later calls
		// only refresh the existing adapter.
		if (isSupportWiFiExt) {
			if (adapter == null) {
				adapter = new WiFiListExtAdapter(this);
				wifiList.setAdapter(adapter);
				wifiList.setOnItemClickListener(this);
			} else {
				adapter.notifyDataSetChanged();
			}

		} else {
			if (adapter == null) {
				adapter = new WiFiListAdapter(this);
				wifiList.setAdapter(adapter);
				wifiList.setOnItemClickListener(this);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 点击wifi列表，显示SSID
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The position is checked against the list size because the list may have been cleared by
		// a new scan since it was drawn. The stored mode and encryption type are reused by
		// doConfig and doConnectWifi.
		if (isSupportWiFiExt) {
			if (wifi_list_ext != null && wifi_list_ext.size() > position) {
				SWifiAp_Ext sWifiAp = wifi_list_ext.get(position);
				// Decodes with the platform default charset, while the adapters decode the same
				// bytes as UTF-8.
				wifiSsid = new String(sWifiAp.strSSID);
				wifiSelectMode = sWifiAp.Mode;
				wifiSelectEncType = sWifiAp.EncType;
				tvSsid.setText(wifiSsid);
			}
		} else {
			if (wifi_list != null && wifi_list.size() > position) {
				SWifiAp sWifiAp = wifi_list.get(position);
				wifiSsid = new String(sWifiAp.strSSID);
				wifiSelectMode = sWifiAp.Mode;
				wifiSelectEncType = sWifiAp.EncType;
				tvSsid.setText(wifiSsid);
			}
		}
		wifiList.setVisibility(View.GONE);

	}

	/**
	 * wifi重置
	 */
	private void doConfig() {
		String ssid = tvSsid.getText().toString().trim();
		String password = etInputPsw.getText().toString().trim();
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(
					etInputPsw.getWindowToken(), 0);
		}
		// Each check below that fails shows a toast, unticks the button and returns before
		// anything is sent to the camera.
		if (!WifiUtils.isVelreviaApModel(this)) {// 检查wifi名称
			ToastUtils.showShort(this, getString(R.string.wifi_first));
			cb_config.setChecked(false);
			return;
		}
		if (StringUtils.isEmpty(ssid)) {
			ToastUtils.showShort(this,
					getString(R.string.config_ap_connect_tip3));
			cb_config.setChecked(false);
			return;
		}
		// 是否连接设备
		if (!wifiUtils.addNetwork(ssid, password, wifiSelectEncType)) {
			ToastUtils.showShort(this, getString(R.string.config_wifi_pwd_error));
			cb_config.setChecked(false);
			return;
		}

		// The newer command needs both camera support and full-character support, and allows a
		// 32-byte SSID and a 63-byte password. Otherwise both are limited to 31 bytes. For
		// example, an SSID of 11 three-byte characters is 33 bytes and is rejected.
		if (mCamera.getCommandFunction(16763)
				&& isSupportFullChar) {
			if (HiTools.isMaxLength(ssid, 32)) {
				HiToast.showToast(this, getString(R.string.toast_ssid_tolong));
				cb_config.setChecked(false);
				return;
			}
			if (HiTools.isMaxLength(password, 63)) {
				HiToast.showToast(this, getString(R.string.tips_input_tolong));
				cb_config.setChecked(false);
				return;
			}
			byte[] param = HI_P2P_S_WIFI_PARAM_NEWPWD255_EXT1.parseContent(0,
					0, wifiSelectMode, wifiSelectEncType, ssid.getBytes(),
					password.getBytes());
			mCamera.sendIOCtrl(16763, param);

		} else {
			// Lengths are counted as bytes in the default charset, not as characters.
			if (ssid.getBytes().length > 31) {
				HiToast.showToast(this, getString(R.string.toast_ssid_tolong));
				cb_config.setChecked(false);
				return;
			}
			if (password.getBytes().length > 31) {
				HiToast.showToast(this, getString(R.string.tips_input_tolong));
				cb_config.setChecked(false);
				return;
			}
			mCamera.sendIOCtrl(
					16644,
					VelreViaDefines.HI_P2P_S_WIFI_PARAM.parseContent(0,
							0, wifiSelectMode, wifiSelectEncType, ssid.getBytes(),
							password.getBytes()));
		}
		send = true;

		// Locks the inputs until CONFIG_SUCCESS or CONFIG_FAILED unlocks them.
		ll_wifi.setClickable(false);
		etInputPsw.setClickable(false);
		cb_config.setClickable(false);
		cb_config.setText(getString(R.string.airlink_btn_starting));
		iv_ring.setVisibility(View.VISIBLE);
		iv_ring.startAnimation(animationSet);
		// 启动超时器
		handler.sendEmptyMessageDelayed(handler_key.CONFIG_SUCCESS.ordinal(),
				10 * 1000);

	}

	@Override
	public void receiveSessionState(HiCamera camera, int resultCode) {
		mCamera = (MyCamera) camera;
		switch (resultCode) {
		case 0: {
			Log.e("connection_state", "CONNECTION_STATE_DISCONNECTED--0");
			break;
		}
		case 1: {
			Log.e("connection_state", "CONNECTION_STATE_CONNECTING--1");
			break;
		}
		case 4: {
			Log.e("connection_state", "CONNECTION_STATE_LOGIN--4");
			// Login is the only state that reads capabilities. INIT_COMPLETE then applies them on
			// the UI thread.
			isSupportWiFiExt = mCamera.getCommandFunction(16762);
			isSupportFullChar = mCamera.getCommandFunction(16765);
			handler.sendEmptyMessage(handler_key.INIT_COMPLETE.ordinal());
			break;
		}
		case 3: {
			Log.e("connection_state", "wrong_password--UID--:"
					+ mCamera.getUid());
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void receiveIOCtrlData(final HiCamera camera, final int sessionChannel,
			final byte[] avIOCtrlMsgType, final int resultCode) {
		// Replies come on the camera's thread; the scan lists the adapter reads change on the UI
		// thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					receiveIOCtrlData(camera, sessionChannel, avIOCtrlMsgType, resultCode);
				}
			});
			return;
		}
		// Ignores replies from any camera object other than the current one.
		if (camera != mCamera)
			return;
		if (resultCode == 0) {
			switch (sessionChannel) {
			case 16764: {
				HI_P2P_S_WIFI_LIST_EXT wifi_list_ext1 = new HI_P2P_S_WIFI_LIST_EXT(
						avIOCtrlMsgType);
				int wifiNum_ext = wifi_list_ext1.u32Num;
				int flag_ext = wifi_list_ext1.flag;
				// i counts down, so the entries are taken in order from offset 8 in 68-byte steps.
				// For example, with a count of 3 the offsets are 8, 76 and 144. In a 200-byte
				// buffer the third entry fails the bounds check (144 + 68 = 212) and the loop
				// stops after two entries.
				for (int i = wifiNum_ext; i > 0; i--) {
					int offset = (wifiNum_ext - i) * 68 + 8;
					if (offset + 68 > avIOCtrlMsgType.length)
						break;
					SWifiAp_Ext sWifiAp = new SWifiAp_Ext(avIOCtrlMsgType,
							offset);
					wifi_list_ext.add(sWifiAp);
				}
				// flag 为 1 时列表已全部收到
				if (flag_ext == 1) {
					if (wifi_list_ext.size() > 0) {
						handler.sendEmptyMessage(handler_key.INIT_LISTVIEW
								.ordinal());
					} else {
						Message.obtain(handler, handler_key.TOAST.ordinal(),
								getString(R.string.no_wifi)).sendToTarget();
					}
				}
				break;
			}
			case 16645: {
				// The reply starts with a little-endian entry count. Each entry then begins at 4 +
				// i * pagesize and holds a 32-byte SSID followed by single bytes for mode,
				// encryption type, signal and status.
				int wifiNum = Packet.byteArrayToInt_Little(avIOCtrlMsgType, 0);
				int pagesize = SWifiAp.getTotalSize();
				// Unlike the extended format, each reply replaces the whole list.
				wifi_list.clear();
				// 这里判断不精确
				if (wifiNum > 0 && avIOCtrlMsgType.length >= 4 + 36) {
					String name = "";
					for (int i = 0; i < wifiNum; i++) {
						byte[] ssid = new byte[32];
						int startPos = i * pagesize + 4;
						if (startPos + 36 > avIOCtrlMsgType.length)
							break;
						System.arraycopy(avIOCtrlMsgType, startPos, ssid, 0, ssid.length);
						byte mode = avIOCtrlMsgType[startPos + 32];
						byte encType = avIOCtrlMsgType[startPos + 33];
						byte signal = avIOCtrlMsgType[startPos + 34];
						byte status = avIOCtrlMsgType[startPos + 35];
						try {
							name = new String(ssid, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// trim also strips the trailing zero bytes of the fixed 32-byte SSID
						// field, since they count as whitespace to String.trim.
						if (name.trim().getBytes().length <= 32)
							wifi_list.add(new SWifiAp(name.trim().getBytes(), mode, encType,
									signal, status));
					}
				}
				if (wifi_list.size() > 0) {
					handler.sendEmptyMessage(handler_key.INIT_LISTVIEW
							.ordinal());
				} else {
					Message.obtain(handler, handler_key.TOAST.ordinal(),
							getString(R.string.no_wifi)).sendToTarget();
				}
				break;
			}
			case 16644:
				handler.sendEmptyMessage(handler_key.CONFIG_SUCCESS.ordinal());
				break;
			case 16763:
				handler.sendEmptyMessage(handler_key.CONFIG_SUCCESS.ordinal());
				break;
			}
		} else {
			// Only the two credential commands report failure. A scan reply with a non-zero result
			// is ignored, so the list simply stays empty.
			if (sessionChannel == 16644
					|| sessionChannel == 16763) {
				handler.sendEmptyMessage(handler_key.CONFIG_FAILED.ordinal());
			}
		}
	}

	/**
	 * Both adapters read the outer activity's lists and labels directly, so notifyDataSetChanged
	 * must follow any change to those lists.
	 */
	public class WiFiListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		WiFiListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return wifi_list.size();
		}

		@Override
		public Object getItem(int position) {
			return wifi_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SWifiAp wifiAp = wifi_list.get(position);
			// A null entry yields a null row view.
			if (wifiAp == null)
				return null;

			ViewHolder holder;
			// Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_setting_wifi,
						null);
				holder = new ViewHolder();
				holder.txt_ssid = (TextView) convertView
						.findViewById(R.id.wifi_setting_item_ssid);
				holder.txt_safety = (TextView) convertView
						.findViewById(R.id.wifi_setting_item_safety);
				holder.txt_intensity = (ImageView) convertView
						.findViewById(R.id.wifi_setting_item_signal_intensity);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				try {
					holder.txt_ssid.setText(new String(wifiAp.strSSID, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				holder.txt_safety
						.setText(videoApenc[wifiAp.EncType]);
				holder.txt_intensity
						.setImageResource(R.drawable.wifi_signal);
				// Maps signal to three image levels: up to 30 is 1, 31 to 60 is 2, and above 60 is
				// 3. For example, a signal of 45 gives level 2.
				holder.txt_intensity
						.setImageLevel(wifiAp.Signal <= 30 ? 1
								: (wifiAp.Signal <= 60 ? 2 : 3));
			}

			return convertView;
		}

		public final class ViewHolder {
			TextView txt_ssid;
			TextView txt_safety;
			ImageView txt_intensity;
		}
	}

	/**
	 * Same row binding as WiFiListAdapter, but it reads wifi_list_ext, which is filled by the
	 * extended scan reply.
	 */
	public class WiFiListExtAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		WiFiListExtAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return wifi_list_ext.size();
		}

		@Override
		public Object getItem(int position) {
			return wifi_list_ext.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SWifiAp_Ext wifiAp = wifi_list_ext.get(position);
			if (wifiAp == null)
				return null;

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_setting_wifi,
						null);
				holder = new ViewHolder();
				holder.txt_ssid = (TextView) convertView
						.findViewById(R.id.wifi_setting_item_ssid);
				holder.txt_safety = (TextView) convertView
						.findViewById(R.id.wifi_setting_item_safety);
				holder.txt_intensity = (ImageView) convertView
						.findViewById(R.id.wifi_setting_item_signal_intensity);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				try {
					holder.txt_ssid.setText(new String(wifiAp.strSSID, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				holder.txt_safety
						.setText(videoApenc[wifiAp.EncType]);
				holder.txt_intensity
						.setImageResource(R.drawable.wifi_signal);
				holder.txt_intensity
						.setImageLevel(wifiAp.Signal <= 30 ? 1
								: (wifiAp.Signal <= 60 ? 2 : 3));
			}

			return convertView;
		}

		public final class ViewHolder {
			TextView txt_ssid;
			TextView txt_safety;
			ImageView txt_intensity;
		}
	}

	/**
	 * The constants are sent through the handler as ordinals, so their order is part of the
	 * message contract.
	 */
	private enum handler_key {
		CONFIG_SUCCESS, CONFIG_FAILED, INIT_COMPLETE, INIT_LISTVIEW, TOAST
	}

	/**
	 * While the phone is still on the camera's access point, nothing is done. Once it has left and
	 * has no network or no Wi-Fi connection, it rejoins the network the user picked, if any.
	 */
	public class ConnecteChangeBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiUtils.isVelreviaApModel(WifiApSettingActivity.this)) {
				return;
			} else {
				if (!NetworkUtils.isNetworkConnected(WifiApSettingActivity.this)
						|| !NetworkUtils.isWifiConnected(context)) {
					if (wifiSsid != null)
						doConnectWifi();
				}
			}

		}
	}

	/**
	 * 未连接wifi进行连接
	 */
	private boolean doConnectWifi() {
		// Removes any saved configuration for the SSID before connecting, so the connection uses
		// the current password and encryption type. Encryption type 1 is connected with an empty
		// password. The result of connectNetwork is returned, and the receiver ignores it.
		WifiConfiguration configuration = wifiUtils.isExists(wifiSsid);
		if (configuration != null)
			wifiUtils.removeWifi(configuration.networkId);
		if (wifiSelectEncType == 1) {
			return wifiUtils.connectNetwork(wifiSsid, "", wifiSelectEncType);
		} else {
			String wifiPsw = etInputPsw.getText().toString().trim();
			if (wifiUtils.connectNetwork(wifiSsid, wifiPsw, wifiSelectEncType))
				return true;
		}
		return false;
	}

}
