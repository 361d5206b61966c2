/*
 * Lets the user pick a server host and port, send them through initTCP, and keep them only when
 * the result callback reports success. Tapping the IP or port row opens a picker or numeric editor
 * that only writes into the on-screen text views. Confirm checks the fields, calls initTCP and
 * shows a progress dialog. didServerParamSetError posts the result code to the handler, which
 * closes that dialog and then either saves the fields or shows an error dialog, with a toast in
 * both cases.
 */
package com.selbenix.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;

import java.util.Locale;

public class ServerParamActivity extends BaseActivity implements View.OnClickListener {
	// 控件
	private ImageView iv_back;
	private Button btn_confirm;
	private TextView tv_ip, tv_port;
	private LinearLayout ll_ip, ll_port;
	// 弹窗
	private Dialog ipDialog, portDialog, ipErrorDialog, restartDialog, configDialog;
	private ProgressDialog progressDialog;
	// 其他
	private String[] servers;
	// handler
	private enum Handler_key {
		SET_SERVER_PARAM_SUCCESS, SET_SERVER_PARAM_ERROR
	}

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there whichever thread
	 * delivered the result callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what carries a Handler_key ordinal, as set in didServerParamSetError.
			Handler_key key = Handler_key.values()[msg.what];
			progressDialog.dismiss();
			switch (key) {
			case SET_SERVER_PARAM_SUCCESS:
				// The fields are read again here, so the saved pair is whatever the text views
				// show when the reply arrives.
				String ip = tv_ip.getText().toString().trim();
				String port = tv_port.getText().toString().trim();
				settingManager.setServerParam(ip, port);
				Toast.makeText(ServerParamActivity.this,
						getResources().getString(R.string.kr_set_server_param_success), Toast.LENGTH_SHORT).show();
				break;
			case SET_SERVER_PARAM_ERROR:
				// obj is the nonzero reason code boxed as an Integer; codes 1, 2 and 3 each pick a
				// dialog, and any other code gets only the error toast.
				if (1 == (Integer) msg.obj) {
					ipErrorDialog.show();
				} else if (2 == (Integer) msg.obj) {
					restartDialog.show();
				} else if (3 == (Integer) msg.obj){
					// For code 3 the fields are reset to the stored host and port before the
					// dialog that offers to reconnect with them.
					tv_ip.setText(settingManager.getServerIP());
					tv_port.setText(settingManager.getServerPort()+"");
					configDialog.show();
				}
				Toast.makeText(ServerParamActivity.this,
						getResources().getString(R.string.kr_set_server_param_error), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_param);
		servers = new String[]{
				getString(R.string.kr_wd3_server_cn),
				getString(R.string.kr_wd3_server_us),
				getString(R.string.kr_wd3_server_eu),
				getString(R.string.kr_recent_custom)
		};
		initViews();
		initEvents();

	}

	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.server_iv_back);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		tv_ip = (TextView) findViewById(R.id.tv_ip);
		tv_port = (TextView) findViewById(R.id.tv_port);
		ll_ip = (LinearLayout) findViewById(R.id.ll_server_ip);
		ll_port = (LinearLayout) findViewById(R.id.ll_server_port);
		tv_ip.setText(settingManager.getServerIP());
		// A fixed locale keeps the port in plain ASCII digits whatever the device language.
		tv_port.setText(String.format(Locale.CHINA, "%d", settingManager.getServerPort()));
		ipDialog = DialogUtils.getStringPickerDialog(this,
				getString(R.string.kr_server_ip), servers, NetworkUtils.getCurrentConnectedServer(settingManager.getServerIP()) - 1, new DialogUtils.Did() {
					@Override
					public void didConfirm(String value, int index) {
						if (index == 0) {
							tv_ip.setText("app.cloudservice.example");
						} else if (index == 1) {
							tv_ip.setText("usapp.cloudservice.example");
						} else if (index == 2){
							tv_ip.setText("euapp.cloudservice.example");
						} else {
							DialogUtils.getEditNumDialog(ServerParamActivity.this, getResources().getString(R.string.kr_input_server_ip), "192.168.0.0", 1, new DialogUtils.Did() {
								@Override
								public void didConfirm(String numText) {
									tv_ip.setText(numText);
								}
							}, 0).show();
						}

					}
				});
		portDialog = DialogUtils.getEditNumDialog(this,
				getResources().getString(R.string.kr_input_server_port), "6503", 0, new DialogUtils.Did() {
					@Override
					public void didConfirm(String numText) {
						tv_port.setText(numText);
					}
				}, 0);
		// Not cancelable, so it stays up until the handler dismisses it when a result arrives.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setTitle(getResources().getString(R.string.kr_tips));
		progressDialog.setMessage(getResources().getString(R.string.kr_seting_server_param));
		ipErrorDialog = DialogUtils.getTipsDialog(this, null,
				getString(R.string.kr_server_ip_error));
		restartDialog = DialogUtils.getTipsDialog(this, null, getString(R.string.kr_socket_error));
		// Its button retries initTCP with the stored host and port, not the fields that were
		// rejected.
		configDialog = DialogUtils.getTipsDialog2(this, null, getString(R.string.kr_socket_error_config), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				initTCP(settingManager.getServerIP(), settingManager.getServerPort(), false);
				dialog.dismiss();
			}
		});
	}

	private void initEvents() {
		iv_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		ll_ip.setOnClickListener(this);
		ll_port.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			String ip = tv_ip.getText().toString().trim();
			String port = tv_port.getText().toString().trim();
			// Both empty checks run before parsing, so initTCP never receives a blank host or
			// port.
			if (StringUtils.isEmpty(ip)) {
				Toast.makeText(this, getResources().getString(R.string.kr_ip_can_not_be_null), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (StringUtils.isEmpty(port)) {
				Toast.makeText(this, getResources().getString(R.string.kr_port_can_not_be_null), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The progress dialog is shown after initTCP is called and is closed only by the
			// handler.
			initTCP(ip, Integer.parseInt(port), true);
			progressDialog.show();
			break;
		case R.id.ll_server_ip:
			ipDialog.show();
			break;
		case R.id.ll_server_port:
			portDialog.show();
			break;
		case R.id.server_iv_back:
			finish();
			break;
		}
	}

	@Override
	public void didServerParamSetError(int reason) {
		LogUtils.i("TAG09 服务器参数设置界面 接收回调", reason == 0 ? "成功" : "失败");
		// Reason 0 means success; any other value is forwarded as msg.obj for the handler to
		// choose a dialog.
		if (0 == reason) {
			Message.obtain(handler, Handler_key.SET_SERVER_PARAM_SUCCESS.ordinal()).sendToTarget();
		} else {
			Message.obtain(handler, Handler_key.SET_SERVER_PARAM_ERROR.ordinal(), reason).sendToTarget();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping queued messages stops a late result from touching dialogs after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		DialogUtils.dismissDialog(ipDialog, portDialog, ipErrorDialog, restartDialog, configDialog, progressDialog);
	}

}
