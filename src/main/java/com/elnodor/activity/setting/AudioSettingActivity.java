/*
 * Reads the camera's audio switch and its input and output volumes with GET_AUDIO, and sends all
 * three back with SET_AUDIO on save. Each seek bar holds the volume minus one.
 */
package com.elnodor.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.velrevia.R;
import com.velrevia.content.VelreViaDefines;
import com.elnodor.activity.CameraBaseActivity;

/** The camera's sound: on or off, microphone and speaker volume 1..100. */
public class AudioSettingActivity extends CameraBaseActivity {
	static final int GET_AUDIO = 12561, SET_AUDIO = 12562;
	private CheckBox cb_audio;
	private SeekBar sb_in, sb_out;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_audio_setting);
		initTitle(getString(R.string.n66_audio_title));
		cb_audio = (CheckBox) findViewById(R.id.cb_audio);
		sb_in = (SeekBar) findViewById(R.id.sb_in);
		sb_out = (SeekBar) findViewById(R.id.sb_out);
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Progress 0 is sent as volume 1, and every step adds one.
				send(SET_AUDIO, VelreViaDefines.HI_P2P_S_AUDIO_ATTR.parseContent(cb_audio.isChecked() ? 1 : 0,
						sb_in.getProgress() + 1, sb_out.getProgress() + 1));
			}
		});
		send(GET_AUDIO, new byte[0]);
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
		// A failed get leaves the controls as the layout defines them.
		if (cmd == GET_AUDIO && status == 0) {
			VelreViaDefines.HI_P2P_S_AUDIO_ATTR a = new VelreViaDefines.HI_P2P_S_AUDIO_ATTR(data);
			cb_audio.setChecked(a.u32Enable == 1);
			// A camera volume of 1 becomes progress 0.
			sb_in.setProgress(a.u32InVol - 1);
			sb_out.setProgress(a.u32OutVol - 1);
		} else if (cmd == SET_AUDIO) {
			saved(status);
		}
	}
}
