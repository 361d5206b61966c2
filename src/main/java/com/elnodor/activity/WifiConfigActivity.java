/*
 * Shows a two-level chooser for picking a device model to configure, and each choice opens a setup
 * activity with the model string in the "DeviceType" extra. Two ScrollViews share the screen:
 * ll_type holds the first-level choices, and scrollView is shown in its place after the tv_n66
 * option. isAnimation records whether ll_type has been slid away, so that the back icon and the
 * hardware back key restore it instead of closing the screen.
 */
package com.elnodor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.velrevia.R;
import com.selbenix.BaseActivity;

public class WifiConfigActivity extends BaseActivity {

	private ScrollView scrollView;
	private Animation animation_out, animation_in, animation_out1,
			animation_in1;
	/**
	 * True only while ll_type is hidden after the tv_n66 switch; it decides whether back restores
	 * the list or calls finish().
	 */
	private boolean isAnimation;
	private ImageView ivBack;
	private ScrollView ll_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_choose);
		initView();
	}

	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ll_type = (ScrollView) findViewById(R.id.ll_type);
		String nowDevType = "KR-WSD05";
		String beforeHiddenDevType = "KR-N660";
		// 设备类型为 KR-N660 时隐藏类型选择
		int openOrClose = nowDevType.hashCode()==beforeHiddenDevType.hashCode()&&nowDevType.equals(beforeHiddenDevType) ? 0 : -1;
		if (openOrClose==0) {
			ll_type.setVisibility(View.GONE);
		}
		// Loaded once here and reused by doClick: the bottom pair plays when moving to the second
		// list, the top pair when going back.
		animation_out = AnimationUtils
				.loadAnimation(this, R.anim.out_from_bottom);
		animation_in = AnimationUtils.loadAnimation(this, R.anim.in_from_bottom);
		animation_out1 = AnimationUtils.loadAnimation(this, R.anim.out_from_top);
		animation_in1 = AnimationUtils.loadAnimation(this, R.anim.in_from_top);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.rl_smartlink:
			// Cleared before leaving, so a back press after returning calls finish() instead of
			// restoring ll_type.
			isAnimation = false;
			Intent smartLink = new Intent(this, WifiAirPrepareActivity.class);
			smartLink.putExtra("DeviceType", "KR-N66");
			startActivity(smartLink);
			break;
		case R.id.rl_wirelink:
			// 有线连接
			break;
		case R.id.rl_aplink:
			// ap模式
			isAnimation = false;
			Intent inte = new Intent(this, WifiApPrepareActivity.class);
			startActivity(inte);
			break;
		case R.id.tv_n66:
			// smartlink选项
			isAnimation = true;
			// The animations run first and GONE is then set at once; ll_type is removed from
			// layout while its exit animation plays.
			ll_type.startAnimation(animation_out);
			scrollView.startAnimation(animation_in);
			ll_type.setVisibility(View.GONE);
			break;
		case R.id.tv_n68:
			isAnimation = false;
			Intent inte1 = new Intent(this, WifiAirPrepareActivity.class);
			inte1.putExtra("DeviceType", "KR-N68");
			startActivity(inte1);
			break;
		case R.id.tv_n65:
			isAnimation = false;
			Intent inte2 = new Intent(this, WifiAirPrepareActivity.class);
			inte2.putExtra("DeviceType", "KR-N65");
			startActivity(inte2);
			break;
		case R.id.tv_n662:
			isAnimation = false;
			Intent inte4 = new Intent(this, WifiAirPrepareActivity.class);
			inte4.putExtra("DeviceType", "KR-N662");
			startActivity(inte4);
			break;
		case R.id.tv_n663:
			isAnimation = false;
			Intent inte5 = new Intent(this, WifiAirPrepareActivity.class);
			inte5.putExtra("DeviceType", "KR-N663");
			startActivity(inte5);
			break;
		case R.id.tv_n692:
			isAnimation = false;
			Intent inte3 = new Intent(this, WifiAirPrepareActivity.class);
			inte3.putExtra("DeviceType", "KR-N692");
			startActivity(inte3);
			break;
		case R.id.ivBack:
			// Restoring the list also resets the flag, so a second back press finishes the
			// activity.
			if (isAnimation) {
				ll_type.setVisibility(View.VISIBLE);
				ll_type.startAnimation(animation_in1);
				scrollView.startAnimation(animation_out1);
				isAnimation = false;
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * WD3 goes to ConfigChooseActivity rather than the air-config screen the other model handlers
	 * open.
	 */
	public void doWD3Click(View v) {
		isAnimation = false;
		Intent wd3Intent = new Intent(this, ConfigChooseActivity.class);
		wd3Intent.putExtra("DeviceType", "KR-WD3");
		startActivity(wd3Intent);
	}

	/**
	 * This is the only handler here that also sends isApConfig=true alongside the type.
	 */
	public void doWSD05Click(View v) {

		Intent smartLink = new Intent(this, WifiAirPrepareActivity.class);
		smartLink.putExtra("DeviceType", "KR-WSD05");
		smartLink.putExtra("isApConfig", true);
		startActivity(smartLink);

	}
	public void doNSD05Click(View v) {
		
		isAnimation = false;
		Intent inte = new Intent(this, NSD05_AddDeviceActivity.class);
		inte.putExtra("DeviceType", "KR-NSD05");
		startActivity(inte);
		
	}
	/**
	 * Opens the same NSD05_AddDeviceActivity as doNSD05Click; the two handlers differ only in the
	 * DeviceType value.
	 */
	public void doNGD33Click(View v) {
		
		isAnimation = false;
		Intent inte = new Intent(this, NSD05_AddDeviceActivity.class);
		inte.putExtra("DeviceType", "KR-NGD33");
		startActivity(inte);
		
	}

	/**
	 * super is not called, so back only takes the action of the back icon's click: it either
	 * restores ll_type or finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		ivBack.performClick();
	}

}
