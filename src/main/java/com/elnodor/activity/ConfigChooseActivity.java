package com.elnodor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velrevia.R;
import com.elnodor.base.TitleView;
import com.elnodor.main.HiActivity;

/**
 * Picks how a device of the "DeviceType" extra joins the Wi-Fi: smart config or its own access
 * point. WifiAirPrepareActivity goes on with the type and "isApConfig".
 */
public class ConfigChooseActivity extends HiActivity implements View.OnClickListener {
	private String mDeviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n66_config_choose);
		mDeviceType = getIntent().getStringExtra("DeviceType");
		if (mDeviceType == null)
			mDeviceType = "KR-WD3";
		TitleView title = (TitleView) findViewById(R.id.title_top);
		title.setTitle(getString(R.string.n66_choose_title));
		title.setButton(0);
		title.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				finish();
			}
		});
		findViewById(R.id.btn_smart).setOnClickListener(this);
		findViewById(R.id.btn_ap).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, WifiAirPrepareActivity.class);
		intent.putExtra("DeviceType", mDeviceType);
		intent.putExtra("isApConfig", v.getId() == R.id.btn_ap);
		startActivity(intent);
	}
}
