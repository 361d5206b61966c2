/*
 * Lets the user pick an alarm sound type and a sound duration. Both choices are sent together
 * through setPushFile as "0_type_time" indices, and a progress dialog with a 5-second timeout
 * waits for the didPushSetEventSound reply. That reply closes the dialog, cancels the timeout and
 * sets both labels from the returned string. The labels double as the current choice, since each
 * picker reads the other label back to an index. Scrolling the type picker previews sounds, and
 * cancel, confirm and onDestroy stop playback.
 */
package com.selbenix.cloud.push;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.CrashApplication;

import java.lang.ref.WeakReference;

public class PushSettingsActivity extends BaseActivity implements View.OnClickListener {
	private String[] alarmType, alarmTime;

	private MyHandler myHandler;

	/**
	 * Holds the activity only weakly and adds no message handling; it serves only to post and
	 * cancel the timeout runnable.
	 */
	static class MyHandler extends Handler {
		private final WeakReference<PushSettingsActivity> mActivty;

		private MyHandler(PushSettingsActivity activity) {
			mActivty = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	/**
	 * 显示提示
	 *
	 * @param delayMillis 延迟时间
	 */
	private void showHint(long delayMillis) {
		// The timeout toast shows only if the dialog is still up after delayMillis; a reply in
		// time removes the runnable first.
		DialogUtils.showDialog(this, pDialog);
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (pDialog.isShowing()) {
					DialogUtils.dismissDialog(pDialog);
					ToastUtils.showShort(PushSettingsActivity.this, R.string.n65_timeout);
				}
			}
		}, delayMillis);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_settings);

		myHandler = new MyHandler(this);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		RelativeLayout rl_soundType = (RelativeLayout) findViewById(R.id.rl_soundType);
		RelativeLayout rl_soundTime = (RelativeLayout) findViewById(R.id.rl_soundTime);
		tv_push_sound = (TextView) findViewById(R.id.tv_push_sound);
		tv_pushTimes = (TextView) findViewById(R.id.tv_pushTimes);

		iv_back.setOnClickListener(this);
		alarmType = getResources().getStringArray(R.array.kr_push_alarm_type);
		// Index 0 means "5S" and index 1 means "30S", matching the numbers sent in the push file
		// string.
		alarmTime = new String[] { "5S", "30S" };

		rl_soundType.setOnClickListener(this);
		rl_soundTime.setOnClickListener(this);

		tv_push_sound.setText(getPushSoundType(settingManager.getAlarmSoundType()));
		tv_pushTimes.setText(getPushSoundTime(settingManager.getAlarmSoundTimes()));

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.n65_loading));
		pDialog.setCanceledOnTouchOutside(false);
		// Not cancelable, so the user waits for the reply or the timeout.
		pDialog.setCancelable(false);
	}

	private TextView tv_push_sound, tv_pushTimes;
	/**
	 * An index outside the array falls back to the first entry; for example, time index 5 gives
	 * "5S".
	 */
	private String getPushSoundType(int index) {
		if (index >= 0 && index <= alarmType.length - 1) {
			return alarmType[index];
		}
		return alarmType[0];
	}

	private String getPushSoundTime(int index) {
		if (index >= 0 && index <= alarmTime.length - 1) {
			return alarmTime[index];
		}
		return alarmTime[0];
	}

	/**
	 * A label not found in the array maps to index 0.
	 */
	private int getPushSoundTypeIndex(String t1) {
		for (int i = 0; i < alarmType.length; i++) {
			if (t1.equals(alarmType[i])) {
				return i;
			}
		}
		return 0;
	}

	private int getPushSoundTimeIndex(String t1) {
		for (int i = 0; i < alarmTime.length; i++) {
			if (t1.equals(alarmTime[i])) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void didPushSetEventSound(final int code, final String category, final int msgId, final String extraFile) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtils.dismissDialog(pDialog);
				// Cancels the pending timeout so it cannot toast after a reply has come.
				myHandler.removeCallbacksAndMessages(null);
				if (code == 0) {
					// Only replies with msgId 0 or 4 update the labels.
					if (msgId != 0 && msgId != 4) {
						return;
					}
					// extraFile uses the same form built in didConfirm, so "0_2_1" shows type
					// entry 2 and "30S".
					if (extraFile.contains("_")) {
						String[] val = extraFile.split("_");
						tv_push_sound.setText(getPushSoundType(Integer.parseInt(val[1])));
						tv_pushTimes.setText(getPushSoundTime(Integer.parseInt(val[2])));
					}
				} else {
					ToastUtils.showShort(PushSettingsActivity.this, category);
				}
			}
		});

	}

	private Dialog picker;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_soundType:
			picker = DialogUtils.getStringPickerDialog(this, getString(R.string.kr_push_alarm_type), alarmType, settingManager.getAlarmSoundType(),
					new DialogUtils.Did() {
						@Override
						public void didConfirm(String t1) {
							// Keeps the current duration by reading the time label back to its
							// index, and stops any preview before waiting 5000 ms.
							setPushFile(0, "0_" + getPushSoundTypeIndex(t1) + "_" + getPushSoundTimeIndex(tv_pushTimes.getText().toString()));
							CrashApplication.sSelbenixWifiSDK.pausePlayCustomSound();
							showHint(5000);
						}

						@Override
						public void didCancel() {
							CrashApplication.sSelbenixWifiSDK.pausePlayCustomSound();
						}

						@Override
						public void didScrolling(String t1) {
							// Type index 0 previews the default sound; any other plays custom
							// sound mode 0 with that index and repeat 0.
							int tindex = getPushSoundTypeIndex(t1);
							if (tindex == 0) {
								CrashApplication.sSelbenixWifiSDK.playDefaultSound();
							}else {
								CrashApplication.sSelbenixWifiSDK.playCustomSound(0, tindex, 0);
							}
						}
					});
			picker.show();
			break;
		case R.id.rl_soundTime:
			picker = DialogUtils.getStringPickerDialog(this, getString(R.string.kr_push_alarm_time), alarmTime, settingManager.getAlarmSoundTimes(),
					new DialogUtils.Did() {
						@Override
						public void didConfirm(String t1) {
							// The duration picker has no preview, so it needs no cancel handler to
							// stop sound.
							setPushFile(0, "0_" + getPushSoundTypeIndex(tv_push_sound.getText().toString()) + "_" + getPushSoundTimeIndex(t1));
							showHint(5000);
						}
					});
			picker.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes both dialogs and stops any preview so nothing outlives the screen.
		DialogUtils.dismissDialog(picker,pDialog);
		//停止播放通知声音
		CrashApplication.sSelbenixWifiSDK.pausePlayCustomSound();
	}

}
