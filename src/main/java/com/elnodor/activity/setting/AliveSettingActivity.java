/*
 * Shows the settings menu for one camera, chosen by the "uid" extra from the shared camera list,
 * and opens a settings screen for each tapped row, passing that uid along. Rows for optional
 * features are hidden when getCommandFunction reports the needed codes as unsupported.
 * Session-state callbacks are turned into handler messages that enable or disable every child of
 * ll_parent. Message 256 redraws the balance and alarm address from appDevice; it is posted on
 * every resume and after a successful didGetDoorSensorInfo. The session listener is registered in
 * onResume and removed in onPause, so callbacks reach this screen only while it is in the
 * foreground.
 */
package com.elnodor.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevia.R;
import com.velrevia.activity.RF.RFActivity;
import com.velrevia.activity.RF.RFAlarmlog;
import com.velrevia.callback.ICameraIOSessionCallback;
import com.velrevia.control.HiCamera;
import com.selbenix.cloud.module.d3.WD3_AlarmNumbersActivity;
import com.selbenix.cloud.module.d3.WD3_BalanceActivity;
import com.selbenix.cloud.module.d3.WD3_CallLogActivity;
import com.selbenix.cloud.module.d3.WD3_ChargeActivity;
import com.selbenix.cloud.module.d3.WD3_TimingBuCheFangActivity;
import com.selbenix.cloud.module.n65.N65_PushSetActivity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.SystenUtils;
import com.elnodor.base.HiToast;
import com.elnodor.base.TitleView;
import com.elnodor.bean.HiDataValue;
import com.elnodor.bean.MyCamera;
import com.elnodor.main.HiActivity;
import com.elnodor.utils.BitmapUtils;

import java.util.Locale;

import org.json.JSONObject;

public class AliveSettingActivity extends HiActivity implements View.OnClickListener, ICameraIOSessionCallback {

