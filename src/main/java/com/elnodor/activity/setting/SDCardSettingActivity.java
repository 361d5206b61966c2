/*
 * Asks the camera for its SD card state when the screen opens and again after each format attempt,
 * and fills three labels from the reply that comes back through onIOCtrl. The format button is
 * enabled only while the latest reply reports a card, and the format command is sent only once the
 * user confirms in a dialog.
 */
package com.elnodor.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velrevia.R;
import com.velrevia.content.VelreViaDefines;
import com.elnodor.activity.CameraBaseActivity;
import com.elnodor.base.HiToast;

/** The camera's SD card: whether one is in, its size and free space; formats it after asking. */
public class SDCardSettingActivity extends CameraBaseActivity {
	static final int GET_SD = 12820, FORMAT_SD = 12821;
	private TextView tv_status, tv_total, tv_free;
	private View btn_format;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a camera nothing is laid out, so the view fields stay null.
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_sdcard_setting);
		initTitle(getString(R.string.n66_sd_title));
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_free = (TextView) findViewById(R.id.tv_free);
		btn_format = findViewById(R.id.btn_format);
		// Stays disabled until GET_SD answers with a card present, so a format cannot be asked for
		// an empty slot.
		btn_format.setEnabled(false);
		btn_format.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SDCardSettingActivity.this).setMessage(R.string.n66_sd_format_ask)
						.setPositiveButton(R.string.n66_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								send(FORMAT_SD, new byte[0]);
							}
						}).setNegativeButton(R.string.n66_cancel, null).show();
			}
		});
		send(GET_SD, new byte[0]);
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
		if (cmd == GET_SD && status == 0) {
			VelreViaDefines.HI_P2P_S_SD_INFO sd = new VelreViaDefines.HI_P2P_S_SD_INFO(data);
			boolean in = sd.u32Status == 1;
			tv_status.setText(in ? R.string.n66_sd_ready : R.string.n66_sd_none);
			// With no card, total and free show 0 whatever the reply holds.
			tv_total.setText(getString(R.string.n66_sd_total, in ? sd.u32Total : 0));
			tv_free.setText(getString(R.string.n66_sd_free, in ? sd.u32Free : 0));
			btn_format.setEnabled(in);
		} else if (cmd == FORMAT_SD) {
			HiToast.showToast(this, getString(status == 0 ? R.string.n66_sd_formatted : R.string.n66_set_failed));
			// Asks again so the labels show the space after the format, or the unchanged state if
			// it failed.
			send(GET_SD, new byte[0]);
		}
	}
}
