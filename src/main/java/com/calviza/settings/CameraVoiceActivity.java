/*
 * Shows and edits the device's volume settings: two on/off tip switches and three volume levels.
 * onCreate resolves the info manager for the "uid" camera, and initView binds the views, requests
 * the current state and attaches listeners. The state arrives in the SDK callback, is kept in two
 * maps, and is applied to the widgets by handler on a GET_DATA message. Each toggle click or seek
 * bar release sends one value to the device, and the outcome returns through handler as a toast.
 */
package com.calviza.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.TitleView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;

import java.util.HashMap;

public class CameraVoiceActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener{
	private int cameraId;
	private IXmInfoManager mXmInfoManager;
	private ToggleButton tb_video;
	private ToggleButton tb_wifi;
	private SeekBar seekbar_talk;
	private SeekBar seekbar_voice;
	private SeekBar seekbar_mic;
	
	/**
	 * Last values read from the device, filled only by the xmGetVolumeState callback and read by
	 * the GET_DATA branch; null until that request succeeds.
	 */
	private HashMap<XmVolume.TipVolumeType, Boolean> TipVolumeTypeHashMap;
	private HashMap<XmVolume.VolumeValueType, Integer> VolumeValueTypeHashMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_voice_pw);
		
		Intent intent = getIntent();
		if (intent != null) {
			cameraId = intent.getIntExtra("uid", 0);
		} else {
			finish();
		}
		mXmInfoManager = XmSystem.getInstance().xmGetInfoManager(cameraId);
		initView();
	}

	private void initView() {
		TitleView tv = (TitleView) findViewById(R.id.title_top);
		tv.setTitle(getString(R.string.pw_settings_volume));
		tv.setButton(0);
		tv.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
			
			@Override
			public void OnNavigationButtonClick(int which) {
				if(which == 0)
					finish();
			}
		});
		
		tb_video = (ToggleButton) findViewById(R.id.tb_video);
		tb_wifi = (ToggleButton) findViewById(R.id.tb_wifi);
		seekbar_talk = (SeekBar) findViewById(R.id.seekbar_talk);
		seekbar_voice = (SeekBar) findViewById(R.id.seekbar_voice);
		seekbar_mic = (SeekBar) findViewById(R.id.seekbar_mic);
		
		// The request goes out before the listeners below are attached; the widgets keep their
		// layout defaults until GET_DATA is handled.
		mXmInfoManager.xmGetVolumeState(new OnXmVolumeSwitchListener() {
			@Override
			public void onErr(XmErrInfo info) {
				LogUtils.w("PW_SDK", "SettingsActivity GetVolumeState Error = "+ info);
				ToastUtils.showShort(CameraVoiceActivity.this, getString(R.string.kr_loading_data_failed) + "(" + info + ")");
			}
			
			@Override
			public void onSuc(HashMap<XmVolume.TipVolumeType, Boolean> map1,
					HashMap<XmVolume.VolumeValueType, Integer> map2) {
				LogUtils.i("PW_SDK", "SettingsActivity GetVolumeState Success");
				// Both maps are stored before the message is posted, so handleMessage finds them
				// set when it runs.
				TipVolumeTypeHashMap = map1;
				VolumeValueTypeHashMap = map2;
				Message.obtain(handler, Handler_key.GET_DATA.ordinal()).sendToTarget();
			}
		});
		
		// A ToggleButton flips its checked state before calling the click listener, so isChecked
		// below is the value the user just chose. On failure only a toast shows and the toggle
		// keeps that state.
		tb_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mXmInfoManager.xmSetVolumeSwitch(new OnXmSimpleListener() {
					
					@Override
					public void onErr(XmErrInfo info) {
						LogUtils.w("PW_SDK", "SettingsActivity SetVideoVolumeSwitch Error = "+ info);
						Message.obtain(handler, Handler_key.SET_FAIL.ordinal(), info).sendToTarget();
					}
					
					@Override
					public void onSuc() {
						LogUtils.i("PW_SDK", "SettingsActivity SetVideoVolumeSwitch Success");
						Message.obtain(handler, Handler_key.SET_SUCC.ordinal()).sendToTarget();
					}
				}, XmVolume.TipVolumeType.StreamType, tb_video.isChecked());
			}
		});
		
		// Same flow as tb_video, but writes the NetConnect tip switch.
		tb_wifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mXmInfoManager.xmSetVolumeSwitch(new OnXmSimpleListener() {
					
					@Override
					public void onErr(XmErrInfo info) {
						LogUtils.w("PW_SDK", "SettingsActivity SetWifiVolumeSwitch Error = "+ info);
						Message.obtain(handler, Handler_key.SET_FAIL.ordinal(), info).sendToTarget();
					}
					
					@Override
					public void onSuc() {
						LogUtils.i("PW_SDK", "SettingsActivity SetWifiVolumeSwitch Success");
						Message.obtain(handler, Handler_key.SET_SUCC.ordinal()).sendToTarget();
					}
				}, XmVolume.TipVolumeType.NetConnect, tb_wifi.isChecked());
			}
		});
		
		seekbar_talk.setOnSeekBarChangeListener(this);
		seekbar_voice.setOnSeekBarChangeListener(this);
		seekbar_mic.setOnSeekBarChangeListener(this);
	}

	/**
	 * msg.what carries the ordinal and handleMessage decodes it with values(), so both ends depend
	 * on this order.
	 */
	private enum Handler_key {
		SET_SUCC,SET_FAIL,GET_DATA;
	}

	/**
	 * Left empty so dragging sends nothing. setProgress in GET_DATA reaches only this method, so
	 * loading values does not write them back.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Sends one write per release with the bar's final progress, choosing the volume type by the
	 * bar's id; the three cases differ only in that type and the log text.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.seekbar_mic:
			mXmInfoManager.xmSetVolumeValue(new OnXmSimpleListener() {
				
				@Override
				public void onErr(XmErrInfo info) {
					LogUtils.w("PW_SDK", "SettingsActivity SetVolumeValue-mic Error = "+ info);
					Message.obtain(handler, Handler_key.SET_FAIL.ordinal(), info).sendToTarget();
				}
				
				@Override
				public void onSuc() {
					LogUtils.i("PW_SDK", "SettingsActivity SetVolumeValue-mic Success");
					Message.obtain(handler, Handler_key.SET_SUCC.ordinal()).sendToTarget();
				}
			}, XmVolume.VolumeValueType.MicVolume, seekBar.getProgress());
			break;

		case R.id.seekbar_talk:
			mXmInfoManager.xmSetVolumeValue(new OnXmSimpleListener() {
				
				@Override
				public void onErr(XmErrInfo info) {
					LogUtils.w("PW_SDK", "SettingsActivity SetVolumeValue-talk Error = "+ info);
					Message.obtain(handler, Handler_key.SET_FAIL.ordinal(), info).sendToTarget();
				}
				
				@Override
				public void onSuc() {
					LogUtils.i("PW_SDK", "SettingsActivity SetVolumeValue-talk Success");
					Message.obtain(handler, Handler_key.SET_SUCC.ordinal()).sendToTarget();
				}
			}, XmVolume.VolumeValueType.IntercomVolume, seekBar.getProgress());
			break;

		case R.id.seekbar_voice:
			mXmInfoManager.xmSetVolumeValue(new OnXmSimpleListener() {
				
				@Override
				public void onErr(XmErrInfo info) {
					LogUtils.w("PW_SDK", "SettingsActivity SetVolumeValue-voice Error = "+ info);
					Message.obtain(handler, Handler_key.SET_FAIL.ordinal(), info).sendToTarget();
				}
				
				@Override
				public void onSuc() {
					LogUtils.i("PW_SDK", "SettingsActivity SetVolumeValue-voice Success");
					Message.obtain(handler, Handler_key.SET_SUCC.ordinal()).sendToTarget();
				}
			}, XmVolume.VolumeValueType.TipVolume, seekBar.getProgress());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs the UI side of each SDK callback; on failure msg.obj is the XmErrInfo itself, shown
	 * through string concatenation.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Handler_key what = Handler_key.values()[msg.what];
			switch (what) {
			case SET_SUCC:
				ToastUtils.showShort(CameraVoiceActivity.this,getString(R.string.kr_device_set_success));
				break;
			case SET_FAIL:
				ToastUtils.showShort(CameraVoiceActivity.this,getString(R.string.kr_device_set_failed)+"("+msg.obj+")");
				break;
			case GET_DATA:
				// Each get result is unboxed, so both maps must hold every key read here, or a
				// NullPointerException is thrown. setChecked does not fire the toggles' click
				// listeners, so nothing is sent back.
				tb_video.setChecked(TipVolumeTypeHashMap.get(XmVolume.TipVolumeType.StreamType));
				tb_wifi.setChecked(TipVolumeTypeHashMap.get(XmVolume.TipVolumeType.NetConnect));
				seekbar_talk.setProgress(VolumeValueTypeHashMap.get(XmVolume.VolumeValueType.IntercomVolume));
				seekbar_voice.setProgress(VolumeValueTypeHashMap.get(XmVolume.VolumeValueType.TipVolume));
				seekbar_mic.setProgress(VolumeValueTypeHashMap.get(XmVolume.VolumeValueType.MicVolume));
				break;
			default:
				break;
			}
		};
	};
}
