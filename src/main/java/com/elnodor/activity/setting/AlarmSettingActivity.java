/*
 * Reads the camera's motion detection switch and sensitivity with GET_MD into a checkbox and seek
 * bar, and sends both back with SET_MD on save. The seek bar counts from 0 while the sensitivity
 * counts from 1, so every conversion between them adds or subtracts one.
 */
package com.elnodor.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrevia.R;
import com.velrevia.content.VelreViaDefines;
import com.elnodor.activity.CameraBaseActivity;

/** Motion detection of the camera: on or off, and its sensitivity 1..100. */
public class AlarmSettingActivity extends CameraBaseActivity {
	static final int GET_MD = 12800, SET_MD = 12801;
	private CheckBox cb_motion;
	private SeekBar sb_sensitivity;
	private TextView tv_sensitivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_alarm_setting);
		initTitle(getString(R.string.n66_motion_title));
		cb_motion = (CheckBox) findViewById(R.id.cb_motion);
		tv_sensitivity = (TextView) findViewById(R.id.tv_sensitivity);
		sb_sensitivity = (SeekBar) findViewById(R.id.sb_sensitivity);
		sb_sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress p is shown as p+1, so progress 0 shows sensitivity 1.
				tv_sensitivity.setText(getString(R.string.n66_motion_sensitivity, progress + 1));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same plus-one mapping is applied to what is sent.
				send(SET_MD, VelreViaDefines.HI_P2P_S_MD_PARAM.parseContent(cb_motion.isChecked() ? 1 : 0,
						sb_sensitivity.getProgress() + 1));
			}
		});
		send(GET_MD, new byte[0]);
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
		if (cmd == GET_MD && status == 0) {
			VelreViaDefines.HI_P2P_S_MD_PARAM md = new VelreViaDefines.HI_P2P_S_MD_PARAM(data);
			cb_motion.setChecked(md.u32Enable == 1);
			// Sensitivity 50 from the camera becomes progress 49.
			sb_sensitivity.setProgress(md.u32Sensitivity - 1);
			// Set directly as well, because setProgress does not call onProgressChanged when the
			// progress is unchanged.
			tv_sensitivity.setText(getString(R.string.n66_motion_sensitivity, md.u32Sensitivity));
		} else if (cmd == SET_MD) {
			saved(status);
		}
	}
}
