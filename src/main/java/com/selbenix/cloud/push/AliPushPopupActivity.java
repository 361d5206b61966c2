/*
 * Shows a popup when a system push notification is opened, with the notification summary as alarm
 * text and an LED image that pulses. A device type is parsed from the summary and posted to
 * mHandler, which either swaps in KR-WD3 images with a looping alpha fade stored in animator, or
 * starts the LED drawable's own animation. onStart and onStop resume or end whichever of the two
 * is in use. A custom sound is also played from the "ekey" extra. Pressing the see button or back
 * leaves for the main or login screen.
 */
package com.selbenix.cloud.push;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.velrevia.R;
import com.selbenix.account.LoginActivity;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.sdk.util.ui.SettingManager;
import com.elnodor.base.CrashApplication;

import java.util.Map;

public class AliPushPopupActivity extends AndroidPopupActivity {

	/**
	 * Keeps the summary so initViews can show it when the notice is handled before the views
	 * exist; onSysNoticeOpened covers the reverse order by checking tv_alarm_text.
	 */
	private String notificationMsg;
	private ImageView iv_led,iv_base;
	private TextView tv_alarm_text;
	/**
	 * Stays null until handler message 2 creates the fade; while null, the LED drawable's own
	 * animation is used instead.
	 */
	private ObjectAnimator animator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipush_dialog);

		initViews();
	}

	private void initViews() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_led = (ImageView) findViewById(R.id.iv_led);
		iv_base = (ImageView) findViewById(R.id.iv_base);
		Button btn_see = (Button) findViewById(R.id.btn_see);
		tv_alarm_text = (TextView) findViewById(R.id.tv_alarm_text);
		if (notificationMsg != null) {
			tv_alarm_text.setText(notificationMsg);
		}
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_see.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackToMain();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start only if not already running, so returning to the screen does not restart a running
		// fade.
		if (animator != null) {
			if (!animator.isStarted()) {
				animator.start();
			}
		} else {
			((Animatable) iv_led.getDrawable()).start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (animator != null) {
			if (animator.isStarted()) {
				animator.end();
			}
		} else {
			((Animatable) iv_led.getDrawable()).stop();
		}
	}

	/**
	 * Message 2 swaps to the KR-WD3 images and fades the LED from alpha 1.0 to 0.1 over 1000 ms,
	 * restarting forever; message 3 starts the current LED drawable's animation.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				iv_base.setImageResource(R.drawable.icon_alarm_wd3_1);
				iv_led.setImageResource(R.drawable.icon_alarm_wd3_2);
				animator = ObjectAnimator.ofFloat(iv_led, "alpha", 1.0f, 0.1f);
				animator.setDuration(1000);
				animator.setInterpolator(new LinearInterpolator());
				animator.setRepeatCount(Animation.INFINITE);
				animator.setRepeatMode(Animation.RESTART);
				animator.start();
				break;
			case 3:
				((Animatable) iv_led.getDrawable()).start();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so a later getIntent returns the newest launch rather than
		// the first one.
		this.setIntent(intent);
	}

	@Override
	protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
		this.notificationMsg = summary;
		if (tv_alarm_text != null) {
			tv_alarm_text.setText(this.notificationMsg);
		}
		// Expects a device type between the last ":" and the first "(" after it. For example,
		// "Alarm:KR-WD3(1)" gives "KR-WD3". A summary without both characters in that order
		// leaves the images and animation unchanged.
		int typeEnd = summary.indexOf("(", summary.lastIndexOf(":"));
		// The colon check matters because without ":" lastIndexOf gives -1 and indexOf would then
		// search the whole summary for "(".
		if (summary.contains(":") && typeEnd >= 0) {
			String tempType = summary.substring(summary.lastIndexOf(":") + 1, typeEnd);
			if (tempType.equals("KR-WD3")) {
				Log.e("huyu_AliPushPopupAct", "type: " + tempType);
				mHandler.sendEmptyMessage(2);
			} else {
				mHandler.sendEmptyMessage(3);
			}
		}
		// 播放来电声音
		try {
			// ekey is read as mode_id_repeat, so "0_3_1" plays mode 0, id 3, repeat 1; a missing
			// key or bad number is caught and only printed.
			String ekey = extraMap.get("ekey");
			if (ekey.contains("_")) {
				String[] val = ekey.split("_");
				int mode = Integer.parseInt(val[0]);
				int id = Integer.parseInt(val[1]);
				int repeat = Integer.parseInt(val[2]);
				CrashApplication.sSelbenixWifiSDK.playCustomSound(mode, id, repeat);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		goBackToMain();
	}

	private void goBackToMain() {
		// The saved auto-login flag picks the main screen or the login screen; CLEAR_TOP removes
		// activities above an existing instance, and the AutoLogin extra is sent as true either
		// way.
		boolean AutoLogin = SettingManager.getInstance(this).getAutoLogin();
		Class<?> clazz = AutoLogin ? MainActivity_GIZ.class : LoginActivity.class;
		Intent intent = new Intent(AliPushPopupActivity.this, clazz);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("pageIndex", 0);
		intent.putExtra("AutoLogin", true);
		startActivity(intent);
		finish();
	}
}
