/*
 * Validates a password change against the copy stored for this camera, then sends SET_USER with
 * the stored user name and the new password. On a successful reply the new password is written to
 * the stored camera. mNewPassword carries the value from save to that reply.
 */
package com.elnodor.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velrevia.R;
import com.velrevia.content.VelreViaDefines;
import com.elnodor.activity.CameraBaseActivity;
import com.elnodor.base.HiToast;
import com.elnodor.base.HiTools;

/** Changes the camera's login password; the app logs in with the new one from then on. */
public class PasswordSettingActivity extends CameraBaseActivity {
	static final int SET_USER = 12290;
	private EditText et_old, et_new, et_confirm;
	/**
	 * Held until the reply, because onIOCtrl gets only a status, not the password that was sent.
	 */
	private String mNewPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_password_setting);
		initTitle(getString(R.string.n66_password_title));
		et_old = (EditText) findViewById(R.id.et_old);
		et_new = (EditText) findViewById(R.id.et_new);
		et_confirm = (EditText) findViewById(R.id.et_confirm);
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String old = et_old.getText().toString(), pwd = et_new.getText().toString();
		// The old password is checked against the locally stored one, not asked of the camera.
		if (!old.equals(mCamera.getPassword())) {
			HiToast.showToast(this, getString(R.string.n66_password_old_wrong));
		} else if (pwd.length() == 0) {
			HiToast.showToast(this, getString(R.string.n66_password_empty));
		} else if (HiTools.isMaxLength(pwd, 31)) {
			HiToast.showToast(this, getString(R.string.n66_too_long));
		} else if (!pwd.equals(et_confirm.getText().toString())) {
			// The confirmation is compared last, after the length checks.
			HiToast.showToast(this, getString(R.string.n66_password_differ));
		} else {
			mNewPassword = pwd;
			send(SET_USER, VelreViaDefines.HI_P2P_S_USER.parseContent(bytes(mCamera.getUsername()), bytes(pwd)));
		}
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
		if (cmd != SET_USER)
			return;
		// The local copy changes only on success, so the app keeps logging in with whichever
		// password the camera accepted.
		if (status == 0) {
			mCamera.setPassword(mNewPassword);
			// Persists the change, so it survives restarts.
			mCamera.updateInDatabase(this);
		}
		// saved receives the status whether or not the change succeeded.
		saved(status);
	}
}
