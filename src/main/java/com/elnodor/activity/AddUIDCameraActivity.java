package com.elnodor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.velrevia.R;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.elnodor.base.A2bigA;
import com.elnodor.base.HiToast;
import com.elnodor.base.HiTools;
import com.elnodor.base.TitleView;
import com.elnodor.bean.HiDataValue;
import com.elnodor.bean.MyCamera;
import com.elnodor.main.HiActivity;

/**
 * Adds an N66 camera by its uid (the "uid" extra fills it in; with "AddType" 1 the camera was just
 * set up and its uid is fixed): binds it to the account as KR-N66, then puts it in the camera list
 * with the login typed here and goes back to the main screen.
 */
public class AddUIDCameraActivity extends HiActivity {
	static final String TYPE = "KR-N66";
	static final int BIND_TIMEOUT_MS = 10000;
	private EditText et_name, et_uid, et_user, et_pwd;
	private String mName, mUid, mUser, mPassword;
	private final Handler handler = new Handler();
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (pDialog != null)
				pDialog.dismiss();
			HiToast.showToast(AddUIDCameraActivity.this, getString(R.string.n66_try_again));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n66_add_uid_camera);
		TitleView title = (TitleView) findViewById(R.id.title_top);
		title.setTitle(getString(R.string.n66_add_title));
		title.setButton(0);
		title.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				finish();
			}
		});
		et_name = (EditText) findViewById(R.id.et_name);
		et_uid = (EditText) findViewById(R.id.et_uid);
		et_uid.setTransformationMethod(new A2bigA());
		et_user = (EditText) findViewById(R.id.et_user);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		// A new camera's login is admin, with the password on its label.
		et_user.setText("admin");
		String uid = getIntent().getStringExtra("uid");
		if (uid != null) {
			et_uid.setText(uid);
			et_uid.setEnabled(getIntent().getIntExtra("AddType", 0) != 1);
		}
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.n66_adding));
		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add();
			}
		});
	}

	private void add() {
		mName = et_name.getText().toString().trim();
		mUid = HiTools.handUid(et_uid.getText().toString());
		mUser = et_user.getText().toString().trim();
		mPassword = et_pwd.getText().toString();
		if (mName.length() == 0) {
			HiToast.showToast(this, getString(R.string.n66_name_empty));
		} else if (mUid.length() == 0) {
			HiToast.showToast(this, getString(R.string.n66_uid_wrong));
		} else if (mUser.length() == 0) {
			HiToast.showToast(this, getString(R.string.n66_user_empty));
		} else if (HiTools.isMaxLength(mName, 32) || HiTools.isMaxLength(mUser, 31)
				|| HiTools.isMaxLength(mPassword, 31)) {
			HiToast.showToast(this, getString(R.string.n66_too_long));
		} else if (find(mUid) != null) {
			HiToast.showToast(this, getString(R.string.n66_camera_exists));
		} else {
			pDialog.show();
			bindSuperDevice(TYPE, mUid, mName, getString(R.string.kr_device_hint_address1));
			handler.postDelayed(timeout, BIND_TIMEOUT_MS);
		}
	}

	private static MyCamera find(String uid) {
		synchronized (HiDataValue.CameraList) {
			for (MyCamera camera : HiDataValue.CameraList)
				if (camera.getUid().equalsIgnoreCase(uid))
					return camera;
		}
		return null;
	}

	@Override
	public void didBindDevice(int code, String status, APPDeviceInfoEntity deviceInfo) {
		handler.removeCallbacks(timeout);
		pDialog.dismiss();
		// 0 bound, 1 bound already; either way the camera goes in the list.
		if (code != 0 && code != 1) {
			HiToast.showToast(this, getString(R.string.n66_add_failed) + ":" + status);
			return;
		}
		MyCamera camera = new MyCamera(getApplicationContext(), mName, mUid, mUser, mPassword);
		// the login typed here, not one saved for this uid before
		camera.setUsername(mUser);
		camera.setPassword(mPassword);
		camera.setKrdevice(deviceInfo);
		camera.saveInCameraList();
		camera.connect();
		HiToast.showToast(this, getString(R.string.n66_add_success));
		Intent intent = new Intent(this, MainActivity_GIZ.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(timeout);
	}
}
