/*
 * Edits the video parameters of one stream at a time: opening asks for the main stream, and
 * switching the radio group asks for the newly checked stream's values. A reply is shown only if
 * it belongs to the stream now checked, so a late answer for the previously selected stream does
 * not overwrite the fields. Saving checks the ranges first and sends the values for the checked
 * stream.
 */
package com.elnodor.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.velrevia.R;
import com.velrevia.content.VelreViaDefines;
import com.elnodor.activity.CameraBaseActivity;
import com.elnodor.base.HiToast;

/** Video of the main or sub stream: bit rate (32..8192 kbit/s), frame rate (1..30), quality 1..6. */
public class VideoSettingActivity extends CameraBaseActivity {
	static final int GET_VIDEO = 12545, SET_VIDEO = 12546;
	private RadioGroup rg_stream;
	private EditText et_bitrate, et_frame;
	private SeekBar sb_quality;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_video_setting);
		initTitle(getString(R.string.n66_video_title));
		rg_stream = (RadioGroup) findViewById(R.id.rg_stream);
		et_bitrate = (EditText) findViewById(R.id.et_bitrate);
		et_frame = (EditText) findViewById(R.id.et_frame);
		sb_quality = (SeekBar) findViewById(R.id.sb_quality);
		rg_stream.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the stream matters in a read request; the other three values are sent as 0.
				send(GET_VIDEO, VelreViaDefines.HI_P2P_S_VIDEO_PARAM.parseContent(stream(), 0, 0, 0));
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int bitrate = number(et_bitrate, 0), frame = number(et_frame, 0);
				if (bitrate < 32 || bitrate > 8192 || frame < 1 || frame > 30) {
					HiToast.showToast(VideoSettingActivity.this, getString(R.string.n66_video_range));
					return;
				}
				// The seek bar counts from 0 and the camera's quality from 1: progress 5 is sent
				// as quality 6.
				send(SET_VIDEO, VelreViaDefines.HI_P2P_S_VIDEO_PARAM.parseContent(stream(), bitrate, frame,
						sb_quality.getProgress() + 1));
			}
		});
		// Asks with stream 0, which stream() also returns while rb_sub is not checked.
		send(GET_VIDEO, VelreViaDefines.HI_P2P_S_VIDEO_PARAM.parseContent(0, 0, 0, 0));
	}

	private int stream() {
		// Any checked id other than rb_sub, including -1 when nothing is checked, counts as the
		// main stream.
		return rg_stream.getCheckedRadioButtonId() == R.id.rb_sub ? 1 : 0;
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
		if (cmd == GET_VIDEO && status == 0) {
			VelreViaDefines.HI_P2P_S_VIDEO_PARAM v = new VelreViaDefines.HI_P2P_S_VIDEO_PARAM(data);
			if (v.u32Stream != stream())
				return;
			et_bitrate.setText(String.valueOf(v.u32Bitrate));
			et_frame.setText(String.valueOf(v.u32Frame));
			sb_quality.setProgress(v.u32Quality - 1);
		} else if (cmd == SET_VIDEO) {
			saved(status);
		}
	}
}