	/**
	 * Set in onCreate to the first camera whose uid matches the extra; if none matches it stays
	 * null and the activity finishes before initView runs.
	 */
	private MyCamera mCamera; 
	/**
	 * Static handle to the live instance; onDestroy clears it only if it still points here, so an
	 * older instance being destroyed does not wipe out a newer one.
	 */
	public static Activity mActivity;
	private ImageView mIvRF;
	private LinearLayout ll_parent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alive_setting_activity);
		Intent it = getIntent();
		String uid = it.getStringExtra("uid");
		// Linear scan that stops at the first match, so if uids repeat, the earliest camera in the
		// list is used.
		for (MyCamera value : HiDataValue.CameraList) {
			if (uid.equals(value.getUid())) {
				mCamera = value;
				break;
			}
		}
		// finish only asks for teardown, so the toast still shows; the return skips initView,
		// leaving the views unset.
		if(mCamera == null){
			finish();
			HiToast.showToast(this, getString(R.string.disconnect));
			return;
		}
		mActivity = this;
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (mCamera != null) {
			mCamera.registerIOSessionListener(this);
		}
		// 4: logged in
		if (mCamera.getConnectState() != 4) {
			// Rows stay disabled until a session-state message carrying state 4 enables them again
			// through mHandler.
			for (int i = 0; i < ll_parent.getChildCount(); i++) {
				ll_parent.getChildAt(i).setEnabled(false);
			}
		}
		// Posted on every resume so the balance and address text reflect whatever appDevice holds
		// now.
		Message.obtain(mHandler,256).sendToTarget();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume so no callbacks target a paused screen.
		if (mCamera != null) {
			mCamera.unregisterIOSessionListener(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any open alarm-address dialog so it does not outlive the activity's window.
		DialogUtils.dismissDialog(dialog);
		if (mActivity == this) {
			mActivity = null;
		}
	}
	
	private void initView() {
		TitleView titleBar = (TitleView) findViewById(R.id.title_top);
		titleBar.setTitle(getString(R.string.camera_setup));
		titleBar.setButton(0);
		// Every navigation button click closes the screen; the which argument is ignored.
		titleBar.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
			
			@Override
			public void OnNavigationButtonClick(int which) {
				finish();
			}
		});
		
		ImageView snapshot = (ImageView) findViewById(R.id.snapshot_alive_setting);
		if (mCamera != null) {
			if (mCamera.snapshot != null) {
				// Uses the cached snapshot with a 50-pixel corner radius; without a snapshot the
				// layout's default image stays.
				snapshot.setImageBitmap(BitmapUtils.setRoundedCorner(mCamera.snapshot, 50.0f));
			} 
			((TextView) findViewById(R.id.nickname_alive_setting)).setText(mCamera.getNikeName());
			((TextView) findViewById(R.id.uid_alive_setting)).setText(mCamera.getUid());
		}
		
		TextView tvRF = (TextView) findViewById(R.id.tv_rf);
		tvRF.setOnClickListener(this);
		ImageView ivRF = (ImageView) findViewById(R.id.iv_rf);
		
		TextView mTvChangePassword = (TextView) findViewById(R.id.modify_password);
		mTvChangePassword.setOnClickListener(this);
		
		TextView mTvAlarm = (TextView) findViewById(R.id.alarm_motion_detection);
		mTvAlarm.setOnClickListener(this);
		
		TextView mTvAlarmAction = (TextView) findViewById(R.id.action_with_alarm);
		mTvAlarmAction.setOnClickListener(this);

		TextView mTvTiming = (TextView) findViewById(R.id.timing_video);
		// The row is hidden only when both codes are unsupported; a camera supporting just 24839
		// still shows it.
		if (!mCamera.getCommandFunction(24837)
				&& !mCamera.getCommandFunction(24839)) {
			mTvTiming.setVisibility(View.GONE);
		}
		mTvTiming.setOnClickListener(this);
		
		TextView mTvAudio = (TextView) findViewById(R.id.audio_setup);
		if (!mCamera.getCommandFunction(12561)) {
			mTvAudio.setVisibility(View.GONE);
		}
		mTvAudio.setOnClickListener(this);
		
		TextView mTvVideo = (TextView) findViewById(R.id.video_settings);
		// Same rule as the timing row: either code keeps the video row visible.
		if (!mCamera.getCommandFunction(12545)
				&& !mCamera.getCommandFunction(16650)) {
			mTvVideo.setVisibility(View.GONE);
		}
		mTvVideo.setOnClickListener(this);

		TextView mTvWifi = (TextView) findViewById(R.id.wifi_settings);
		mTvWifi.setOnClickListener(this);
		
		TextView mTvSdCard = (TextView) findViewById(R.id.sd_card_set);
		mTvSdCard.setOnClickListener(this);

		TextView mTvTime = (TextView) findViewById(R.id.equipment_time_setting);
		mTvTime.setOnClickListener(this);

		TextView mTvEmail = (TextView) findViewById(R.id.mailbox_settings);
		if (!mCamera.getCommandFunction(28931)) {
			mTvEmail.setVisibility(View.GONE);
		}
		mTvEmail.setOnClickListener(this);

		TextView mTvFTP = (TextView) findViewById(R.id.ftp_settings);
		if (!mCamera.getCommandFunction(16654)) {
			mTvFTP.setVisibility(View.GONE);
		}
		mTvFTP.setOnClickListener(this);

		TextView mTvSystem = (TextView) findViewById(R.id.system_settings);
		// Kept if either 37122 or 37121 is supported.
		if (!mCamera.getCommandFunction(37122) 
				&& !mCamera.getCommandFunction(37121)) {
			mTvSystem.setVisibility(View.GONE);
		}
		mTvSystem.setOnClickListener(this);

		TextView mTvDeviceInfoData = (TextView) findViewById(R.id.equipment_information);
		mTvDeviceInfoData.setOnClickListener(this);
		
		// iv_rf is looked up again here and kept in a field; tapping it opens the alarm log.
		mIvRF = (ImageView) findViewById(R.id.iv_rf);
		mIvRF.setOnClickListener(this);
		
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		
		LinearLayout ll_n65 = (LinearLayout) findViewById(R.id.ll_n65);
		// The N65 section is always hidden on this screen.
		ll_n65.setVisibility(View.GONE);
		
		// initWD3 sets tv_balance and tv_alarm_address, which the 256 message posted from onResume
		// reads, so it has to run during onCreate.
		initWD3();
	}

	/**
	 * Holds the most recent alarm-address dialog so onDestroy can dismiss it.
	 */
	private Dialog dialog;

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.rl_alarm_address:
			
			// The dialog opens with the currently shown address; on confirm a clone of appDevice
			// gets the new address, so appDevice itself stays as it was here.
			dialog = DialogUtils.getStringDialog(this, getString(R.string.wd3_alarm_address),
					getString(R.string.wd3_alarm_address), tv_alarm_address.getText().toString(),
					new DialogUtils.Did() {

						@Override
						public void didConfirm(String string) {
							APPDeviceInfoEntity info = (APPDeviceInfoEntity) appDevice.clone();
							info.setWd3_addr(string);
							setDoorSensorInfo(info);
						}
					}, 20);
			dialog.show();
			
			break;
			
		case R.id.iv_rf:
			// Clears the camera's alarm-log flag before the log screen opens.
			mCamera.setAlarmLog(false);
			it = new Intent(this, RFAlarmlog.class);
			it.putExtra("uid", mCamera.getUid());
			startActivity(it);
			break;
			
		case R.id.tv_rf:
			it = new Intent(this, RFActivity.class);
			it.putExtra("uid", mCamera.getUid());
			startActivity(it);
			break;
			
		case R.id.timing_video:
			it = new Intent(this, TimeVideoActivity.class);
			it.putExtra("uid", mCamera.getUid());
			startActivity(it);
			break;

		case R.id.alarm_motion_detection:
			it = new Intent(this, AlarmSettingActivity.class);
			it.putExtra("uid", mCamera.getUid());
			startActivity(it);
			break;
			
		case R.id.action_with_alarm:
			it = new Intent(this, AlarmActionActivity.class);
			it.putExtra("uid", mCamera.getUid());
			startActivity(it);
			break;

		case R.id.audio_setup:
			it = new Intent(this, AudioSettingActivity.class);
			it.putExtra("uid", mCamera.getUid());
			startActivity(it);
			break;

		case R.id.video_settings:
			it = new Intent(this, VideoSettingActivity.class);
			it.putExtra("uid", mCamera.getUid());
			startActivity(it);
			break;

		case R.id.wifi_settings:
			it = new Intent(this, WifiSettingActivity.class);
			it.putExtra("uid", mCamera.getUid());
			startActivity(it);
			break;

		case R.id.sd_card_set:
			it = new Intent(this, SDCardSettingActivity.class);
			it.putExtra("uid", mCamera.getUid());
			startActivity(it);
			break;

		case R.id.modify_password:
			it = new Intent(this, PasswordSettingActivity.class);
			it.putExtra("uid", mCamera.getUid());
			startActivity(it);
			break;

		case R.id.equipment_time_setting:
			it = new Intent(this, TimeSettingActivity.class);
			it.putExtra("uid", mCamera.getUid());
			startActivity(it);
			break;
		case R.id.mailbox_settings:
			it = new Intent(this, EmailSettingActivity.class);
			it.putExtra("uid", mCamera.getUid());
			startActivity(it);
			break;
		case R.id.ftp_settings:
			it = new Intent(this, FtpSettingActivity.class);
			it.putExtra("uid", mCamera.getUid());
			startActivity(it);
			break;
		case R.id.system_settings:
			it = new Intent(this, SystemSettingActivity.class);
			it.putExtra("uid", mCamera.getUid());
			startActivity(it);
			break;
		case R.id.equipment_information:
			it = new Intent(this, DeviceInfoActivity.class);
			it.putExtra("uid", mCamera.getUid());
			startActivity(it);
			break;
			
		// The WD3 screens below are started without the uid extra, unlike the camera screens
		// above.
		case R.id.brn_recharge:// 充值
			startActivity(new Intent(this, WD3_ChargeActivity.class));
			break;
		case R.id.tv_timing_bcf:// 定时布撤防
			startActivity(new Intent(this, WD3_TimingBuCheFangActivity.class));
			break;
		case R.id.tv_alarm_number:// 报警号码
			startActivity(new Intent(this, WD3_AlarmNumbersActivity.class));
			break;
		case R.id.tv_balance_info:// 余额信息
			startActivity(new Intent(this, WD3_BalanceActivity.class));
			break;
		case R.id.tv_log_info:// 记录信息
			startActivity(new Intent(this, WD3_CallLogActivity.class));
			break;
		case R.id.tv_pushSettings:
			// Opens push settings with isN65 set to false.
			startActivity(new Intent(this,N65_PushSetActivity.class).putExtra("isN65", false));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void receiveIOCtrlData(HiCamera hiCamera, int avChannel, byte[] data, int dataType) {
	}

	@Override
	public void receiveSessionState(HiCamera hiCamera, int resultCode) {
		// Wraps the state in message 0x90000001 so mHandler applies it. mHandler was built with
		// the no-argument Handler constructor during activity construction, so it runs on the main
		// thread's looper.
		Message msg = Message.obtain();
		msg.what = 0x90000001;
		msg.obj = hiCamera;
		msg.arg1 = resultCode;
		mHandler.sendMessage(msg);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// session state changed; arg1 is the connection state
			case 0x90000001:
				switch (msg.arg1) {
				// States 0 and 3 disable every row, 4 enables them, and any other state leaves
				// them as they are.
				case 0:
				case 3:
					for (int i = 0; i < ll_parent.getChildCount(); i++) {
						ll_parent.getChildAt(i).setEnabled(false);
					}
					break;
				case 4:
					for (int i = 0; i < ll_parent.getChildCount(); i++) {
						ll_parent.getChildAt(i).setEnabled(true);
					}
					break;
				default:
					break;
				}
				break;
				
			// refresh balance and alarm address
			case 256:
				// Two decimals followed by the unit: a balance of 12.5 shows as "12.50" plus the
				// unit text. Locale.CHINA fixes the decimal separator as a dot.
				tv_balance.setText(String.format(Locale.CHINA, "%.02f%s", appDevice.getWd3_balance(),
						getString(R.string.kr_wd3_call_balance_unit)));
				tv_alarm_address.setText(appDevice.getWd3_addr());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Assigned in initWD3 and read by handler message 256.
	 */
	private TextView tv_balance, tv_alarm_address;

	private void initWD3() {
		// The CN section stays visible only when the phone language is "china" and the time-zone
		// server is 1. Language "china" with server 2 hides it.
		if (!SystenUtils.getPhoneLanguage().equals("china") || NetworkUtils.getCurrentTimeZoneServer() != 1) {
			findViewById(R.id.ll_cn).setVisibility(View.GONE);
		}
		// With no current device the screen closes before any WD3 listener or text field is set
		// up.
		appDevice = getCurrentDevice();
		if (appDevice == null) {
			finish();
			return;
		}

		TextView tv_timing_bcf = (TextView) findViewById(R.id.tv_timing_bcf);
		TextView tv_alarm_number = (TextView) findViewById(R.id.tv_alarm_number);
		TextView tv_log_info = (TextView) findViewById(R.id.tv_log_info);
		TextView tv_balance_info = (TextView) findViewById(R.id.tv_balance_info);
		TextView tv_pushSettings = (TextView) findViewById(R.id.tv_pushSettings);
		
		RelativeLayout rl_alarm_address = (RelativeLayout) findViewById(R.id.rl_alarm_address);

		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_alarm_address = (TextView) findViewById(R.id.tv_alarm_address);
		
		Button brn_recharge = (Button) findViewById(R.id.brn_recharge);
		
		tv_timing_bcf.setOnClickListener(this);
		tv_alarm_number.setOnClickListener(this);
		tv_log_info.setOnClickListener(this);
		tv_balance_info.setOnClickListener(this);
		tv_pushSettings.setOnClickListener(this);
		
		brn_recharge.setOnClickListener(this);
		rl_alarm_address.setOnClickListener(this);
		
		// Requests the sensor info and trade logs for appDevice. The info reply comes back through
		// didGetDoorSensorInfo.
		getDoorSensorInfo(appDevice);
		getDoorSensorTradeLogs(appDevice, 1);
	}

	@Override
	public void didGetDoorSensorInfo(int result, String msg, JSONObject data, APPDeviceInfoEntity entity) {
		// Only result 0 replaces appDevice and triggers a redraw; any other result keeps the
		// previous values on screen.
		if (result == 0) {
			appDevice = entity;
			Message.obtain(mHandler, 256).sendToTarget();
		}
	}
	
}
