/*
 * Shows one device's alarm state, battery level and name, and lets the user clear an active alarm.
 * Opening the screen posts a burst of status requests to the handler. Each successful device-info
 * callback posts UPDATE_UI, which redraws from getCurrentDevice() and cancels the remaining polls
 * and the timeout. A failed callback ends the wait with a timeout toast, but only once no poll is
 * left. Clearing an alarm disables the clear button, sends a custom command through the shared SDK
 * instance and waits up to ten seconds for the matching response in didSuperCustom. The handler,
 * the progress dialog and appDevice are shared by all of these paths.
 */
package com.selbenix.cloud.module.wsd05;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.cloud.config.NetFunc;
import com.selbenix.cloud.net.ResponseEntity;
import com.selbenix.cloud.push.WSD05SoundPoolUtlis;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.SettingManager;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.CrashApplication;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WSD05_MainActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_state, iv_battery, iv_settings;
	private ImageView iv_alarm, iv_normal, iv_fault, iv_arm_clear;
	private TextView tv_remark,tv_alarm;

	private Dialog pwdDialog;
	private double diff;
	private boolean isArm;
	private boolean isFirst;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case UPDATE_UI:
				// After a load completes, the progress dialog becomes cancelable; onCreate starts
				// it as non-cancelable so the opening load cannot be dismissed.
				pDialog.setCanceledOnTouchOutside(true);
				pDialog.setCancelable(true);
				DialogUtils.dismissDialog(pDialog);

				// Cancelling the queued polls and the timeout here means the first good response
				// ends the 0, 3, 6 and 9 second sequence started by initData.
				handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
				handler.removeMessages(Handler_key.GET_STATUE.ordinal());

				try {
					// The device is re-read from getCurrentDevice() rather than taken from the
					// callback; with no device the settings icon stays hidden and nothing else is
					// redrawn.
					appDevice = getCurrentDevice();
					if (appDevice == null) {
						iv_settings.setVisibility(View.GONE);
						return;
					}
					else {
						iv_settings.setVisibility(View.VISIBLE);
					}
					tv_remark.setText(appDevice.getName());
					checkPwd(appDevice.getWd3_pwd());

					// The title is first set to the name and then replaced by the device type when
					// the name is empty.
					String remark = appDevice.getName();
					if (StringUtils.isEmpty(remark)) {
						tv_remark.setText(appDevice.getDeviceType());
					} else {
						tv_remark.setText(remark);
					}

					// 电池信号
					int batter = appDevice.getWd3_battery();
					iv_battery.setImageResource(R.drawable.wd3_battery_signal);
					// Battery percent maps to image levels 5 (lowest) through 1: for example 20
					// gives 5, 21 gives 4, 50 gives 3 and anything above 80 gives 1, while values
					// at or below 0 also give 5.
					if (batter <= 20) {
						iv_battery.setImageLevel(5);
					} else if (batter <= 40) {
						iv_battery.setImageLevel(4);
					} else if (batter <= 60) {
						iv_battery.setImageLevel(3);
					} else if (batter <= 80) {
						iv_battery.setImageLevel(2);
					} else {
						iv_battery.setImageLevel(1);
					}

					String wsd05_armstate = appDevice.getWsd05_armstate();
					// An empty arm state is drawn as normal, "arming" as alarm and "fault" as
					// fault; any other value leaves the previous images in place.
					if (StringUtils.isEmpty(wsd05_armstate)) {
						//正常
						iv_state.setImageResource(R.drawable.state_normal);
						iv_arm_clear.setVisibility(View.GONE);
						iv_alarm.setImageResource(R.drawable.state_alarm_unchecked);
						iv_normal.setImageResource(R.drawable.state_normal_checked);
						iv_fault.setImageResource(R.drawable.state_fault_unchecked);
					} else if ("arming".equals(wsd05_armstate)) {
						//警报中
						iv_state.setImageResource(R.drawable.state_alarm);
						iv_alarm.setImageResource(R.drawable.state_alarm_checked);
						iv_normal.setImageResource(R.drawable.state_normal_unchecked);
						iv_fault.setImageResource(R.drawable.state_fault_unchecked);
						// The clear button appears only while alarming and only when the sound
						// flag is 1.
						if(1 == appDevice.getWsd05_armsound()){
							iv_arm_clear.setVisibility(View.VISIBLE);
						}
						else{
							iv_arm_clear.setVisibility(View.GONE);
						}
					} else if ("fault".equals(wsd05_armstate)) {
						//故障
						iv_state.setImageResource(R.drawable.state_fault);
						iv_arm_clear.setVisibility(View.GONE);
						iv_alarm.setImageResource(R.drawable.state_alarm_unchecked);
						iv_normal.setImageResource(R.drawable.state_normal_unchecked);
						iv_fault.setImageResource(R.drawable.state_fault_checked);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case GET_STATUE:
				// Each poll reopens the progress dialog and asks for fresh device info; the answer
				// arrives in didGetDoorSensorInfo.
				if (appDevice != null) {
					DialogUtils.showDialog(WSD05_MainActivity.this, pDialog);
					getDoorSensorInfo(appDevice);
				}
				break;

			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(WSD05_MainActivity.this,
						R.string.kr_loading_data_timeout);
				break;

			case UPDATE_NAME:
				tv_remark.setText(appDevice.getName());

				break;
			case ARM_CLEAR:
				DialogUtils.showDialog(WSD05_MainActivity.this, pDialog);
				// All pending polls and timeouts are dropped first, so a status timeout cannot
				// close the dialog or show a toast while the clear is in flight; only the 10
				// second clear timeout is then armed.
				handler.removeCallbacksAndMessages(null);
				clearArm();
				handler.sendEmptyMessageDelayed(Handler_key.ARM_CLEAR_TIMEOUT.ordinal(),10*1000);
				break;
			case ARM_CLEAR_SUCCESS:
				// On success the button is re-enabled, the alarm sound is paused and a new polling
				// sequence starts; the progress dialog stays open until that sequence's UPDATE_UI
				// or timeout closes it.
				iv_arm_clear.setClickable(true);
				handler.removeMessages(Handler_key.ARM_CLEAR_TIMEOUT.ordinal());
				WSD05SoundPoolUtlis.getInstance().pausePlay();
				initData();
				break;
			case ARM_CLEAR_TIMEOUT:
				iv_arm_clear.setClickable(true);
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(WSD05_MainActivity.this,R.string.kr_loading_data_timeout);
				break;
				
			default:
				break;
			}
		}
	};

	private enum Handler_key {
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT, UPDATE_NAME,ARM_CLEAR,ARM_CLEAR_SUCCESS,ARM_CLEAR_TIMEOUT,
	}

	


	/**
	 * Prompts for the device password only when the stored password is neither "1234" nor the
	 * value saved for this device id; an empty stored password skips the check. The isShowing
	 * guard keeps repeated UI updates from stacking prompts, and a confirmed entry is saved under
	 * the device's unique id.
	 */
	protected void checkPwd(String pwd) {
		if (StringUtils.isEmpty(pwd)) {
			return;
		}
		final String mac = appDevice.getUniqueDeviceId();
		String s = settingManager.getDevicePwdHead(mac);
		LogUtils.i("WD3", "checkPwd");
		if (!pwd.equals("1234") && !pwd.equals(s)) {
			if(pwdDialog ==null || !pwdDialog.isShowing()){
				pwdDialog = DialogUtils.getCheckPwdDialog(this,
						getString(R.string.kr_w10c_device_pwd),
						getString(R.string.kr_w10c_input_device_pwd), pwd,
						new DialogUtils.Did() {
							
							@Override
							public void didConfirm(String pwd) {
								settingManager.setDevicePwd(mac, pwd);
							}

							@Override
							public void didError(String error) {
								ToastUtils.showShort(getApplicationContext(), R.string.kr_login_failed_pwd_error);
							}
						},4);
				DialogUtils.showDialog(this, pwdDialog);
			}
		}
	}

	/**
	 * Sends CLEAR_ARMING with the manager id, the device's database id and iscleararming set to 1;
	 * the reply is handled in didSuperCustom. Without an SDK instance only the button is
	 * re-enabled, and the clear timeout already armed later closes the dialog.
	 */
	private void clearArm() {
		if (CrashApplication.sSelbenixWifiSDK != null) {
			SettingManager manager = SettingManager.getInstance(this);
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("managerid", manager.getManagerId());
			requestMap.put("id", appDevice.getDatebaseId());
			requestMap.put("iscleararming", 1);
			CrashApplication.sSelbenixWifiSDK.sendCustomCMD(
					NetFunc.CLEAR_ARMING.getRequestFunc(), requestMap);
		}
		else{
			iv_arm_clear.setClickable(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_wsd05);
		// isFirst keeps the first onResume from posting UPDATE_UI, since initData below already
		// drives the first redraw.
		isFirst = true;
		appDevice = getCurrentDevice();
		if (appDevice == null) {
			finish();
			return;
		}
		// Offset in hours east of UTC: getTimezoneOffset returns minutes west, so UTC+8 gives -480
		// and diff 8.0, and UTC-5:30 gives 330 and diff -5.5.
		diff = -(new Date().getTimezoneOffset()) / 60.0;
		initViews();
		// The dialog must exist before initData, because the first GET_STATUE message shows it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.kr_loading_data));
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setCancelable(false);
		
		initData();
	}

	private void initData() {
		if (appDevice != null) {
			// One immediate poll and two retries at 3 and 6 seconds, with a timeout at 9 seconds
			// unless an UPDATE_UI cancels them first.
			handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(),
					3000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(),
					6000);
			handler.sendEmptyMessageDelayed(
					Handler_key.GET_STATUE_TIMEOUT.ordinal(), 9000);
		}
	}

	

	

	private void initViews() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);


		iv_battery = (ImageView) findViewById(R.id.iv_battery);


		iv_settings = (ImageView) findViewById(R.id.iv_settings);
		iv_settings.setVisibility(View.GONE);
		iv_settings.setOnClickListener(this);


		iv_state = (ImageView) findViewById(R.id.iv_state);
		iv_alarm = (ImageView) findViewById(R.id.iv_alarm);
		iv_normal = (ImageView) findViewById(R.id.iv_normal);
		iv_fault = (ImageView) findViewById(R.id.iv_fault);
		iv_arm_clear = (ImageView) findViewById(R.id.iv_arm_clear);

		tv_remark = (TextView) findViewById(R.id.tvTitle_name);

		tv_alarm = (TextView) findViewById(R.id.tv_alarm);
		
		iv_arm_clear.setOnClickListener(this);

		// KR-NGD33 devices get the gas alarm label; every other type gets the generic one.
		if("KR-NGD33".equals(appDevice.getDeviceType())){
			tv_alarm.setText(R.string.alarm_state_gas);
		}
		else{
			tv_alarm.setText(R.string.alarm_state);
		}
	}

	private void setTimezone() {
		// The new timezone is sent on a clone, so appDevice itself keeps its old value.
		APPDeviceInfoEntity device = (APPDeviceInfoEntity) appDevice.clone();
		device.setWd3_timezone(diff);
		setDoorSensorInfo(device);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes, for example on returning from the settings screen, redraw from the cached
		// device without polling.
		if(!isFirst){
			handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isFirst = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_settings:
			startActivity(new Intent(WSD05_MainActivity.this,
					WSD05_SettingsActivity.class));
			break;
		case R.id.iv_arm_clear:
			if (appDevice != null) {
				// Clicks stay disabled until success, the clear timeout or a missing SDK
				// re-enables them, which blocks duplicate clear commands.
				iv_arm_clear.setClickable(false);
				handler.sendEmptyMessage(Handler_key.ARM_CLEAR.ordinal());
			}
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping queued messages stops delayed polls and timeouts from touching views after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		DialogUtils.dismissDialog(pDialog, pwdDialog);
	}

	@Override
	public void didGetDoorSensorInfo(int errorCode, String errorMsg,
			JSONObject object, APPDeviceInfoEntity newDeoice) {
		// A nonzero error code on the last poll reuses the timeout message, closing the dialog
		// with a timeout toast.
		if (errorCode == 0) {
			appDevice = newDeoice;
			handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
		} else if (!handler.hasMessages(Handler_key.GET_STATUE.ordinal())) {
			handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
			handler.sendEmptyMessage(Handler_key.GET_STATUE_TIMEOUT.ordinal());
		}
	}

	

	@Override
	public void didSetDeviceName(int errorCode, String errorMsg,
			String jsonValue, String name, String deviceid) {
		if (errorCode == 0) {
			handler.sendEmptyMessage(Handler_key.UPDATE_NAME.ordinal());
		} else {
			// A failed rename reuses the timeout message, so the user sees the loading-timeout
			// toast.
			handler.sendEmptyMessage(Handler_key.GET_STATUE_TIMEOUT.ordinal());
		}
	}

	private boolean isCurrentDevice(String id) {
		// A null id never matches; otherwise the id must equal the unique id of this screen's
		// device.
		if (id == null) {
			return false;
		}
		if (id.equals(appDevice.getUniqueDeviceId())) {
			return true;
		}
		return false;
	}
	

	@Override
	public void didEventResponse(ReportInfoEntity info) {
		LogUtils.i("WD3 事件上报", "服务器推送事件更新数据");
		if (isCurrentDevice(info.getUniqueDeviceId())) {
			// A push for this device only redraws from getCurrentDevice(); it does not start a
			// poll.
			handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
		}
	}
	
	
	@Override
	public void didSuperCustom(ResponseEntity r) {
		super.didSuperCustom(r);
		String func = r.getFunc();
		// Only an accepted CLEAR_ARMING response counts as success. Other custom responses are left
		// to the base class.
		if (NetFunc.CLEAR_ARMING.getResponseFunc().equals(func)) {
			try {
				// A refused clear ends the wait as the timeout does.
				boolean cleared = r.getCode() == 0;
				handler.removeMessages(Handler_key.ARM_CLEAR_TIMEOUT.ordinal());
				handler.sendEmptyMessage((cleared ? Handler_key.ARM_CLEAR_SUCCESS
						: Handler_key.ARM_CLEAR_TIMEOUT).ordinal());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent may point at a different device, so the device is reloaded and polling
		// restarts; with no device the screen closes.
		appDevice = getCurrentDevice();
		if (appDevice == null) {
			finish();
			return;
		}
		initData();
	}

}
