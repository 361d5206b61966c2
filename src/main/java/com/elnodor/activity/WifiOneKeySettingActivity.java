/*
 * Runs a one-key Wi-Fi provisioning session. After the user confirms, it sends the SSID and
 * password through HiSmartWifiSet and the HiSinVoiceData sender while a 110-second countdown shows
 * the seconds left. On the 30th tick the handler starts a LAN search loop: each search runs 10 s,
 * then discoveEnd looks for the expected uid and schedules the next search 20 s later. A match
 * opens AddUIDCameraActivity, and the countdown ending opens SearchCameraActivity. Every exit path
 * calls finishConfig and then stopDiscove, which undo the sending, timer, UI state and search
 * scheduling.
 */
package com.elnodor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.customview.dialog.NiftyDialogBuilder;
import com.velrevia.R;
import com.velrevia.tools.HiSearchSDK;
import com.velrevia.tools.HiSinVoiceData;
import com.velrevia.tools.HiSmartWifiSet;
import com.selbenix.animator.AnimationControl;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.elnodor.base.TitleView;
import com.elnodor.bean.HiSearchResult_selbenix;
import com.elnodor.main.HiActivity;

import java.util.ArrayList;

public class WifiOneKeySettingActivity extends HiActivity {

	private HiSearchSDK searchSDK;
	private ViewFlipper viewFlipper;
	private AnimationSet animationSet;
	/**
	 * Counts timer ticks since the confirm, which reset it to 0; the label shows TIMEOUT - cur.
	 */
	private int cur = 0;
	private CheckBox cb_config;
	private NiftyDialogBuilder dialog;
	/**
	 * Keeps startDiscove from starting a second search while one is running.
	 */
	private boolean isSearching;
	private String uid, ssid, pwd;
	private ImageView iv_ring;
	private HiSinVoiceData sv;
	/**
	 * Length of the countdown in seconds.
	 */
	private final int TIMEOUT = 110;
	/**
	 * Holds the results of the current search round: cleared at each round start and read by
	 * discoveEnd.
	 */
	private ArrayList<HiSearchResult_selbenix> list = new ArrayList<HiSearchResult_selbenix>();
	/**
	 * True while sv is sending, so finishConfig calls stopSinVoice at most once per session.
	 */
	private boolean noice = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		// Keeps the screen on and shows it over the lock screen during the countdown of up to 110
		// s.
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.wifi_set_one_key);
		sv = new HiSinVoiceData(this);
		initView();
		// uid may be absent; discoveEnd then finishes straight away instead of matching.
		Intent intent = getIntent();
		if (intent != null) {
			uid = intent.getStringExtra("UID");
			ssid = intent.getStringExtra("SSID");
			pwd = intent.getStringExtra("PASSWORD");
		}
	}

	private void initView() {
		TitleView titleTop = (TitleView) findViewById(R.id.title_top);
		titleTop.setTitle(getString(R.string.config_air));
		titleTop.setButton(0);
		titleTop.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {

			@Override
			public void OnNavigationButtonClick(int which) {
				finishConfig();
				stopDiscove();
				finish();
			}
		});
		viewFlipper = (ViewFlipper) findViewById(R.id.iv_ap_config);
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.icon_reset);
		viewFlipper.addView(iv);
		cb_config = (CheckBox) findViewById(R.id.cb_config);
		iv_ring = (ImageView) findViewById(R.id.iv_ring);
		animationSet = AnimationControl.stratAnimation_configWifi();
		cb_config.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only a user tap that checks the box starts doConfig; the setChecked(false) calls
				// in this class do not.
				if (buttonView.isPressed()) {
					if (isChecked) {
						doConfig();
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The activity is finished first, then the sending and search are torn down.
		super.onBackPressed();
		finishConfig();
		stopDiscove();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(dialog);
		if (viewFlipper.isFlipping()) {
			viewFlipper.stopFlipping();
		}
		finishConfig();
		stopDiscove();
		// Drops any pending SEARCH_START, SEARCH_END or CONFIG_FINISH so none runs after destroy.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * "No" unchecks the box and shows a hint to long-press the preset button; "Yes" starts the
	 * timer and both senders.
	 */
	private void doConfig() {
		dialog = NiftyDialogBuilder.getInstance(this);
		dialog.withMessage(getString(R.string.tips_wifi_one_key_set))
				.withButton1Text(getString(R.string.btn_no))
				.withButton2Text(getString(R.string.btn_yes))
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						cb_config.setChecked(false);
						showAlertDialog();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						cur = 0;
						// Locks the checkbox until finishConfig makes it clickable again.
						cb_config.setClickable(false);
						cb_config.setText(getString(R.string.airlink_btn_starting));
						iv_ring.setVisibility(View.VISIBLE);
						iv_ring.startAnimation(animationSet);
						timer.start();
						HiSmartWifiSet.HiStartSmartConnection(ssid, pwd,
								(byte) 4);
						sv.setValue(ssid, pwd);
						sv.startSinVoice();
						noice = true;
					}
				}).show();
	}

	private void showAlertDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.tips_warning))
				.setMessage(getString(R.string.tips_long_press_preset_btn))
				.setNegativeButton(getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Can run repeatedly: HiStopSmartConnection is called each time, while the noice flag limits
	 * stopSinVoice to one call.
	 */
	private void finishConfig() {
		HiSmartWifiSet.HiStopSmartConnection();
		if (noice) {
			noice = false;
			sv.stopSinVoice();
		}
		if (timer != null) {
			timer.cancel();
		}
		iv_ring.setVisibility(View.GONE);
		iv_ring.clearAnimation();
		cb_config.setClickable(true);
		cb_config.setChecked(false);

	}

	/**
	 * Runs 110 000 ms with 1000 ms ticks. The first tick comes at start, so the label reads 109;
	 * after 30 ticks it reads 80 and the search begins.
	 */
	private CountDownTimer timer = new CountDownTimer(TIMEOUT * 1000L, 1000L) {

		@Override
		public void onTick(long millisUntilFinished) {
			cur++;
			cb_config.setText(String.valueOf(TIMEOUT - cur));
			if (cur == 30) {
				handler.sendEmptyMessage(Handler_key.SEARCH_START.ordinal());
			}
		}

		@Override
		public void onFinish() {
			handler.sendEmptyMessage(Handler_key.CONFIG_FINISH.ordinal());
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries an enum ordinal, which values() maps back to the key.
			switch (Handler_key.values()[msg.what]) {
			case CONFIG_FINISH:
				finishConfig();
				stopDiscove();
				Intent intent = new Intent(WifiOneKeySettingActivity.this,
						SearchCameraActivity.class);
				startActivity(intent);
				finish();
				break;
			case SEARCH_START:
				startDiscove();
				break;
			case SEARCH_END:
				discoveEnd();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Messages carry these ordinals, so reordering the constants changes which case each message
	 * hits.
	 */
	private enum Handler_key {
		CONFIG_FINISH, SEARCH_START, SEARCH_END
	}

	private void startDiscove() {
		if (isSearching) {
			return;
		}
		searchSDK = new HiSearchSDK(new HiSearchSDK.ISearchResult() {

			@Override
			public void onReceiveSearchResult(HiSearchSDK.HiSearchResult result) {
				if (!TextUtils.isEmpty(result.uid.substring(0, 4))) {
					list.add(HiSearchResult_selbenix.translate(result));
				}
			}
		});
		// Cleared before search2 so results from the previous round are not matched again.
		list.clear();
		searchSDK.search2();
		isSearching = true;
		LogUtils.e(
				"dev_wifiOnekey_handleMessage",
				"开始搜索局域网设备");
		// Ends this round after 10 s through discoveEnd.
		handler.sendEmptyMessageDelayed(Handler_key.SEARCH_END.ordinal(), 10000);
	}

	private void stopDiscove() {
		// Removing both pending keys breaks the 10 s search / 20 s pause loop.
		handler.removeMessages(Handler_key.SEARCH_END.ordinal());
		handler.removeMessages(Handler_key.SEARCH_START.ordinal());
		LogUtils.e("dev_wifiOnekey_handleMessage",
				"停止搜索局域网设备");
		isSearching = false;
		if (searchSDK != null) {
			searchSDK.stop();
		}
	}

	/**
	 * Example: a search started near 29 s ends near 39 s, and the next one starts near 59 s, until
	 * a match is found or the timer ends.
	 */
	private void discoveEnd() {
		if (searchSDK != null) {
			searchSDK.stop();
		}
		isSearching = false;
		LogUtils.e("dev_wifiOnekey_handleMessage", "局域网设备搜索完毕,数量 = "
				+ list.size());
		handler.sendEmptyMessageDelayed(Handler_key.SEARCH_START.ordinal(),
				20000);
		// With no uid there is nothing to match, so the session goes straight to
		// SearchCameraActivity.
		if (TextUtils.isEmpty(uid)) {
			handler.sendEmptyMessage(Handler_key.CONFIG_FINISH.ordinal());
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			// Matching ignores case. The first match tears down, which also cancels the
			// SEARCH_START just queued, and opens AddUIDCameraActivity with the uid and AddType 1.
			if (uid.equalsIgnoreCase(list.get(i).uid)) {
				finishConfig();
				stopDiscove();
				Intent intent = new Intent(WifiOneKeySettingActivity.this,
						AddUIDCameraActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", uid);
				bundle.putInt("AddType", 1);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				break;
			}
		}
	}
}
