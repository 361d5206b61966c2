package com.elnodor.zxing;

import android.content.Intent;

/**
 * Scans a camera UID or a device IMEI. With "AddType" 2 the code goes back to the caller as
 * RESULT_OK with "uid"; otherwise (adding a camera from the device list) the add-camera screen
 * opens with it.
 */
public class CaptureActivity extends com.selbenix.zxing.activity.CaptureActivity {

	@Override
	protected void deliver(String text) {
		if (getIntent().getIntExtra("AddType", 0) == 2) {
			setResult(RESULT_OK, new Intent().putExtra("uid", text));
		} else {
			Intent intent = new Intent().setClassName(this, "com.elnodor.activity.AddUIDCameraActivity");
			intent.putExtra("uid", text);
			startActivity(intent);
		}
		finish();
	}
}
