/*
 * Handles account login. It restores remembered credentials, starts WeChat login and opens the
 * registration, reset and server-settings screens. A login click calls login with the encoded
 * password and arms a 20-second LOGIN_TIMEOUT. didLogin turns the result into a Handler_key
 * message, and handler then dismisses the dialog, cancels the timeout, and either saves the
 * remember choice and opens MainActivity_GIZ or shows an error. WeChat progress arrives as
 * broadcasts that MyReceiver relays to handler. isDropPkg is shared between the timeout case and
 * didLogin so that a result arriving after the timeout is discarded.
 */
package com.selbenix.account;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.cloud.biz.wechatbiz.WXBiz;
import com.selbenix.sdk.control.SelbenixWifiSDK;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.elnodor.base.CrashApplication;
import com.elnodor.base.HiTools;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText etName;
	private EditText etPsw;
	private Button btnLogin;
	private CheckBox btnRemenberPwd;
	private Button btnSetServerParam; // 服务器点击事件
	private Context context;
	private ProgressDialog dialog;

	private Button btn_wx_login;

	/**
	 * The login channel passed to setAccountLoginWay on success. It is 0 after the account button
	 * and 2 after the WeChat button, and it keeps whichever button was pressed last.
	 */
	private int loginType;

	static {
		// 允许从资源中加载矢量图
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		context = this;
		initView();
		initData();
		HiTools.checkPermissionAll(this);
		IntentFilter filter = new IntentFilter(SelbenixWifiSDK.WX_GET_CODE_OK);
		filter.addAction(SelbenixWifiSDK.WX_GET_TOKEN_OK);
		// The receiver is registered here and unregistered in onDestroy, so it listens for the
		// whole life of the activity.
		registerReceiver(receiver, filter);
	}

	private void initView() {
		etName = (EditText) findViewById(R.id.etName);
		etPsw = (EditText) findViewById(R.id.etPsw);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btn_wx_login = (Button) findViewById(R.id.btn_wx_login);
		btnSetServerParam = (Button) findViewById(R.id.btn_set_server);
		btnRemenberPwd = (CheckBox) findViewById(R.id.btn_remenber_pwd);
		btnRemenberPwd.setChecked(settingManager.getRemenberUserInfo());

		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.kr_login_wait));
		RelativeLayout rl_account = (RelativeLayout) findViewById(R.id.rl_account);
		rl_account.setVisibility(View.VISIBLE);
		TextView tv_regist = (TextView) findViewById(R.id.tv_regist);
		TextView tv_reset = (TextView) findViewById(R.id.tv_reset);
		tv_regist.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_reset.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_regist.setOnClickListener(this);
		tv_reset.setOnClickListener(this);
	}

	/**
	 * Runs from onResume, so the fields are refilled every time the screen returns to the front,
	 * for example after the server settings screen closes. With remember on and a stored username,
	 * it fills in the decrypted stored password too. With remember off, it fills in only the
	 * username.
	 */
	private void initUserData() {
		boolean isRemenberPwd = settingManager.getRemenberUserInfo();
		if (isRemenberPwd) {
			if (StringUtils.isEmpty(settingManager.getUsername())) {
				etName.clearFocus();
			} else {
				etName.setText(settingManager.getUsername());
				etPsw.setText(StringUtils.decryptPwd(settingManager
						.getUserPwd()));
				etName.clearFocus();
				etPsw.requestFocus();
				// Puts the cursor after the last character. For an 8-character password the
				// selection index is 8.
				etPsw.setSelection(etPsw.getText().toString().length());
			}
		} else {
			if (!StringUtils.isEmpty(settingManager.getUsername())) {
				etName.setText(settingManager.getUsername());
				etName.clearFocus();
				etPsw.requestFocus();
			}
		}
	}

	private void initData() {
		btnLogin.setOnClickListener(this);
		btn_wx_login.setOnClickListener(this);
		btnSetServerParam.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initUserData();
	}

	@Override
	public void onClick(View v) {
		// The network check gates every button, including those that only open the registration or
		// reset screens.
		if (NetworkUtils.isNetworkConnected(this)) {
			switch (v.getId()) {
			case R.id.btnLogin:
				// The dialog is shown before the fields are checked, and the else branch dismisses
				// it again when either field is empty.
				dialog.show();
				String userName = etName.getText().toString().trim();
				String userPwd = etPsw.getText().toString().trim();
				if (!StringUtils.isEmpty(userName)
						&& !StringUtils.isEmpty(userPwd)) {
					// Clearing the flag here means a drop flag left by an earlier timed-out
					// attempt cannot swallow this attempt's result.
					isDropPkg = false;
					login(userName, StringUtils.encryptPwd(userPwd));
					CrashApplication.sPuweiSDK.loginAccount(userName);
					loginType = 0;
					// 1000 * 20 = 20000 ms. A result handled before then removes this message.
					handler.sendEmptyMessageDelayed(
							Handler_key.LOGIN_TIMEOUT.ordinal(), 1000 * 20); // 20s登录超时
				} else {
					dialog.dismiss();
					Toast.makeText(this, getResources().getString(R.string.kr_user_info_can_not_be_null),
							Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.btn_set_server:
				startActivity(new Intent(this, ServerParamActivity.class));
				break;

			case R.id.btn_wx_login:
				// The WeChat path arms no login timeout here. Its progress comes back through
				// MyReceiver broadcasts.
				WXBiz.getInstance(getApplicationContext()).loginWeixin();
				loginType = 2;
				break;
			case R.id.tv_regist:
				Intent intent = new Intent(this, RegistAndResetActivity.class);
				// RegistAndResetActivity reads the MODE extra with getByteExtra, so the value must
				// stay a byte constant.
				intent.putExtra("MODE", RegistAndResetActivity.MODE_REGIST);
				startActivity(intent);
				break;
			case R.id.tv_reset:
				Intent intent_reset = new Intent(this,
						RegistAndResetActivity.class);
				intent_reset.putExtra("MODE", RegistAndResetActivity.MODE_RESET);
				startActivity(intent_reset);
				break;
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.kr_network_is_not_connect),
					Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isDropPkg;
	private final MyReceiver receiver = new MyReceiver();

	@Override
	public void didLogin(int cmd, String error, String key, String account,
			String phone) {
		// Set by LOGIN_TIMEOUT; it discards at most one following didLogin call and then clears
		// itself, and a new account login attempt also clears it.
		if (isDropPkg) {
			// 超时后到达的回调被丢弃
			LogUtils.i("TAG09 登陆界面回调,解析结束,超时", "丢包");
			isDropPkg = false;
			return;
		}
		// cmd 0 carries the key in msg.obj. cmds 1 and 2 get their own messages. Every other
		// value, including negative ones, is treated as a server error and passes the error text
		// along.
		if (cmd == 0) { // SDK登陆成功
			Message.obtain(handler, Handler_key.LOGIN_SUCCESS.ordinal(), key)
					.sendToTarget();
		} else if (cmd == 1) { // 该用户名不存在或者被禁用
			Message.obtain(handler,
					Handler_key.LOGIN_USERNAME_NOT_EXISTS.ordinal(), error)
					.sendToTarget();
		} else if (cmd == 2) { // 密码错误
			Message.obtain(handler, Handler_key.LOGIN_PWD_ERROR.ordinal(), error)
					.sendToTarget();
		} else { // 服务器错误
			Message.obtain(handler, Handler_key.LOGIN_SERVER_ERROR.ordinal(),
					error).sendToTarget();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Turns msg.what back into the enum by ordinal. Adding or reordering constants shifts
			// every code, but sender and receiver both use ordinal().
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case LOGIN_TIMEOUT:
				dialog.dismiss();
				// The flag is set only when no result has removed this timeout in time. The next
				// didLogin call is then dropped.
				isDropPkg = true; // 超时后丢弃下一个登录回调
				Toast.makeText(context, getResources().getString(R.string.kr_login_timeout),
						Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_SUCCESS: // 登录成功
				dialog.dismiss();
				handler.removeMessages(Handler_key.LOGIN_TIMEOUT.ordinal());
				// A single checkbox drives both the remember flag and auto-login, so the two are
				// always saved equal.
				settingManager.setRemenberUserInfo(btnRemenberPwd.isChecked());
				settingManager.setAutoLogin(btnRemenberPwd.isChecked());
				settingManager.setAccountLoginWay(loginType);
				startActivity(new Intent(LoginActivity.this,MainActivity_GIZ.class));
				finish();
				break;
			case LOGIN_USERNAME_NOT_EXISTS:
				dialog.dismiss();
				handler.removeMessages(Handler_key.LOGIN_TIMEOUT.ordinal());
				Toast.makeText(context,
						getResources().getString(R.string.kr_login_failed_user_not_exist),
						Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_PWD_ERROR:
				dialog.dismiss();
				handler.removeMessages(Handler_key.LOGIN_TIMEOUT.ordinal());
				Toast.makeText(context, getResources().getString(R.string.kr_login_failed_pwd_error),
						Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_SERVER_ERROR:
				dialog.dismiss();
				handler.removeMessages(Handler_key.LOGIN_TIMEOUT.ordinal());
				// A server error shows the raw error text from didLogin rather than a string
				// resource.
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case GET_WECHAT_CODE:
				String str = (String) msg.obj;
				// When the code equals "-2" or "-4", handling stops without requesting a token.
				// Any other string is passed to getAccessToken.
				if (str.equals("-2") || str.equals("-4")) {
					return;
				}
				WXBiz.getInstance(LoginActivity.this).getAccessToken(
						(String) msg.obj);
				break;
			case GET_WECHAT_TOKEN:
				// Shows the progress dialog once the token broadcast has arrived.
				dialog.show();
				LoginActivity.this.settingManager.getWXOpenID();
				LoginActivity.this.settingManager.getWXToken();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 返回键退出
	 */
	@Override
	public void onBackPressed() {
		exit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages, including an armed timeout, before the receiver is unregistered.
		handler.removeCallbacksAndMessages(null);
		DialogUtils.dismissDialog(dialog);
		unregisterReceiver(receiver);
	}

	private enum Handler_key {
		LOGIN_TIMEOUT, // 登录超时
		LOGIN_SUCCESS, // 登陆成功
		LOGIN_USERNAME_NOT_EXISTS, // 该用户名不存在或者被禁用
		LOGIN_PWD_ERROR, // 密码错误
		LOGIN_SERVER_ERROR, // 服务器错误
		GET_WECHAT_CODE, GET_WECHAT_TOKEN
	}

	/**
	 * 接收广播,在收到微信code之后通过code请求token
	 * 
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions compared here are the ones added to the filter in onCreate. Any other
			// action is ignored.
			if (action.equals(SelbenixWifiSDK.WX_GET_CODE_OK)) {
				// 如果获取code成功；则传此code值，获取token值
				String code = intent.getStringExtra("code");
				Message msg = new Message();
				msg.what = Handler_key.GET_WECHAT_CODE.ordinal();
				// The WeChat code travels in msg.obj and is read back as a String in the
				// GET_WECHAT_CODE case.
				msg.obj = code;
				handler.sendMessage(msg);
			} else if (action.equals(SelbenixWifiSDK.WX_GET_TOKEN_OK)) {
				handler.sendEmptyMessage(Handler_key.GET_WECHAT_TOKEN.ordinal());
			}
		}
	}
}
