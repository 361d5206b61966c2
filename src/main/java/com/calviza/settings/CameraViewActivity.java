/*
 * Lets the user pick how the camera is mounted and writes the choice to the device as an install
 * angle. onCreate reads the camera id and the current angle from the intent. initView binds the
 * views. initData sets the angle for each radio button from the device type, hides options that
 * type lacks, checks the button matching the current angle, and only then attaches the change
 * listener. Each new selection goes to xmSetInstallState, and the SDK callback posts a message to
 * handler, which shows a toast and, on failure, restores the previous selection.
 */
package com.calviza.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velrevia.R;
import com.calviza.util.MyUtil;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.TitleView;
import com.elnodor.bean.HiDataValue;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

public class CameraViewActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	private int cameraId;
	private IXmInfoManager mXmInfoManager;
	private RadioGroup rg_view;
	private RadioButton rb_top;
	private RadioButton rb_bottom;
	private RadioButton cb_side_pos;
	private RadioButton cb_side_nag;
	private View v_top_line;
	private View v_bottom_line;
	private View v_side_pos_line;
	private View v_side_nag_line;
	
	/**
	 * Current install angle, read from the "View" extra (0 if absent) and replaced only when the
	 * device confirms a change; setChecked compares it with the four angle fields below.
	 */
	private int angel;
	/**
	 * Angles sent for each option; initData may overwrite them per device type, and these defaults
	 * stay for any type not handled there.
	 */
	private int top=90;
	private int bottom=270;
	private int sidePos=0;
	private int sideNag=180;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_view_pw);
		
		Intent intent = getIntent();
		if (intent != null) {
			cameraId = intent.getIntExtra("uid", 0);
			angel = intent.getIntExtra("View", 0);
		} else {
			finish();
		}
		mXmInfoManager = XmSystem.getInstance().xmGetInfoManager(cameraId);
		initView();
		initData();
	}
	
	private void initView() {
		TitleView tv = (TitleView) findViewById(R.id.title_top);
		tv.setTitle(getString(R.string.pw_settings_view));
		tv.setButton(0);
		tv.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
			
			@Override
			public void OnNavigationButtonClick(int which) {
				finish();
			}
		});
		
		rg_view = (RadioGroup) findViewById(R.id.rg_view);
		rb_top = (RadioButton) findViewById(R.id.cb_top);
		rb_bottom = (RadioButton) findViewById(R.id.cb_bottom);
		cb_side_pos = (RadioButton) findViewById(R.id.cb_side_pos);
		cb_side_nag = (RadioButton) findViewById(R.id.cb_side_nag);
		
		v_top_line = findViewById(R.id.v_top_line);
		v_bottom_line = findViewById(R.id.v_bottom_line);
		v_side_pos_line = findViewById(R.id.v_side_pos_line);
		v_side_nag_line = findViewById(R.id.v_side_nag_line);
	}
	
	private void initData() {
		// Available mounting options and their angles depend on the camera's device type
		switch (MyUtil.getCameraDevType(cameraId,HiDataValue.CameraList)) {
		case -1:
			top=90;
			bottom=270;
			sidePos=0;
			sideNag=180;
			break;
		case 0:
			top=90;
			bottom=270;
			sidePos=0;
			cb_side_nag.setVisibility(View.GONE);
			v_side_nag_line.setVisibility(View.GONE);
			break;
		case 1:
			top=90;
			bottom=270;
			sidePos=0;
			sideNag=180;
			break;
		case 2:
			rb_top.setVisibility(View.GONE);
			rb_bottom.setVisibility(View.GONE);
			v_top_line.setVisibility(View.GONE);
			v_bottom_line.setVisibility(View.GONE);
			sidePos=270;
			sideNag=90;
			break;
		case 3:
			rb_top.setVisibility(View.GONE);
			rb_bottom.setVisibility(View.GONE);
			v_top_line.setVisibility(View.GONE);
			v_bottom_line.setVisibility(View.GONE);
			sidePos=0;
			sideNag=180;
			break;
		default:
			break;
		}
		
		// Checking buttons before the listener is attached keeps this initial state from being
		// sent back to the device.
		setChecked();
		rg_view.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Checks each button whose angle equals angel, so if angel matches none, every button ends
	 * unchecked. Example: angel 270 on a type 1 camera checks only rb_bottom.
	 */
	private void setChecked() {
		rb_top.setChecked(angel==top);
		rb_bottom.setChecked(angel==bottom);
		cb_side_pos.setChecked(angel==sidePos);
		cb_side_nag.setChecked(angel==sideNag);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked button id to its angle and sends it; angel itself changes only in the
		// success callback.
		switch(checkedId){
		case R.id.cb_bottom:
			xmSetInstallState(bottom);
			break;
		case R.id.cb_side_nag:
			xmSetInstallState(sideNag);
			break;
		case R.id.cb_side_pos:
			xmSetInstallState(sidePos);
			break;
		case R.id.cb_top:
			xmSetInstallState(top);
			break;
		default:
			break;
	}
	}
	
	/**
	 * The ordinal travels as Message.what and handleMessage turns it back through values(), so
	 * sender and receiver rely on the same order.
	 */
	private enum Handler_key {
		SET_SUCC,SET_FAIL;
	}

	/**
	 * Results are posted to handler rather than touching views here, so toasts and radio changes
	 * run on the handler's thread.
	 */
	private void xmSetInstallState(final int ang){
		mXmInfoManager.xmSetInstallState(new OnXmSimpleListener() {
			@Override
			public void onErr(XmErrInfo info) {
				LogUtils.w("PW_SDK", "SettingsActivity SetInstallState Error = "+ info);
				Message.obtain(handler, Handler_key.SET_FAIL.ordinal(), info.toString()).sendToTarget();
			}
			@Override
			public void onSuc() {
				LogUtils.i("PW_SDK", "SettingsActivity SetInstallState Success");
				Message.obtain(handler, Handler_key.SET_SUCC.ordinal()).sendToTarget();
				// On failure angel keeps the old value and the group is set back to that button.
				angel=ang;
			}
		}, new XmInstallState(ang));
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Handler_key what = Handler_key.values()[msg.what];
			switch (what) {
			case SET_SUCC:
				ToastUtils.showShort(CameraViewActivity.this,getString(R.string.kr_device_set_success));
				break;
			case SET_FAIL:
				ToastUtils.showShort(CameraViewActivity.this,getString(R.string.kr_device_set_failed)+"("+msg.obj+")");
				// The listener is detached while setChecked restores the old selection, so the
				// reset does not fire onCheckedChanged and resend an angle. Example: angel 90,
				// user taps bottom, sending 270 fails, and top is checked again.
				rg_view.setOnCheckedChangeListener(null);
				setChecked();
				rg_view.setOnCheckedChangeListener(CameraViewActivity.this);
				break;
			default:
				break;
			}
		};
	};
}
