/*
 * Loads the timed-recording settings into a checkbox, a file-length field and a main/sub stream
 * choice when the screen opens. On save it checks the length and sends all three back; the reply
 * to a save goes to saved.
 */
package com.elnodor.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.velrevia.R;
import com.velrevia.content.VelreViaDefines;
import com.elnodor.activity.CameraBaseActivity;
import com.elnodor.base.HiToast;

/** Timed recording to the SD card: on or off, minutes a file (1..120), main or sub stream. */
public class TimeVideoActivity extends CameraBaseActivity {
	static final int GET_REC_AUTO = 24837, SET_REC_AUTO = 24838;
	private CheckBox cb_record;
	private EditText et_file_len;
	private RadioButton rb_main, rb_sub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_time_video);
		initTitle(getString(R.string.n66_timing_title));
		cb_record = (CheckBox) findViewById(R.id.cb_record);
		et_file_len = (EditText) findViewById(R.id.et_file_len);
		rb_main = (RadioButton) findViewById(R.id.rb_main);
		rb_sub = (RadioButton) findViewById(R.id.rb_sub);
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anything outside 1..120 minutes, including the fallback 0 passed to number, is
				// refused with a notice and nothing is sent.
				int len = number(et_file_len, 0);
				if (len < 1 || len > 120) {
					HiToast.showToast(TimeVideoActivity.this, getString(R.string.n66_timing_len_range));
					return;
				}
				// The stream is sent as 1 for sub and 0 for main, the same coding the reply
				// carries in u32Stream.
				send(SET_REC_AUTO, VelreViaDefines.HI_P2P_S_REC_AUTO.parseContent(cb_record.isChecked() ? 1 : 0, len,
						rb_sub.isChecked() ? 1 : 0));
			}
		});
		send(GET_REC_AUTO, new byte[0]);
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
		if (cmd == GET_REC_AUTO && status == 0) {
			// The stream choice follows u32Stream: 1 checks sub, any other value checks main.
			VelreViaDefines.HI_P2P_S_REC_AUTO r = new VelreViaDefines.HI_P2P_S_REC_AUTO(data);
			cb_record.setChecked(r.u32Enable == 1);
			et_file_len.setText(String.valueOf(r.u32FileLen));
			(r.u32Stream == 1 ? rb_sub : rb_main).setChecked(true);
		} else if (cmd == SET_REC_AUTO) {
			saved(status);
		}
	}
}
