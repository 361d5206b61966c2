/*
 * Collects a device IMEI, either typed or filled in from the scan screen, and passes it on to
 * AddIMEIDeviceActivity together with the device type this screen was started with. The window is
 * set to show over the lock screen, turn the screen on and keep it on. A scan result only fills
 * the text field, and nothing moves on until Add is tapped and the trimmed text is checked.
 */
package com.elnodor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.zxing.CaptureActivity;

public class NSD05_AddDeviceActivity extends BaseActivity implements
		View.OnClickListener {

	private String mIMEI;
	private EditText et_IMEI;
	private ImageView ivBack;
	/**
	 * Read from the "DeviceType" extra and sent on unchanged as "rfType".
	 */
	private String deviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceType = getIntent().getStringExtra("DeviceType");
		initWindow();
		setContentView(R.layout.activity_add_device_nsd05);
		initView();
	}

	private void initWindow() {
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);

		et_IMEI = (EditText) findViewById(R.id.et_IMEI);
		findViewById(R.id.ivScan).setOnClickListener(this);

		findViewById(R.id.btnAdd).setOnClickListener(this);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.kr_adding));
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setCancelable(false);

	}

	@Override
	public void onClick(View v) {
		// Resource ids from a library module are not constants, so no switch
		int id = v.getId();
		if (id == R.id.ivBack) {
			finish();
		} else if (id == R.id.ivScan) {
			// Request code 1 plus "AddType" 2; onActivityResult ignores the request code, so any
			// RESULT_OK writes its "uid" extra into the field.
			startActivityForResult(new Intent(this, CaptureActivity.class).putExtra("AddType", 2), 1);
		} else if (id == R.id.btnAdd) {
			// Trimming makes whitespace-only input empty, so getStatue rejects it.
			mIMEI = et_IMEI.getText().toString().trim();
			getStatue();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan leaves the typed text as it was.
		if (resultCode == RESULT_OK)
			et_IMEI.setText(data.getStringExtra("uid"));
	}

	private void getStatue() {
		// Empty input only shows a toast and starts nothing.
		if (StringUtils.isEmpty(mIMEI)) {
			ToastUtils.showLong(getApplicationContext(),
					R.string.please_input_imei);
			return;
		}
		Intent intent = new Intent(this, AddIMEIDeviceActivity.class);
		intent.putExtra("rfType", deviceType);
		intent.putExtra("uid", mIMEI);
		startActivity(intent);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(pDialog);
	}

	@Override
	public void onBackPressed() {
		// Sends the back key through ivBack's click handler, so it finishes this screen just like
		// tapping the back icon.
		ivBack.performClick();
	}
}
