/*
 * Adds an install-mode button to the fish-eye live view and writes the current mode into the
 * title. When the camera's isFirst is false, onCreate opens the mode dialog at once. A choice
 * updates the camera object, stores the mode and a cache flag under the uid, sets isFirst so the
 * dialog is not opened automatically again, and refreshes the title.
 */
package com.velrevia.activity.FishEye;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velrevia.R;
import com.elnodor.activity.LiveViewActivity;
import com.elnodor.utils.SharePreUtils;

/**
 * Live view of a fish-eye camera. The first time, the user says how it is mounted (mInstallMode:
 * 0 ceiling, 1 wall, 2 desk); the choice is kept per uid for the device list to read.
 */
public class FishEyeActivity extends LiveViewActivity {
	private Button btn_mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a camera the mode button stays hidden and no dialog appears.
		if (mCamera == null)
			return;
		btn_mode = (Button) findViewById(R.id.btn_mode);
		btn_mode.setVisibility(View.VISIBLE);
		btn_mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askMode();
			}
		});
		showMode();
		if (!mCamera.isFirst)
			askMode();
	}

	private void showMode() {
		String[] modes = getResources().getStringArray(R.array.n66_install_modes);
		// An out-of-range mode, e.g. -1, is reset to 0 so the array index is valid.
		if (mCamera.mInstallMode < 0 || mCamera.mInstallMode >= modes.length)
			mCamera.mInstallMode = 0;
		String mode = modes[mCamera.mInstallMode];
		initTitle(getString(R.string.n66_fish_title, mCamera.getNikeName(), mode));
	}

	private void askMode() {
		new AlertDialog.Builder(this).setTitle(R.string.n66_fish_mode)
				.setSingleChoiceItems(R.array.n66_install_modes, mCamera.mInstallMode,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mCamera.mInstallMode = which;
								mCamera.isFirst = true;
								// Both values are stored per uid so that other screens can read
								// the choice.
								SharePreUtils.putInt("mInstallMode", FishEyeActivity.this, mCamera.getUid(), which);
								SharePreUtils.putBoolean("cache", FishEyeActivity.this, mCamera.getUid(), true);
								showMode();
								dialog.dismiss();
							}
						}).show();
	}
}
