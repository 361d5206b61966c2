/*
 * Settings screen for a device: name, password, threshold, battery and version, with a seek bar
 * for the threshold. A main-thread Handler drives the loading state. It dispatches on msg.what
 * read as an ordinal of Handler_key. onCreate shows a progress dialog and queues delayed status
 * messages that end in a timeout at ten seconds. Dialog callbacks check the entered values, and a
 * later MODIFY_SUCCESS message applies the stored name to the label. onDestroy dismisses the
 * dialogs and clears the queue.
 */
package com.selbenix.cloud.module.ngd33;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.ScreenUtils;
import com.selbenix.sdk.util.ui.ToastUtils;

public class NGD33_DeviceInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_back;
	private RelativeLayout rl_pwd,rl_deviceName;
	private Button btn_maxDensity,btn_language,btn_minus,btn_plus;
	private SeekBar seekBar;
	private TextView tv_deviceName,tv_pwd,tv_currentBattery,tv_version;
	
	/**
	 * True between onPause and onResume.
	 */
	private boolean isStop;
	private ProgressDialog pDialog;
	private Context context;
	private Dialog nameDialog,pwdDialog,threholdDialog;
	private String remark;
	private byte time;

	/**
	 * Messages carry ordinal() as what and are decoded by position, so reordering these constants
	 * changes which case each queued message reaches.
	 */
	private enum Handler_key {
		GET_STATU, GET_STATU_FAILED, RECEIVED, MODIFY_SUCCESS, MODIFY_FAILED,
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// A what value outside 0 to 4 makes this array lookup throw
			// ArrayIndexOutOfBoundsException.
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				DialogUtils.dismissDialog(pDialog);
				updateViews();
				break;
			case GET_STATU_FAILED:
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(NGD33_DeviceInfoActivity.this,
						R.string.no_data_response);
				break;
			case MODIFY_SUCCESS:
				// Shows the name last confirmed in the name dialog.
				tv_deviceName.setText(remark);
				Toast.makeText(
						NGD33_DeviceInfoActivity.this,
						getResources().getString(
								R.string.device_name_modify_success),
						Toast.LENGTH_SHORT).show();
				break;
			case MODIFY_FAILED:
				Toast.makeText(
						NGD33_DeviceInfoActivity.this,
						getResources().getString(
								R.string.device_name_modify_failed),
						Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_ngd33);
		ScreenUtils.initTranslucentState(this);
		context = this;
		initView();
		initParam();
		initEvent();
	}


	protected void updateViews() {
		try {
			
			tv_pwd.setText("");
			// Fixed values are shown for battery, maximum and seek bar position.
			tv_currentBattery.setText(100 + "%");


			int max;
			max = 100;
			btn_maxDensity.setText(max + "");
			// With the 1000 offset added in onStopTrackingTouch, progress -900 corresponds to 100,
			// the same value written to the maximum button.
			seekBar.setProgress(-900);
			
			String versionDetail = "";
			// The length check guards substring(0, 1). The first character becomes the major
			// version and the rest the minor, so "123" shows "V1.23".
			if (versionDetail.length() > 0) {
				String majorVsersion = versionDetail.substring(0, 1);
				String minorVersion = versionDetail.substring(1);

				tv_version.setText("V" + majorVsersion + "." + minorVersion);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_pwd = (RelativeLayout) findViewById(R.id.rl_pwd);
		rl_deviceName = (RelativeLayout) findViewById(R.id.rl_deviceName);
		btn_maxDensity = (Button) findViewById(R.id.btn_max);
		btn_minus = (Button) findViewById(R.id.btn_minus);
		btn_plus = (Button) findViewById(R.id.btn_plus);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		tv_deviceName = (TextView) findViewById(R.id.tv_deviceName);
		tv_pwd = (TextView) findViewById(R.id.tv_password);
		tv_currentBattery = (TextView) findViewById(R.id.tv_power);
		tv_version = (TextView) findViewById(R.id.tv_version);
		btn_language = (Button) findViewById(R.id.btn_language);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loging));
	}


	private void initParam() {
		// Status messages fire at 2, 4 and 7 seconds and reach no case in the switch.
		// GET_STATU_FAILED at 10 seconds closes the progress dialog and shows a no-response toast.
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(),
				10000);
		DialogUtils.showDialog(this, pDialog);

	}

	private void initEvent() {
		iv_back.setOnClickListener(this);
		rl_pwd.setOnClickListener(this);
		rl_deviceName.setOnClickListener(this);
		btn_maxDensity.setOnClickListener(this);
		btn_minus.setOnClickListener(this);
		btn_plus.setOnClickListener(this);
		btn_language.setOnClickListener(this);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// The seek bar works 1000 below the displayed value, so progress 500 shows "1500".
				progress += 1000;
				btn_maxDensity.setText(""+progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.rl_pwd:
			pwdDialog = DialogUtils.getEditDialog(this,getResources().getString(R.string.change_password),
					null, new DialogUtils.Did() {
						@Override
						public void didConfirm(String string) {
							// Only a six-character entry passes. Anything else shows a toast and
							// returns early.
							if (string.length() != 6) {
								Toast.makeText(context,getString(R.string.pwd_nums), Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}, 6);
			pwdDialog.show();
			break;

		case R.id.rl_deviceName:
			nameDialog = DialogUtils.getStringDialog(this, getString(R.string.ple_device_name),
					getString(R.string.device_name), tv_deviceName.getText().toString(),new DialogUtils.Did() {
						@Override
						public void didConfirm(String string) {
							// The entered name is only stored here. The label changes when
							// MODIFY_SUCCESS is handled.
							remark = string;
						}
					}, 10);
			nameDialog.show();
			break;


		case R.id.btn_max:
			threholdDialog = DialogUtils.getEditNumberDialog(this,getResources().getString(R.string.Threhold),
							"1000 - 9999",btn_maxDensity.getText().toString(), new DialogUtils.Did() {
						@Override
						public void didConfirm(String string) {
					        // Only four-character input is parsed, and anything else becomes 0 and
					        // is rejected. "0999" has four characters but parses to 999, so it
					        // still fails the 1000 minimum.
					        int max = string.length() == 4 ? Integer.parseInt(string) : 0;
							if (string.length()!=4||max<1000 || max > 9999) {
								Toast.makeText(context,context.getResources().getString(R.string.Threhold_must_between_1000_9999), Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}, 4);
			threholdDialog.show();
			break;

		case R.id.btn_minus:
		    int minimum = seekBar.getProgress();

			break;

		case R.id.btn_plus:
            int plus = seekBar.getProgress();

			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isStop = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isStop = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(pDialog, nameDialog,pwdDialog,threholdDialog);
		// Passing null removes every pending message, so the delayed status and timeout messages
		// cannot touch dialogs or views after destruction.
		handler.removeCallbacksAndMessages(null);
	}


}
