/*
 * Shows the camera's name and uid at once, then sends GET_DEV_INFO and, on a successful reply,
 * replaces the text with that header plus model, firmware version, address, SSID and user count.
 */
package com.elnodor.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.velrevia.R;
import com.velrevia.content.VelreViaDefines;
import com.elnodor.activity.CameraBaseActivity;

/** What the camera says about itself: model, firmware, address, Wi-Fi and users watching. */
public class DeviceInfoActivity extends CameraBaseActivity {
	static final int GET_DEV_INFO = 12840;
	private TextView tv_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_device_info);
		initTitle(getString(R.string.n66_info_title));
		tv_info = (TextView) findViewById(R.id.tv_info);
		// Shown before the reply, so the header remains even if the request fails.
		tv_info.setText(getString(R.string.n66_info_head, mCamera.getNikeName(), mCamera.getUid()));
		send(GET_DEV_INFO, new byte[0]);
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
		if (cmd == GET_DEV_INFO && status == 0) {
			VelreViaDefines.HI_P2P_S_DEV_INFO d = new VelreViaDefines.HI_P2P_S_DEV_INFO(data);
			// The header is rebuilt rather than appended to, so a repeated reply does not
			// duplicate it.
			tv_info.setText(getString(R.string.n66_info_head, mCamera.getNikeName(), mCamera.getUid()) + "\n"
					+ getString(R.string.n66_info_body, text(d.strModel), text(d.strVersion), text(d.strIp),
							text(d.strSsid), d.u32Users));
		}
	}
}
