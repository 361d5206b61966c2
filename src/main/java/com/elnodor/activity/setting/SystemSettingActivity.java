/*
 * Shows a reboot and a reset button only for commands the camera reports it can do, and sends the
 * chosen command after the user confirms. On success of either it shows a restart notice and
 * closes the screen; after a reset it first stores admin/admin as this camera's login in the
 * database.
 */
package com.elnodor.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.velrevia.R;
import com.elnodor.activity.CameraBaseActivity;
import com.elnodor.base.HiToast;

/** Restarts the camera or resets it to its factory settings, each after asking. */
public class SystemSettingActivity extends CameraBaseActivity {
	static final int REBOOT = 37121, RESET = 37122;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_system_setting);
		initTitle(getString(R.string.n66_system_title));
		button(R.id.btn_reboot, REBOOT, R.string.n66_reboot_ask);
		button(R.id.btn_reset, RESET, R.string.n66_reset_ask);
	}

	/** Shown when the camera can do cmd. */
	private void button(int id, final int cmd, final int ask) {
		View btn = findViewById(id);
		// GONE rather than INVISIBLE, so an action the camera cannot do leaves no gap in the
		// layout.
		btn.setVisibility(mCamera.getCommandFunction(cmd) ? View.VISIBLE : View.GONE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SystemSettingActivity.this).setMessage(ask)
						.setPositiveButton(R.string.n66_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								send(cmd, new byte[0]);
							}
						}).setNegativeButton(R.string.n66_cancel, null).show();
			}
		});
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
		if (cmd == REBOOT || cmd == RESET) {
			if (status == 0 && cmd == RESET) {
				// The camera's login is admin/admin again.
				mCamera.setUsername("admin");
				mCamera.setPassword("admin");
				mCamera.updateInDatabase(this);
			}
			HiToast.showToast(this, getString(status == 0 ? R.string.n66_restarting : R.string.n66_set_failed));
			// On failure the screen stays open so the user can try again.
			if (status == 0)
				finish();
		}
	}
}
