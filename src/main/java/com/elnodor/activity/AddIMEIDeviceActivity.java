/*
 * Collects a device name, an address and an identifier of at least 15 characters, then submits a
 * bind request through the inherited bindSuperDevice while a progress dialog is shown. onCreate
 * prefills the name with the device type and the identifier with values from the intent extras.
 * chickDone validates the input and starts the request, then arms a 10-second timeout message.
 * When the didBindDevice callback arrives, it cancels that message and closes the dialog, so
 * whichever comes first ends the wait. Result codes 0 and 1 open the main screen.
 */
package com.elnodor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velrevia.R;
import com.velrevia.widget.NotCopyAndPaste;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.elnodor.base.A2bigA;
import com.elnodor.base.HiToast;
import com.elnodor.base.TitleView;
import com.elnodor.main.HiActivity;

public class AddIMEIDeviceActivity extends HiActivity implements
		View.OnClickListener {
	private EditText add_camera_name_et;
	private EditText add_camera_address_et;
	private EditText add_camera_uid_edt; // IMEI
	private EditText add_camera_psw_et;
	private ProgressDialog pDialog;

	private String str_nike;
	private String str_address;
	private String str_uid; // IMEI
	private String str_password;

	/**
	 * Device type read from the "rfType" extra. It is shown as the default name and passed as the
	 * first argument of the bind call.
	 */
	private String mDevtype;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what is turned back into a Handler_key by its ordinal, so only ordinals of that
			// enum may be sent to this handler.
			switch (Handler_key.values()[msg.what]) {
			case GET_DATA_TIMEOUT:
				DialogUtils.dismissDialog(pDialog);
				HiToast.showToast(AddIMEIDeviceActivity.this,
						getString(R.string.try_again));
				break;
			}
		}
	};

	private enum Handler_key {
		GET_DATA_TIMEOUT
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_view);
		initView();
		Bundle bundle = getIntent().getExtras();

		// The intent must carry both "rfType" and "uid" extras, because a missing one gives null
		// and trim then throws.
		mDevtype = bundle.getString("rfType").trim();

		String uid = bundle.getString("uid").trim();
		add_camera_name_et.setText(mDevtype);
		add_camera_uid_edt.setText(uid);
	}

	/**
	 * 初始化 view
	 */
	private void initView() {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.kr_loading_data));
		TitleView title_top = (TitleView) findViewById(R.id.title_top);
		title_top.setTitle(getResources().getString(R.string.add_device));
		title_top.setButton(0);
		title_top
				.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
					@Override
					public void OnNavigationButtonClick(int which) {
						if (which == 0) {
							finish();
						}
					}
				});
		add_camera_name_et = (EditText) findViewById(R.id.add_camera_name_et);
		add_camera_name_et
				.setCustomSelectionActionModeCallback(new NotCopyAndPaste());
		add_camera_name_et.setSelection(add_camera_name_et.getText().length());
		add_camera_address_et = (EditText) findViewById(R.id.add_camera_address_et);
		add_camera_uid_edt = (EditText) findViewById(R.id.add_camera_uid_edt);
		add_camera_uid_edt.setTransformationMethod(new A2bigA());
		add_camera_psw_et = (EditText) findViewById(R.id.add_camera_psw_et);
		add_camera_psw_et
				.setCustomSelectionActionModeCallback(new NotCopyAndPaste());
		// With the password field hidden, the password-length check in chickDone never applies.
		add_camera_psw_et.setVisibility(View.GONE);
		Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chickDone();
			}
		});
		setOnLoadingProgressDismissListener(new MyDismiss() {
			@Override
			public void OnDismiss() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	private void chickDone() {
		str_nike = add_camera_name_et.getText().toString();
		// The identifier is trimmed and upper-cased before validation, so surrounding spaces do
		// not count toward its length.
		str_uid = add_camera_uid_edt.getText().toString().trim().toUpperCase();
		str_password = add_camera_psw_et.getText().toString().trim();
		str_address = add_camera_address_et.getText().toString();

		if (!NetworkUtils.isNetworkConnected(AddIMEIDeviceActivity.this)) {
			showAlert(getText(R.string.kr_network_is_not_connect));
			return;
		}
		if (TextUtils.isEmpty(str_nike)) {
			HiToast.showToast(this, getString(R.string.tips_username_toshort));
			return;
		}

		if (TextUtils.isEmpty(str_address)) {
			HiToast.showToast(this, getString(R.string.tips_address_toshort));
			return;
		}

		// Only a lower bound is checked, so a value of 14 characters is rejected while values of
		// 15 or 16 characters pass.
		if (str_uid.length() < 15) {
			HiToast.showToast(this, getString(R.string.tips_imei_toshort));
			return;
		}
		if (add_camera_psw_et.getVisibility() == View.VISIBLE && str_password.length() < 4) {
			HiToast.showToast(this, getString(R.string.tips_password_tolong));
			return;
		}

		DialogUtils.showDialog(this, pDialog);
		// A "0" is prepended to the identifier, so a 15-character entry is sent as 16 characters.
		bindSuperDevice(mDevtype, "0"+str_uid, str_nike, str_address);
		// If no result arrives within 10,000 ms, the handler closes the dialog and asks the user
		// to try again.
		handler.sendEmptyMessageDelayed(Handler_key.GET_DATA_TIMEOUT.ordinal(),
				10 * 1000);
	}

	@Override
	public void didBindDevice(int code, String msg,
			APPDeviceInfoEntity devinfo) {
		DialogUtils.dismissDialog(pDialog);
		// Removing the pending timeout keeps the retry toast from appearing after a result has
		// already been shown.
		handler.removeMessages(Handler_key.GET_DATA_TIMEOUT.ordinal());
		// Codes 0 and 1 are both treated as success; any other code shows the failure text with
		// msg appended after a colon.
		if (code == 0 || code == 1) {
			Toast.makeText(
					AddIMEIDeviceActivity.this,
					getString(R.string.w10c_bind_device_success),
					Toast.LENGTH_SHORT).show();
			startActivity(new Intent(AddIMEIDeviceActivity.this,
					MainActivity_GIZ.class));
		} else {
			Toast.makeText(
					AddIMEIDeviceActivity.this,
					getString(R.string.w10c_bind_device_failed) + ":" + msg,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(pDialog);
		// A timeout still queued would otherwise fire after the activity is gone.
		handler.removeMessages(Handler_key.GET_DATA_TIMEOUT.ordinal());
	}
}
