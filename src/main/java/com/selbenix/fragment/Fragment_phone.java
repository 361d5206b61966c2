/*
 * Drives phone-number registration (mode 0) or password reset (any other mode) in two steps: first
 * request an SMS code, then submit the phone, code and password. Text watchers enable the get-code
 * button only for an 11-character number while no countdown runs, and enable the submit button
 * only for a 6-character code. onClick validates input, calls the matching RegistAndResetActivity
 * request and shows the shared progress dialog. The activity reports back through the four did*
 * callbacks, which post messages to the handler; arg2 is 1 for a code request and 2 for a submit.
 * The handler toasts the outcome, runs the 60-second resend countdown and, on a successful submit,
 * saves the credentials and finishes the activity.
 */
package com.selbenix.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.velrevia.R;
import com.selbenix.account.RegistAndResetActivity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;

import java.util.Locale;

public class Fragment_phone extends Fragment implements OnClickListener {
	private RegistAndResetActivity activity;
	private ProgressDialog pDialog;
	/**
	 * 0 selects registration; any other value selects reset, and mode 1 also relabels the submit
	 * button.
	 */
	private byte currentMode;
	private EditText et_phone;
	private EditText et_verify_code;
	private EditText et_phone_pwd;
	private Button btn_get_code;
	/**
	 * Seconds left before another code can be requested; 60 means no countdown is running, and the
	 * phone watcher relies on that value to decide whether to enable the get-code button.
	 */
	private byte tickTime = 60;
	private Button btnSure;
	private String phone;
	private String pwd;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		activity = (RegistAndResetActivity) getActivity();
		currentMode = activity.getCurrentMode();
		pDialog = activity.getpDialog();
		View root = inflater.inflate(R.layout.fragment_regist, null);
		initView(root);
		return root;
	}

	private void initView(View root) {
		et_phone = ((EditText) root.findViewById(R.id.et_phone));
		et_verify_code = ((EditText) root.findViewById(R.id.et_verify_code));
		et_phone_pwd = ((EditText) root.findViewById(R.id.et_phone_pwd));
		ToggleButton tb_phone = ((ToggleButton) root.findViewById(R.id.tb_phone));
		btn_get_code = ((Button) root.findViewById(R.id.btn_get_code));
		// Disabled until the phone watcher sees exactly 11 characters.
		btn_get_code.setEnabled(false);
		btnSure = ((Button) root.findViewById(R.id.btnSure));
		if (currentMode == 1) {
			btnSure.setText(getString(R.string.kr_reset));
		}
		btn_get_code.setOnClickListener(this);
		btnSure.setOnClickListener(this);

		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing during a countdown keeps the button disabled, because tickTime is below
				// 60 until the countdown ends.
				if (s.length() == 11 && tickTime == 60)
					btn_get_code.setEnabled(true);
				else
					btn_get_code.setEnabled(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		et_verify_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Submit is enabled only while the code has exactly 6 characters; its state before
				// the first edit comes from the layout.
				if (s.length() != 6) {
					btnSure.setEnabled(false);
				} else {
					btnSure.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_phone_pwd.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// source is only the inserted text, so the 1–16 limit applies per insertion: one
				// typed character passes, while a 20-character paste, or text with a character
				// outside the list such as a space, is dropped whole.
				String regex = "^[0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ~!@#$%^*()_+|{}`,./\\-+*=\\[\\];:?&\"'><\\\\]{1,16}$";
				if (source.toString().matches(regex)) {
					return null;
				} else {
					return "";
				}
			}
		} });

		tb_phone.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ignores state changes not caused by a user tap.
				if (!buttonView.isPressed())
					return;
				et_phone_pwd.setInputType(isChecked
						? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT
						: InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				// Moves the cursor back to the end after the input type changes.
				et_phone_pwd.setSelection(et_phone_pwd.getText().length());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSure:
				// phone and pwd are kept in fields because a successful submit later saves exactly
				// these values.
				phone = et_phone.getText().toString();
				String code = et_verify_code.getText().toString();
				pwd = et_phone_pwd.getText().toString();

				if (StringUtils.isEmpty(phone)) {
					Toast.makeText(activity, getString(R.string.kr_regist_tip1), Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isEmpty(code)) {
					Toast.makeText(activity, getString(R.string.kr_regist_tip4), Toast.LENGTH_SHORT).show();
					return;
				}
				// Unlike the email form, both registration and reset require a password of 6 to 15
				// characters.
				if (StringUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 15) {
					Toast.makeText(activity, getString(R.string.kr_regist_tip5), Toast.LENGTH_SHORT).show();
					return;
				}
				if (currentMode == 0) {
					activity.registByPhone(phone, pwd, code);
				} else {
					activity.resetByPhone(phone, pwd, code);
				}
				pDialog.show();
				break;
			case R.id.btn_get_code:
				// Only emptiness is checked here; the 11-character rule is enforced by the
				// watcher, which controls whether this button is enabled.
				String mobile = et_phone.getText().toString();
				if (StringUtils.isEmpty(mobile)) {
					Toast.makeText(activity, getString(R.string.kr_regist_tip1), Toast.LENGTH_SHORT).show();
					return;
				}
				if (currentMode == 0) {
					activity.getRegistVerifyCode(mobile);
				} else {
					activity.getResetVerifyCode(mobile);
				}
				pDialog.show();
				break;
		}
	}

	/**
	 * Message.what carries these ordinals, so their order is part of the message protocol.
	 */
	private enum Handler_key {
		RECEIVE_DATA, TICK, GET_DATA_TIMEOUT
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Maps msg.what back to the constant whose ordinal the sender used.
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
				case RECEIVE_DATA:
					DialogUtils.dismissDialog(pDialog);
					int errno = msg.arg1;
					int type = msg.arg2;
					// arg2 1 marks a reply to a code request from didGetRegistVerifyCode or
					// didGetResetVerifyCode.
					if (type == 1) {
						LogUtils.i(currentMode == 0 ? "Phone Regist Verify Code" : "Phone Reset Verify Code",
								(String) msg.obj);
						// A sent code disables the button and starts the countdown at once; the
						// first TICK is queued with no delay.
						if (errno == 0) {
							btn_get_code.setEnabled(false);
							Toast.makeText(activity, getString(R.string.kr_regist_get_verify_code_success),
									Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(Handler_key.TICK.ordinal());
						} else if (errno == 1) {
							Toast.makeText(activity, getString(R.string.error_account_exists), Toast.LENGTH_LONG)
									.show();
						} else if (errno == 101) {
							Toast.makeText(activity, getString(R.string.error_account_not_exists),
									Toast.LENGTH_LONG).show();
						} else if (errno == 3) {
							Toast.makeText(activity, getString(R.string.error_no_money), Toast.LENGTH_LONG).show();
						} else if (errno == 4) {
							Toast.makeText(activity, getString(R.string.error_forbiden_words), Toast.LENGTH_LONG)
									.show();
						} else if (errno == 8) {
							Toast.makeText(activity, getString(R.string.error_sync_submit_30), Toast.LENGTH_LONG)
									.show();
						} else if (errno == 9) {
							Toast.makeText(activity, getString(R.string.error_sync_submit_5), Toast.LENGTH_LONG)
									.show();
						} else if (errno == 17) {
							Toast.makeText(activity, getString(R.string.error_times_limit_24), Toast.LENGTH_LONG)
									.show();
						} else if (errno == 22) {
							Toast.makeText(activity, getString(R.string.error_times_limit_1), Toast.LENGTH_LONG)
									.show();
						} else {
							Toast.makeText(activity, getString(R.string.kr_regist_get_verify_code_failed),
									Toast.LENGTH_LONG).show();
						}
					} else if (type == 2) {
						LogUtils.i(currentMode == 0 ? "Phone Regist Result" : "Phone Reset Result", (String) msg.obj);
						if (currentMode == 1) {
							// 重置密码
							if (errno == 0)
								Toast.makeText(activity, getString(R.string.kr_reset_success), Toast.LENGTH_LONG)
										.show();
							else if (errno == 1)
								Toast.makeText(activity, getString(R.string.error_account_exists), Toast.LENGTH_LONG)
										.show();
							else if (errno == 2)
								Toast.makeText(activity, getString(R.string.error_verifycode1), Toast.LENGTH_LONG)
										.show();
							else if (errno == 3)
								Toast.makeText(activity, getString(R.string.error_verifycode2), Toast.LENGTH_LONG)
										.show();
							else if (errno == 4)
								Toast.makeText(activity, getString(R.string.error_verifycode3), Toast.LENGTH_LONG)
										.show();
							else
								Toast.makeText(activity, getString(R.string.kr_reset_failed), Toast.LENGTH_LONG)
										.show();
						} else {
							// 注册
							if (errno == 0)
								Toast.makeText(activity, getString(R.string.kr_regist_success), Toast.LENGTH_LONG)
										.show();
							else if (errno == 1)
								Toast.makeText(activity, getString(R.string.error_account_exists), Toast.LENGTH_LONG)
										.show();
							else if (errno == 2)
								Toast.makeText(activity, getString(R.string.error_verifycode1), Toast.LENGTH_LONG)
										.show();
							else if (errno == 3)
								Toast.makeText(activity, getString(R.string.error_verifycode2), Toast.LENGTH_LONG)
										.show();
							else if (errno == 4)
								Toast.makeText(activity, getString(R.string.error_verifycode3), Toast.LENGTH_LONG)
										.show();
							else
								Toast.makeText(activity, getString(R.string.kr_regist_failed), Toast.LENGTH_LONG)
										.show();
						}
						if (errno == 0) {
							// Unlike the email form, both a successful registration and a
							// successful reset store the phone number and the encrypted password.
							activity.settingManager.setUserInfo(phone, StringUtils.encryptPwd(pwd));
							// The delayed finish is removed by onDestroyView if the view goes away
							// within 500 ms.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									activity.finish();
								}
							}, 500);
						}
					}
					break;
				case GET_DATA_TIMEOUT:
					DialogUtils.dismissDialog(pDialog);
					Toast.makeText(activity, getString(R.string.kr_loading_data_timeout), Toast.LENGTH_SHORT).show();
					break;
				case TICK:
					// Countdown trace: starting at 60, each tick pre-decrements and shows 59, 58,
					// down to 0, one second apart; the next tick sees 0, restores 60, re-enables
					// the button whatever the phone field holds, and stops rescheduling.
					if (tickTime <= 0) {
						tickTime = 60;
						btn_get_code.setEnabled(true);
						btn_get_code.setText(getString(R.string.kr_regist_verify_code));
						return;
					}
					// The resource string is a format whose argument is the remaining seconds;
					// Locale.US fixes how the number is formatted.
					btn_get_code.setText(String.format(Locale.US, getString(R.string.kr_regist_get_verify_code_again), --tickTime));
					handler.sendEmptyMessageDelayed(Handler_key.TICK.ordinal(), 1000);
					break;
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing queued messages also stops a running countdown, so the next line resets
		// tickTime; without that reset it would stay below 60 and the phone watcher would keep the
		// get-code button disabled in the recreated view.
		handler.removeCallbacksAndMessages(null);
		tickTime = 60;
		DialogUtils.dismissDialog(pDialog);
	}

	/**
	 * All four callbacks share one rule: errno -1 posts a timeout, and any other value posts
	 * RECEIVE_DATA with errno in arg1, the step type in arg2 and the raw response in obj.
	 */
	public void didGetRegistVerifyCode(int errno, String json) {
		if (errno == -1) {
			handler.sendEmptyMessage(Handler_key.GET_DATA_TIMEOUT.ordinal());
		} else {
			Message.obtain(handler, Handler_key.RECEIVE_DATA.ordinal(), errno, 1, json).sendToTarget();
		}
	}

	public void didGetResetVerifyCode(int errno, String json) {
		Log.e(json, errno + "");
		if (errno == -1) {
			handler.sendEmptyMessage(Handler_key.GET_DATA_TIMEOUT.ordinal());
		} else {
			Message.obtain(handler, Handler_key.RECEIVE_DATA.ordinal(), errno, 1, json).sendToTarget();
		}
	}

	public void didRegistByPhone(int errno, String json) {
		if (errno == -1) {
			handler.sendEmptyMessage(Handler_key.GET_DATA_TIMEOUT.ordinal());
		} else {
			Message.obtain(handler, Handler_key.RECEIVE_DATA.ordinal(), errno, 2, json).sendToTarget();
		}
	}

	public void didResetByPhone(int errno, String json) {
		if (errno == -1) {
			handler.sendEmptyMessage(Handler_key.GET_DATA_TIMEOUT.ordinal());
		} else {
			Message.obtain(handler, Handler_key.RECEIVE_DATA.ordinal(), errno, 2, json).sendToTarget();
		}
	}
}
