/*
 * Shows the app version with a back button. Tapping the logo repeatedly reveals a device serial
 * number and the push registration ID in a hidden text view.
 */
package com.elnodor.main;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevia.R;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.AndroidIdMaker;
import com.selbenix.sdk.util.ui.SettingManager;

public class AboutUsActivity extends Activity {

	private ImageView iv_back, iv_logo;
	private TextView tv_android_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
		initEvents();
	}

	private void initViews() {
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		try {
			// If the package lookup fails, the stack trace is printed and the label keeps its
			// layout text.
			tv_version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_back = (ImageView) findViewById(R.id.about_iv_back);
		tv_android_id = (TextView) findViewById(R.id.tv_android_id);
	}

	/**
	 * Logo tap count; the handler never raises it above 5, so a byte is enough.
	 */
	private byte clickTime;

	private void initEvents() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutUsActivity.this.finish();
			}
		});

		iv_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first five taps only count up. From the sixth tap on, the count stays at 5
				// and each tap rewrites the text with freshly read values.
				if (clickTime < 5) {
					clickTime++;
				} else if (clickTime == 5) {
					// 点击Logo超过5次后，显示android ID和PushId

					String androidId = AndroidIdMaker.getSerialNo();
					String pushId = SettingManager.getInstance(AboutUsActivity.this.getApplicationContext()).getRegistId();

					// An empty push ID yields an empty second line rather than a bare label.
					pushId = StringUtils.isEmpty(pushId) ? "" : "Push ID:" + pushId;

					tv_android_id.setText(String.format("Android ID:%s\n%s", androidId, pushId));
					tv_android_id.setVisibility(View.VISIBLE);
				}

			}
		});
	}
}
