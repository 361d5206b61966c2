package com.elnodor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrevia.R;
import com.elnodor.base.HiToast;
import com.elnodor.base.HiTools;

/**
 * The name of a camera and the login the app uses for it. A new name is also given to its device
 * on the account; a new login makes the app connect again with it.
 */
public class EditCameraActivity extends CameraBaseActivity {
	private EditText et_name, et_user, et_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_edit_camera);
		initTitle(getString(R.string.n66_edit_title));
		et_name = (EditText) findViewById(R.id.et_name);
		et_user = (EditText) findViewById(R.id.et_user);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		((TextView) findViewById(R.id.tv_uid)).setText(mCamera.getUid());
		et_name.setText(mCamera.getNikeName());
		et_user.setText(mCamera.getUsername());
		et_pwd.setText(mCamera.getPassword());
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String name = text(et_name), user = text(et_user), pwd = et_pwd.getText().toString();
		if (name.length() == 0) {
			HiToast.showToast(this, getString(R.string.n66_name_empty));
			return;
		}
		if (user.length() == 0) {
			HiToast.showToast(this, getString(R.string.n66_user_empty));
			return;
		}
		if (HiTools.isMaxLength(name, 32) || HiTools.isMaxLength(user, 31) || HiTools.isMaxLength(pwd, 31)) {
			HiToast.showToast(this, getString(R.string.n66_too_long));
			return;
		}
		if (!name.equals(mCamera.getNikeName())) {
			mCamera.setNikeName(name);
			if (mCamera.getKrdevice() != null)
				setDeviceName(mCamera.getKrdevice(), name, mCamera.getKrdevice().getAddress());
		}
		if (!user.equals(mCamera.getUsername()) || !pwd.equals(mCamera.getPassword())) {
			mCamera.setUsername(user);
			mCamera.setPassword(pwd);
			mCamera.disconnect();
			mCamera.connect();
		}
		mCamera.updateInDatabase(this);
		HiToast.showToast(this, getString(R.string.n66_set_success));
		finish();
	}

	/** A new login ends the session on purpose: the screen stays. */
	@Override
	protected void onSessionState(int state) {
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
	}
}
