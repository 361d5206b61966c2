/*
 * Settings hub for one device: it shows the heartbeat interval, lets the user pick a new one, and
 * opens the alarm, number, call log and balance screens. Each resume, each successful device-info
 * callback and each push for this device posts UPDATE_UI, which re-reads the device and maps its
 * heartbeat hours onto the three picker labels. Picking a value sends a changed clone of the
 * device through setDoorSensorInfo. The models array and tv_heartbeat_time are filled in initViews
 * and must exist before the handler's first UPDATE_UI runs.
 */
package com.selbenix.cloud.module.wsd05;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.SystenUtils;
import com.selbenix.sdk.util.ui.ToastUtils;

import org.json.JSONObject;

public class WSD05_SettingsActivity extends BaseActivity implements
		View.OnClickListener {

	private Dialog dialog;
	private Dialog pwdDialog;

	/**
	 * Picker index of the current heartbeat: 0 fast, 1 normal, 2 power saving, matching the order
	 * of models.
	 */
	private int model;

	private TextView tv_heartbeat_time;

	private String[] models;


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// As on the main screen, what must be a Handler_key ordinal or the lookup throws.
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case UPDATE_UI:
				handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
				handler.removeMessages(Handler_key.GET_STATUE.ordinal());
				try {
					appDevice = getCurrentDevice();
					if (appDevice == null) {
						return;
					}
					int t = appDevice.getWd3_heartBeatTime();
					// Heartbeat hours map to an index: 1 gives 0, 24 gives 2, and any other value,
					// such as 12 or 6, gives 1.
					model = t == 1 ? 0 : (t==24?2:1);
					
					tv_heartbeat_time.setText(models[model]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case GET_STATUE:
				if (appDevice != null) {
					getDoorSensorInfo(appDevice);
				}
				break;

			case GET_STATUE_TIMEOUT:
				ToastUtils.showShort(WSD05_SettingsActivity.this,
						R.string.kr_loading_data_failed);

				break;

			default:
				break;
			}
		}
	};

	private enum Handler_key {
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayouId());
		// The ll_cn section stays visible only when the phone language is reported as "china" and
		// the server time zone code is 1.
		if (!SystenUtils.getPhoneLanguage().equals("china")
				|| NetworkUtils.getCurrentTimeZoneServer() != 1) {
			findViewById(R.id.ll_cn).setVisibility(View.GONE);
		}
		appDevice = getCurrentDevice();
		if (appDevice == null) {
			finish();
			return;
		}
		initViews();
		getDoorSensorTradeLogs(appDevice, 1);
	}

	protected void initViews() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		TextView tv_alarm_set = (TextView) findViewById(R.id.tv_alarm_set);
		RelativeLayout rl_heartbeat_time = (RelativeLayout) findViewById(R.id.rl_heartbeat_time);
		TextView tv_ring_number = (TextView) findViewById(R.id.tv_alarm_number);
		TextView tv_log_info = (TextView) findViewById(R.id.tv_log_info);
		TextView tv_balance_info = (TextView) findViewById(R.id.tv_balance_info);
		tv_heartbeat_time = (TextView) findViewById(R.id.tv_heartbeat_time);

		iv_back.setOnClickListener(this);
		tv_alarm_set.setOnClickListener(this);
		rl_heartbeat_time.setOnClickListener(this);
		tv_ring_number.setOnClickListener(this);
		tv_log_info.setOnClickListener(this);
		tv_balance_info.setOnClickListener(this);

		models = new String[] { getString(R.string.kr_wd3_heart_beat_fast),
				getString(R.string.kr_wd3_heart_beat_normal),
				getString(R.string.kr_wd3_heart_beat_power_saving) };
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first; it returns early without a device, so models
		// is only read after initViews has filled it.
		handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_alarm_set:
			startActivity(new Intent(WSD05_SettingsActivity.this,
					WSD05_DeviceInfoActivity.class));
			break;

		case R.id.rl_heartbeat_time:
			// The picker opens on the current index, so model reflects the device only after an
			// UPDATE_UI has run.
			dialog = DialogUtils.getStringPickerDialog(this,
					getString(R.string.kr_wd3_heart_beat), models, model,
					new DialogUtils.Did() {

						@Override
						public void didConfirm(String content, int currentID) {
							APPDeviceInfoEntity device = (APPDeviceInfoEntity) appDevice
									.clone();
							// The reverse mapping writes 1 hour for index 0, 24 for index 2 and 12
							// otherwise, so a device at 6 hours shown as normal is saved as 12.
							// appDevice itself is not changed; the label updates on the next
							// UPDATE_UI.
							device.setWd3_heartBeatTime(currentID==0?1:(currentID==2?24:12));
							setDoorSensorInfo(device);
						}

						@Override
						public void didConfirm(String content) {
						}
					});
			dialog.show();
			break;

		case R.id.tv_alarm_number:
			startActivity(new Intent(WSD05_SettingsActivity.this,
					WSD05_AlarmNumbersActivity.class));
			break;

		case R.id.tv_log_info:
			startActivity(new Intent(WSD05_SettingsActivity.this,
					WSD05_CallLogActivity.class));
			break;
		case R.id.tv_balance_info:
			startActivity(new Intent(WSD05_SettingsActivity.this,
					WSD05_BalanceActivity.class));
			break;
		}
	}

	protected int getLayouId() {
		return R.layout.activity_settings_wsd05;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both dialogs are dismissed here so neither outlives the activity window.
		DialogUtils.dismissDialog(dialog, pwdDialog);
	}

	

	@Override
	public void didGetDoorSensorInfo(int errorCode, String errorMsg,
			JSONObject object, APPDeviceInfoEntity newDeoice) {
		// Any error shows the load-failed toast at once; this screen has no retry sequence.
		if (errorCode == 0) {
			appDevice = newDeoice;
			handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
		} else {
			handler.sendEmptyMessage(Handler_key.GET_STATUE_TIMEOUT.ordinal());
		}
	}

	protected void checkPwd(String pwd) {
		if (StringUtils.isEmpty(pwd)) {
			return;
		}
		final String did = appDevice.getUniqueDeviceId();
		// Uses the same password store as the main screen's check.
		// "1234" or a match on the first four saved characters skips the prompt.
		String s = settingManager.getDevicePwdHead(did);
		LogUtils.i("WD3", "checkPwd");
		if (!pwd.equals("1234") && !pwd.equals(s)) {
			// The isShowing guard keeps a second prompt from opening over the first.
			if (pwdDialog == null || !pwdDialog.isShowing()) {
				pwdDialog = DialogUtils.getCheckPwdDialog(this,
						getString(R.string.kr_w10c_device_pwd),
						getString(R.string.kr_w10c_input_device_pwd), pwd,
						new DialogUtils.Did() {

							@Override
							public void didConfirm(String pwd) {
								settingManager.setW10CDevicePwd(did, pwd);
							}
						},4);
				DialogUtils.showDialog(this, pwdDialog);
			}
		}
	}
	
	private boolean isCurrentDevice(String id) {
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
		// Pushes for other devices are ignored; a match only redraws from the cached device.
		if (isCurrentDevice(info.getUniqueDeviceId())) {
			handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
		}
	}

}
