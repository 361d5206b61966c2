/*
 * Runs a smart-config session that puts a device on Wi‑Fi, shows a 60-second countdown while it
 * waits, and then binds the device it found. onCreate reads the target device type, SSID and
 * password from the launching Intent, and initTips picks the setup illustration and tip text. A
 * user tap on the checkbox starts the Esptouch session together with a one-second Timer. The
 * listener, the timer and didBindDevice all report back by posting handler_key messages. The
 * Handler reads and changes the shared timer, isTimerTick and secondleft, and either opens the
 * main screen or shows the retry state.
 */
package com.elnodor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.animator.AnimationControl;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.model.espressif.esptouch.Esptouch;
import com.selbenix.model.espressif.listener.ESPListener;
import com.selbenix.model.espressif.listener.IEsptouchResult;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述: 配置wifi<br>
 */

public class WifiSmartLinkActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * devType chooses the tips in initTips and is passed to the bind call; ssid and pwd are passed
	 * to the Esptouch session.
	 */
	private String devType, ssid, pwd;
	private ViewFlipper viewFlipper;
	private Button btn_retry;
	private TextView tv_errorTip, tv_tip2;
	private CheckBox cb_config;
	private ImageView iv_ring;
	private AnimationSet animationSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕长亮
		// Shows the screen over the lock screen and dismisses the keyguard, so the countdown stays
		// visible for the whole session.
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_config_wifi);

		Intent intent = getIntent();
		// With no Intent these fields stay null, and initTips then switches on a null String,
		// which throws NullPointerException.
		if (intent != null) {
			devType = intent.getStringExtra("DevType");
			ssid = intent.getStringExtra("SSID");
			pwd = intent.getStringExtra("PASSWORD");
		}
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		tv_errorTip = (TextView) findViewById(R.id.tv_errorTip);
		tv_tip2 = (TextView) findViewById(R.id.tv_tip2);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		btn_retry = (Button) findViewById(R.id.btn_retry);
		cb_config = (CheckBox) findViewById(R.id.cb_config);
		iv_ring = (ImageView) findViewById(R.id.iv_ring);

		// The animation set is built once and reused each time the ring starts spinning.
		animationSet = AnimationControl.stratAnimation_configWifi();

		ivBack.setOnClickListener(this);
		cb_config.setOnCheckedChangeListener(this);
		btn_retry.setOnClickListener(this);

		initTips();

	}

	/**
	 * Only "KR-W11" and "KR-WD3" add an image and tip; any other type leaves the flipper empty.
	 * For KR-WD3, a server value of 1, 2 or 3 selects the cn, us or eu resources, and any other
	 * value adds nothing.
	 */
	private void initTips() {
		switch (devType) {
			case "KR-W11":
				viewFlipper.addView(getImageView(R.drawable.icon_config_w1));
				tv_tip2.setText(getResources().getString(R.string.kr_wifi_tip_w10c));
				break;
			case "KR-WD3":
				int value = NetworkUtils.getCurrentConnectedServer(settingManager.getServerIP());
				if (value == 1) {
					viewFlipper.addView(getImageView(R.drawable.icon_config_cn_wd3));
					tv_tip2.setText(getResources().getString(R.string.kr_wifi_tip_cn_wd3));
				} else if (value == 2) {
					viewFlipper.addView(getImageView(R.drawable.icon_config_us_wd3));
					tv_tip2.setText(getResources().getString(R.string.kr_wifi_tip_us_wd3));
				} else if (value == 3) {
					viewFlipper.addView(getImageView(R.drawable.icon_config_eu_wd3));
					tv_tip2.setText(getResources().getString(R.string.kr_wifi_tip_eu_wd3));
				}
				break;
		}
	}

	private ImageView getImageView(int resId) {
		ImageView iv = new ImageView(this);
		iv.setImageResource(resId);
		return iv;
	}


	@Override
	public void onClick(View v) {
		// Back and retry both just close this screen.
		switch (v.getId()) {
			case R.id.ivBack:
				finish();
				break;
			case R.id.btn_retry:
				finish();
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isPressed filters out checked-state changes made from code, so only a real user tap
		// starts configuration.
		if (!buttonView.isPressed()) return;
		if (isChecked) {
			// Making the box unclickable stops the user from unchecking it or starting a second
			// session while one runs.
			cb_config.setClickable(false);
			iv_ring.setVisibility(View.VISIBLE);
			iv_ring.startAnimation(animationSet);

			// The timer is assigned before the session starts, so a failure posted by the listener
			// has a timer to cancel.
			timer = new Timer();
			startConfigESP();

			// The TimerTask runs on the Timer's own thread, so it only posts a message; the
			// handler was created on the main thread and does the UI update there.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(handler_key.TICK_TIME.ordinal());
				}
			}, 1000, 1000);
		}
		isTimerTick = true;
	}

	private void startConfigESP() {
		// Only the first result is used, and its BSSID, upper-cased, is bound as the MAC. A null
		// or empty result list posts "No device found". A null first result or BSSID posts
		// nothing, so the countdown runs until it times out. Each callback ends the session.
		Esptouch.getInstance().setEspListener(new ESPListener() {
			@Override
			public void didReceiveResult(List<IEsptouchResult> resultList) {
				if (resultList != null && resultList.size() > 0){
					IEsptouchResult result = resultList.get(0);
					if(result != null && result.getBssid() != null){
						String mac = result.getBssid().toUpperCase();
						if (!StringUtils.isEmpty(mac)){
							bindSuperDevice(devType, mac, devType, getString(R.string.kr_device_hint_address1));
						}else {
							LogUtils.i("ESP_AIRLINK", "配置设备结束-MAC = null");
						}
					}
				}else {
					Message.obtain(handler, handler_key.CONFIG_FAILED.ordinal(), "No device found").sendToTarget();
					LogUtils.i("ESP_AIRLINK", "超时-无设备");
				}
				stopConfigESP();
			}
		}).start(ssid, pwd, this, 60);
	}

	private void stopConfigESP() {
		Esptouch.getInstance().stop();
	}

	/**
	 * isTimerTick records whether the timer is still live, so that each later path cancels it at
	 * most once.
	 */
	private Timer timer;
	private boolean isTimerTick = true;
	private int secondleft = 60;
	/**
	 * Each key's ordinal travels as Message.what and is turned back into the key by indexing
	 * values().
	 */
	private enum handler_key {TICK_TIME, CONFIG_SUCCESS, CONFIG_FAILED, BIND_DEVICE_SUCC, BIND_DEVICE_FAIL}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
				case TICK_TIME:
					// The label counts 59 down to 1, and the 60th tick reports failure with a
					// timeout text.
					secondleft--;
					if (secondleft <= 0) {
						timer.cancel();
						isTimerTick = false;
						Message.obtain(handler, handler_key.CONFIG_FAILED.ordinal(), "Timeout").sendToTarget();
					} else {
						cb_config.setText(String.valueOf(secondleft));
					}
					break;
				// Stops the countdown if it is still running, opens MainActivity_GIZ and closes
				// this screen.
				case CONFIG_SUCCESS:
					if (isTimerTick && timer != null) {
						timer.cancel();
						isTimerTick = false;
					}
					startActivity(new Intent(WifiSmartLinkActivity.this, MainActivity_GIZ.class));
					finish();
					break;
				// Replaces the checkbox and ring with the error tip and retry button. msg.obj,
				// either "Timeout" or "No device found", appears in parentheses after the
				// config_error text.
				case CONFIG_FAILED:
					if (isTimerTick && timer != null) {
						timer.cancel();
						isTimerTick = false;
					}
					tv_errorTip.setVisibility(View.VISIBLE);
					btn_retry.setVisibility(View.VISIBLE);
					cb_config.setVisibility(View.GONE);
					iv_ring.setVisibility(View.GONE);
					iv_ring.clearAnimation();
					ToastUtils.showShort(WifiSmartLinkActivity.this, getString(R.string.config_error) + "(" + msg.obj + ")");
					break;
				// Shows the same error layout as CONFIG_FAILED, but the toast shows the bind error
				// message alone.
				case BIND_DEVICE_FAIL:
					if (isTimerTick && timer != null) {
						timer.cancel();
						isTimerTick = false;
					}
					btn_retry.setVisibility(View.VISIBLE);
					tv_errorTip.setVisibility(View.VISIBLE);
					cb_config.setVisibility(View.GONE);
					iv_ring.setVisibility(View.GONE);
					iv_ring.clearAnimation();

					ToastUtils.showShort(WifiSmartLinkActivity.this, (String) msg.obj);
					break;
			}

		}
	};

	@Override
	public void onBackPressed() {
		// Back goes through the retry button, which finishes the activity.
		btn_retry.performClick();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping queued messages keeps late ticks or results from touching views after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		iv_ring.clearAnimation();
		if (viewFlipper.isFlipping()) {
			viewFlipper.stopFlipping();
		}
		if (isTimerTick && timer != null) {
			timer.cancel();
		}
		// The session is stopped even if the user never started one.
		stopConfigESP();
	}

	@Override
	public void didBindDevice(int errorCode, String errorMessage, APPDeviceInfoEntity info) {
		// 0 and 1 both count as a successful bind
		if (errorCode == 0 || errorCode == 1){
			// Posting through the handler moves the UI work onto the main thread, whatever thread
			// this callback runs on.
			handler.sendEmptyMessage(handler_key.CONFIG_SUCCESS.ordinal());
		}else {
			Message.obtain(handler, handler_key.BIND_DEVICE_FAIL.ordinal(), errorMessage).sendToTarget();
		}
	}
}
