/*
 * Shows a full-screen alarm popup for one device, identified by a "did" extra, over the lock
 * screen. It asks the SDK for the device's arm state and lets the user slide to clear the alarm.
 * All timing runs through one Handler keyed by Handler_key ordinals. initData queues state polls,
 * and the SDK listener turns GET_ARM_STATE replies into UPDATE_UI, which draws the normal, alarm
 * or fault view. A slide sends CLEAR_ARM, and a success reply clears stored state and
 * notifications before leaving. A report that the alarm was cleared elsewhere sets armIsClear,
 * which silences the listener, and shows a tip dialog.
 */
package com.selbenix.cloud.push;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.velrevia.R;
import com.selbenix.animator.AnimationControl;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.cloud.config.NetFunc;
import com.selbenix.cloud.module.wsd05.WSD05_MainActivity;
import com.selbenix.cloud.net.ResponseEntity;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.listener.DeviceResponseAdapterListener;
import com.selbenix.sdk.listener.DeviceResponseListener;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.SettingManager;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.selbenix.widget.SlideToUnlockView;
import com.elnodor.base.CrashApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class WSD05AliPushPopupActivity extends AndroidPopupActivity {
	final String TAG = "AliPushPopupActivity";

	private String mDid;
	private String mDevType;
	private TextView tv_title, tv_alarm_hint, tv_alarm_text;
	private ImageView iv_main, iv_ring, iv_back;
	private AnimationSet animationSet;
	private SlideToUnlockView stuv;

	private ProgressDialog pDialog;
	/**
	 * Both are filled from a successful GET_ARM_STATE reply before UPDATE_UI is posted, so the
	 * handler reads fresh values.
	 */
	private String mDevicePwd, armState;
	/**
	 * Starts as an empty string rather than null until a reply sets it; it is the key under which
	 * the device password is read and stored.
	 */
	private String mDeviceMac = "";
	private Dialog eventDialog, pwdDialog;
	/**
	 * Becomes true once a clear report for mDid arrives; while true, didSuperCustom drops every
	 * custom command reply. initData sets it back to false.
	 */
	private boolean armIsClear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the popup turn the screen on, stay on, and show over or dismiss the
		// keyguard, so the alarm is seen on a locked phone.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_alipush_dialog_wsd05);
		// Extras are read only when mDid is still unset, so a value already put in place, for
		// example by onSysNoticeOpened, is kept.
		if (mDid == null) {
			mDid = getIntent().getStringExtra("did");
			mDevType = getIntent().getStringExtra("devtype");
		}

		tv_title = (TextView) findViewById(com.selbenix.cloud.R.id.tv_title);
		iv_main = (ImageView) findViewById(R.id.iv_main);

		tv_alarm_hint = (TextView) findViewById(R.id.tv_alarm_hint);
		tv_alarm_text = (TextView) findViewById(R.id.tv_alarm_text);

		iv_ring = (ImageView) findViewById(R.id.iv_ring);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WSD05AliPushPopupActivity.this,
						MainActivity_GIZ.class));
				finish();
			}
		});
		stuv = (SlideToUnlockView) findViewById(R.id.stuv);
		// Slide progress is ignored; only a completed slide acts.
		stuv.setCallBack(new SlideToUnlockView.CallBack() {
			@Override
			public void onSlide(int progress) {

			}

			@Override
			public void onUnlocked() {
				// The clear request goes out at once, with a 10 s timeout. An accepted CLEAR_ARMING
				// response leads to clearState, which cancels both messages.
				handler.sendEmptyMessage(Handler_key.CLEAR_ARM.ordinal());
				handler.sendEmptyMessageDelayed(Handler_key.CLEAR_ARM_TIMEOUT.ordinal(), 10 * 1000);
			}
		});


		// Built once and reused each time resetArmState starts the ring animation.
		animationSet = AnimationControl.stratAnimation_configWifi();
		// Not cancellable while the first state load runs; UPDATE_UI makes it cancellable
		// afterwards.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.kr_loading_data));
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setCancelable(false);

		initData();
	}

	private void initData() {
		armIsClear = false;//重新清除布防的标志位
		// Drops a "cleared by" dialog left from an earlier alarm when onNewIntent reinitialises
		// the screen.
		DialogUtils.dismissDialog(eventDialog);

		DialogUtils.showDialog(this, pDialog);
		// State is requested at 0 s, 3 s and 6 s, with a timeout at 9 s. The first successful
		// reply leads to UPDATE_UI, which removes the remaining polls and the timeout.
		handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 3000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 3000 * 2);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 3000 * 3);
	}

	@Override
	public void onBackPressed() {
		// Back acts like the back icon: it opens the main activity and finishes.
		iv_back.performClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (iv_ring != null) {
			iv_ring.clearAnimation();
		}
		DialogUtils.dismissDialog(pDialog, eventDialog, pwdDialog);

		// Stops the alarm sound so it does not outlive the screen.
		WSD05SoundPoolUtlis.getInstance().pausePlay();
		// Removes every pending poll, timeout and clear message so none runs against a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent returns the new extras.
		setIntent(intent);
		String did = getIntent().getStringExtra("did");
		String devType = getIntent().getStringExtra("devtype");
		// A new intent without a did keeps the current device; initData then polls its state
		// again.
		if (!StringUtils.isEmpty(did)) {
			mDid = did;
			mDevType = devType;
		}
		initData();
	}

	/**
	 * 处理推送通知
	 * 
	 * @param title
	 *            标题
	 * @param summary
	 *            内容
	 * @param extraMap
	 *            额外参数
	 */
	@Override
	protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
		LogUtils.d(TAG, "Receive ThirdPush notification, title: " + title + ", content: " + summary
				+ ", extraMap: " + extraMap);
		// Overwrites both fields with the map's values, which are null when a key is absent.
		mDid = extraMap.get("did");
		mDevType = extraMap.get("devtype");
	}

	/**
	 * Constants travel as Message.what through ordinal() and are mapped back with values(), so
	 * every message sent to handler must carry one of these ordinals or the lookup throws.
	 */
	private enum Handler_key {
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT, CLEAR_ARM_SUCCESS, ARM_IS_CLEAR, CLEAR_ARM, CLEAR_ARM_TIMEOUT
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case ARM_IS_CLEAR:
				// clearState stops the alarm first. The dialog text in msg.obj is the operator's
				// name plus a "cancelled" string, and confirming opens the main page and finishes.
				clearState();
				eventDialog = DialogUtils
						.getTipsDialog(WSD05AliPushPopupActivity.this, null, msg.obj.toString(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = WSD05PushUtils
												.getOtherIntent(WSD05AliPushPopupActivity.this);
										startActivity(intent);
										finish();
									}
								});
				eventDialog.show();
				break;
			case GET_STATUE:
				// Without an SDK instance nothing is sent, and the queued GET_STATUE_TIMEOUT
				// eventually dismisses the progress dialog.
				if (CrashApplication.sSelbenixWifiSDK != null) {
					SettingManager settingManager = SettingManager
							.getInstance(WSD05AliPushPopupActivity.this);
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("managerid", settingManager.getManagerId());
					param.put("usercode", settingManager.getUsername());
					param.put("deviceid", mDid);
					CrashApplication.sSelbenixWifiSDK.sendCustomCMD(
							NetFunc.GET_ARM_STATE.getRequestFunc(), param);
				}
				break;
			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(WSD05AliPushPopupActivity.this,
						R.string.kr_loading_data_timeout);
				break;
			case UPDATE_UI:
				// Later uses of the same dialog, such as while clearing, can be cancelled by the
				// user.
				pDialog.setCanceledOnTouchOutside(true);
				pDialog.setCancelable(true);
				DialogUtils.dismissDialog(pDialog);
				handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
				handler.removeMessages(Handler_key.GET_STATUE.ordinal());

				// The password check runs before the view is drawn.
				checkPwd(mDevicePwd);

				try {
					// An empty state shows the normal view and "arming" shows the alarm view with
					// ring and sound. "fault" shows the fault view; any other value leaves the
					// views as they are.
					if (StringUtils.isEmpty(armState)) {
						if (iv_ring != null) {
							iv_ring.clearAnimation();
						}
						WSD05SoundPoolUtlis.getInstance().pausePlay();

						tv_title.setText(R.string.normal_state);
						iv_main.setImageResource(R.drawable.state_normal);
						iv_ring.setVisibility(View.GONE);
						tv_alarm_text.setVisibility(View.GONE);
						tv_alarm_hint.setVisibility(View.GONE);
						stuv.setVisibility(View.GONE);
					} else if ("arming".equals(armState)) {
						resetArmState();
					} else if ("fault".equals(armState)) {
						if (iv_ring != null) {
							iv_ring.clearAnimation();
						}
						WSD05SoundPoolUtlis.getInstance().pausePlay();

						tv_title.setText(R.string.fault_state);
						iv_main.setImageResource(R.drawable.state_fault);
						iv_ring.setVisibility(View.GONE);
						tv_alarm_text.setVisibility(View.GONE);
						tv_alarm_hint.setVisibility(View.GONE);
						stuv.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CLEAR_ARM_SUCCESS:
				DialogUtils.dismissDialog(pDialog);
				// Before leaving, clearState stops the alarm and cancels any pending clear or
				// timeout messages.
				clearState();

				// The main page is the default target. It is replaced by WSD05_MainActivity only
				// when the SDK accepts mDid as the current device.
				Intent intent = WSD05PushUtils.getOtherIntent(WSD05AliPushPopupActivity.this);
				if (CrashApplication.sSelbenixWifiSDK != null) {
					boolean currentDevice = CrashApplication.sSelbenixWifiSDK
							.setCurrentDevice(mDid);
					if (currentDevice) {
						intent = new Intent(WSD05AliPushPopupActivity.this,
								WSD05_MainActivity.class);
					}
				}
				startActivity(intent);
				finish();
				break;
			case CLEAR_ARM:
				if (CrashApplication.sSelbenixWifiSDK != null) {
					// The progress dialog is shown only when a request really goes out;
					// CLEAR_ARM_TIMEOUT or CLEAR_ARM_SUCCESS dismisses it.
					DialogUtils.showDialog(WSD05AliPushPopupActivity.this, pDialog);

					SettingManager settingManager = SettingManager
							.getInstance(WSD05AliPushPopupActivity.this);
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("managerid", settingManager.getManagerId());
					param.put("id", mDid);
					param.put("iscleararming", 1);
					CrashApplication.sSelbenixWifiSDK.sendCustomCMD(
							NetFunc.CLEAR_ARMING.getRequestFunc(), param);
				}
				break;
			case CLEAR_ARM_TIMEOUT:
				DialogUtils.dismissDialog(pDialog);
				// Puts the slider back so the user can try again.
				stuv.resetView();
				ToastUtils.showShort(WSD05AliPushPopupActivity.this,
						R.string.kr_loading_data_timeout);
				break;
			}

		}
	};

	/**
	 * An empty pwd does nothing. A pwd equal to "1234" or to the password stored for mDeviceMac
	 * dismisses any open password dialog. Any other pwd shows a dialog, unless one is already
	 * showing, and a confirmed entry is stored for mDeviceMac. Example: with "5678" reported and
	 * "5678" stored, no dialog appears.
	 */
	protected void checkPwd(String pwd) {
		if (StringUtils.isEmpty(pwd)) {
			return;
		}
		String oldPwd = SettingManager.getInstance(getApplicationContext())
				.getDevicePwdHead(mDeviceMac);
		LogUtils.i("WD3", "checkPwd");
		if (!pwd.equals("1234") && !pwd.equals(oldPwd)) {
			if (pwdDialog == null || !pwdDialog.isShowing()) {
				pwdDialog = DialogUtils.getCheckPwdDialog(this,
						getString(R.string.kr_w10c_device_pwd),
						getString(R.string.kr_w10c_input_device_pwd), pwd, new DialogUtils.Did() {

							@Override
							public void didError(String errorCode) {
								ToastUtils
										.showShort(getApplicationContext(),
												R.string.kr_login_failed_pwd_error);
							}

							@Override
							public void didConfirm(String newPwd) {
								SettingManager.getInstance(getApplicationContext()).setDevicePwd(
										mDeviceMac, newPwd);
							}
						}, 4);
				DialogUtils.showDialog(this, pwdDialog);
			}
		} else {
			DialogUtils.dismissDialog(pwdDialog);
		}
	}

	/**
	 * Empties the stored DID key so WSD05PushUtils.onScreenOpen will not reopen the popup. It
	 * stops ring, slider and sound, and cancels pending CLEAR_ARM and CLEAR_ARM_TIMEOUT messages.
	 * It then clears the push SDK's notifications and, on Android O and above, all of the app's
	 * notifications.
	 */
	private void clearState() {
		SettingManager.getInstance(getApplicationContext()).setCustomStringKeyValue(
				WSD05PushUtils.DID, "");
		if (iv_ring != null) {
			iv_ring.clearAnimation();
		}
		stuv.resetView();
		WSD05SoundPoolUtlis.getInstance().pausePlay();
		handler.removeMessages(Handler_key.CLEAR_ARM.ordinal());
		handler.removeMessages(Handler_key.CLEAR_ARM_TIMEOUT.ordinal());

		PushServiceFactory.getCloudPushService().clearNotifications();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		}
	}

	/**
	 * Draws the alarm view: title, image, ring, hint, text and slider become visible, then the
	 * ring animation and alarm sound start.
	 */
	private void resetArmState() {
		tv_title.setText(R.string.alarm_state);
		iv_main.setImageResource(R.drawable.state_alarm);
		iv_ring.setVisibility(View.VISIBLE);
		tv_alarm_text.setVisibility(View.VISIBLE);
		tv_alarm_hint.setVisibility(View.VISIBLE);
		stuv.setVisibility(View.VISIBLE);

		iv_ring.startAnimation(animationSet);
		WSD05SoundPoolUtlis.getInstance().play();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered on each resume so SDK replies reach this screen.
		if (CrashApplication.sSelbenixWifiSDK != null) {
			CrashApplication.sSelbenixWifiSDK.setDeviceListener(deviceResponseListener);
		}
	}

	/**
	 * Turns SDK replies and device reports into handler messages, setting the shared fields before
	 * posting UPDATE_UI.
	 */
	protected DeviceResponseListener deviceResponseListener = new DeviceResponseAdapterListener() {
		@Override
		public void didSuperCustom(ResponseEntity entity) {
			super.didSuperCustom(entity);
			if (armIsClear) {
				return;
			}
			String func = entity.getFunc();
			if (NetFunc.CLEAR_ARMING.getResponseFunc().equals(func)) {
				try {
					// A refused clear ends the wait as the timeout does, and the alarm stays.
					boolean cleared = entity.getCode() == 0;
					handler.removeMessages(Handler_key.CLEAR_ARM_TIMEOUT.ordinal());
					handler.sendEmptyMessage((cleared ? Handler_key.CLEAR_ARM_SUCCESS
							: Handler_key.CLEAR_ARM_TIMEOUT).ordinal());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (NetFunc.GET_ARM_STATE.getResponseFunc().equals(func)) {
				try {
					// A non-zero code or a JSON error posts GET_STATUE_TIMEOUT at once, which
					// dismisses the progress dialog and shows the timeout toast.
					if (entity.getCode() == 0) {
						mDevicePwd = entity.getData().getString("pwd");
						mDeviceMac = entity.getData().getString("mac");
						armState = entity.getData().getString("armstate");
						handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
					} else {
						handler.sendEmptyMessage(Handler_key.GET_STATUE_TIMEOUT.ordinal());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Handler_key.GET_STATUE_TIMEOUT.ordinal());
				}
			}
		}

		@Override
		public void didSuperEventResponse(ReportInfoEntity reportInfoEntity) {
			super.didSuperEventResponse(reportInfoEntity);
			// Only these three device types are handled; reports from others are ignored.
			boolean isIt = "KR-WSD05".equals(reportInfoEntity.getDeviceType())
					|| "KR-NSD05".equals(reportInfoEntity.getDeviceType())
					|| "KR-NGD33".equals(reportInfoEntity.getDeviceType());
			if (!isIt) {
				return;
			}
			String sno = reportInfoEntity.getSno();
			String flag = reportInfoEntity.getFlag();

			// A new alarm from any of these devices, not only mDid, starts the popup for that
			// device.
			if (WSD05PushUtils.isArmState(flag, sno)) {
				Intent intent = WSD05PushUtils.getClearArmIntent(getApplicationContext(),
						reportInfoEntity.getDatebaseId(), reportInfoEntity.getDeviceType());
				startActivity(intent);
			} else if (WSD05PushUtils.isArmClear(flag, sno)) {
				// A clear report acts only for the shown device. Pending messages are removed and
				// armIsClear is set before ARM_IS_CLEAR is posted, so late polls or replies cannot
				// redraw the alarm.
				if (mDid != null && mDid.equals(reportInfoEntity.getDatebaseId())) {
					handler.removeCallbacksAndMessages(null);
					armIsClear = true;
					Message msg = handler.obtainMessage(Handler_key.ARM_IS_CLEAR.ordinal());
					msg.obj = reportInfoEntity.getOperaterAccountName()
							+ getString(R.string.has_cancel_alarm);
					handler.sendMessage(msg);
				}
			}
		}
	};
}
