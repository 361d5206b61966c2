/*
 * Lets the user change the account password. onClick checks the three fields against each other
 * and against the stored password, then calls setSuperUserPwd with both passwords encoded by
 * StringUtils.encryptPwd and arms a 10-second timeout message. The result comes back through
 * didSetUserPwd, which posts a success or failure message to handler. handler dismisses the
 * progress dialog, cancels any pending timeout and shows a toast, and it finishes the screen only
 * on success. Both sides use Handler_key ordinals as the message codes.
 */
package com.selbenix.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.DialogUtils;

/** 修改密码 */
public class ChangePwdActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_confirm_pwd;
	private Button btn_confirm;
	private ImageView iv_back;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		initViews();
		initEvents();
	}

	private void initViews() {
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		iv_back = (ImageView) findViewById(R.id.pwd_iv_back);
		// Turning off cancel-on-touch-outside keeps a stray tap outside the dialog from hiding it
		// while a request is pending.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.kr_loading_data));
		progressDialog.setCanceledOnTouchOutside(false);
	}

	private void initEvents() {
		btn_confirm.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// All three fields are trimmed, so leading or trailing spaces never become part of a
			// password that is compared or sent.
			String oldPwd = et_old_pwd.getText().toString().trim();
			String newPwd = et_new_pwd.getText().toString().trim();
			String confirmPwd = et_confirm_pwd.getText().toString().trim();
			// The checks run in a fixed order: empty fields, then the old password against the
			// decrypted stored value, then new against confirm. Only the first rule that fails is
			// reported.
			if (StringUtils.isEmpty(oldPwd) || StringUtils.isEmpty(newPwd)
					|| StringUtils.isEmpty(confirmPwd)) {
				Toast.makeText(this, getResources().getString(R.string.kr_pwd_can_not_be_null), Toast.LENGTH_SHORT).show();
			} else if (!oldPwd.equals(StringUtils.decryptPwd(settingManager
					.getUserPwd()))) {
				Toast.makeText(this, getResources().getString(R.string.kr_old_pwd_error), Toast.LENGTH_SHORT).show();
			} else if (!newPwd.equals(confirmPwd)) {
				Toast.makeText(this, getResources().getString(R.string.kr_pwd_not_same), Toast.LENGTH_SHORT).show();
			} else {
				progressDialog.show();
				setSuperUserPwd(StringUtils.encryptPwd(oldPwd),
						StringUtils.encryptPwd(newPwd));
				// The timeout is queued after the request goes out. If a result message is handled
				// first, it removes the timeout. Otherwise the timeout toast shows after 10 * 1000
				// = 10000 ms.
				handler.sendEmptyMessageDelayed(
						Handler_key.RECEIVE_DATA_TIMEOUT.ordinal(), 10 * 1000);
			}
			break;
		case R.id.pwd_iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void didSetUserPwd(int cmd, String error) {
		// Only cmd 0 counts as success. Any other value is reported as a failure, with error
		// carried in msg.obj. Posting through handler runs the UI work on the handler's thread,
		// whichever thread calls this method.
		if (cmd == 0) {
			Message.obtain(handler, Handler_key.RECEIVE_DATA_SUCCESS.ordinal())
					.sendToTarget();
		} else {
			Message.obtain(handler, Handler_key.RECEIVE_DATA_FAILED.ordinal(),
					error).sendToTarget();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Turns msg.what back into the enum by ordinal, the same way the messages were built.
			// A what value outside the three ordinals would throw ArrayIndexOutOfBoundsException.
			Handler_key key = Handler_key.values()[msg.what];
			// The dialog is dismissed for every key, including the timeout.
			progressDialog.dismiss();
			switch (key) {
			case RECEIVE_DATA_TIMEOUT:
				Toast.makeText(ChangePwdActivity.this, getResources().getString(R.string.kr_loading_data_timeout),
						Toast.LENGTH_SHORT).show();
				break;
			case RECEIVE_DATA_FAILED:
				handler.removeMessages(Handler_key.RECEIVE_DATA_TIMEOUT.ordinal());
				Toast.makeText(ChangePwdActivity.this, getResources().getString(R.string.kr_pwd_set_failed) + ":"
						+ (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case RECEIVE_DATA_SUCCESS:
				handler.removeMessages(Handler_key.RECEIVE_DATA_TIMEOUT.ordinal());
				Toast.makeText(ChangePwdActivity.this, getResources().getString(R.string.kr_pwd_set_success), Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending message, including an armed timeout, so none is handled after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		DialogUtils.dismissDialog(progressDialog);
	}

	private enum Handler_key {
		RECEIVE_DATA_SUCCESS, RECEIVE_DATA_FAILED, RECEIVE_DATA_TIMEOUT
	}

}
