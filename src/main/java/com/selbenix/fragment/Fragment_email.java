/*
 * Collects an email and password, then registers an account when the host activity's mode is 0 and
 * resets it in any other mode; mode 1 also relabels the form and hides the password row. onClick
 * validates the input, asks the RegistAndResetActivity to send the request and shows the
 * activity's shared progress dialog. The activity reports back through didRegistByEmail or
 * didResetByEmail, which post messages to the handler. The handler dismisses the dialog, shows a
 * toast for the error code and, on success, finishes the activity. onDestroyView drops queued
 * messages so no late result touches a torn-down view.
 */
package com.selbenix.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.velrevia.R;
import com.selbenix.account.RegistAndResetActivity;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;

public class Fragment_email extends Fragment implements OnClickListener {

	private RegistAndResetActivity activity;
	private ProgressDialog pDialog;
	/**
	 * Read once from the activity when the view is created: 0 selects registration, any other
	 * value selects reset.
	 */
	private byte currentMode;
	private EditText et_mail;
	private EditText et_mail_pwd;
	private String email;
	private String pwd;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		activity = (RegistAndResetActivity) getActivity();
		currentMode = activity.getCurrentMode();
		// The dialog belongs to the activity; this fragment only shows it on submit and dismisses
		// it on a result, a timeout or view destruction.
		pDialog = activity.getpDialog();
		View root = inflater.inflate(R.layout.fragment_regist, null);
		initView(root);
		return root;
	}

	private void initView(View root) {
		LinearLayout ll_type_phone = ((LinearLayout) root.findViewById(R.id.ll_type_phone));
		LinearLayout ll_type_email = ((LinearLayout) root.findViewById(R.id.ll_type_email));
		// The shared fragment_regist layout holds both the phone and the email forms, so the phone
		// form is hidden here.
		ll_type_phone.setVisibility(View.GONE);
		ll_type_email.setVisibility(View.VISIBLE);

		et_mail = ((EditText) root.findViewById(R.id.et_mail));
		et_mail_pwd = ((EditText) root.findViewById(R.id.et_mail_pwd));
		ToggleButton tb_mail = ((ToggleButton) root.findViewById(R.id.tb_mail));
		Button btnSure = ((Button) root.findViewById(R.id.btnSure));

		if (currentMode == 1) {
			((TextView) root.findViewById(R.id.tvTips)).setText(getString(R.string.kr_regist_email_tips2));
			btnSure.setText(getString(R.string.kr_reset));
			root.findViewById(R.id.ll_pwd).setVisibility(View.GONE);
		}
		btnSure.setOnClickListener(this);

		et_mail_pwd.setFilters(new InputFilter[] {
				new InputFilter() {

					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
							int dend) {
						// source is only the newly inserted text, not the whole field, so the 1–16
						// limit applies to each insertion: one typed character passes, while a
						// 20-character paste, or any text with a character outside the list such
						// as a space, is dropped whole by returning an empty string.
						String regex = "^[0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ~!@#$%^*()_+|{}`,./\\-+*=\\[\\];:?&\"'><\\\\]{1,16}$";
						if (source.toString().matches(regex)) {
							return null;
						} else {
							return "";
						}
					}
				}
		});

		tb_mail.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only taps by the user switch visibility, so state changes made in code leave the
				// input type alone.
				if (!buttonView.isPressed()) return;
				et_mail_pwd.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				// Moves the cursor back to the end after the input type changes.
				et_mail_pwd.setSelection(et_mail_pwd.getText().length());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSure:
				// Captured into fields because the handler later stores these exact values on a
				// successful registration.
				email = et_mail.getText().toString();
				pwd = et_mail_pwd.getText().toString();
				if (StringUtils.isEmpty(email)) {
					Toast.makeText(activity, getString(R.string.kr_regist_tip2), Toast.LENGTH_SHORT).show();
					return;
				}
				// The only format check is the presence of an @, so "a@" passes.
				if (!email.contains("@")) {
					Toast.makeText(activity, getString(R.string.kr_regist_tip3), Toast.LENGTH_SHORT).show();
					return;
				}
				// The password length rule of 6–15 characters is enforced only for registration; a
				// reset sends whatever the password field holds, even an empty string.
				if (currentMode == 0) {
					if (StringUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 15) {
						Toast.makeText(activity, getString(R.string.kr_regist_tip5), Toast.LENGTH_SHORT).show();
						return;
					}
					activity.registByEmail(email, pwd);
				} else {
					activity.resetByEmail(email, pwd);
				}
				// Stays visible until the handler receives a result or a timeout, or the view is
				// destroyed.
				pDialog.show();
				break;
		}
	}

	/**
	 * Results from the activity are routed through this Handler so the toasts and view changes run
	 * on the thread that built the fragment, which is the thread whose looper the no-argument
	 * Handler binds to.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.what carries an ordinal of Handler_key, so reordering that enum changes which
			// case each sent message lands in.
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
				case RECEIVE_DATA:
					DialogUtils.dismissDialog(pDialog);
					int errno = msg.arg1;
					int type = msg.arg2;
					// arg2 is 2 for every message sent from this fragment, marking a submit
					// result.
					if (type == 2) {
						LogUtils.i(currentMode == 0 ? "Email Regist" : "Email Reset", (String) msg.obj);
						if (currentMode == 1) {
							// 重置密码
							if (errno == 0)
								Toast.makeText(activity, getString(R.string.kr_reset_success_email),
										Toast.LENGTH_LONG).show();
							else if (errno == 1)
								Toast.makeText(activity, getString(R.string.error_account_exists),
										Toast.LENGTH_LONG).show();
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
								Toast.makeText(activity, getString(R.string.kr_regist_success_email),
										Toast.LENGTH_LONG).show();
							else if (errno == 1)
								Toast.makeText(activity, getString(R.string.error_account_exists),
										Toast.LENGTH_LONG).show();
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
						// Only errno 0 closes the screen; registration also stores the account.
						if (errno == 0) {
							if (currentMode == 0)
								activity.settingManager.setUserInfo(email, StringUtils.encryptPwd(pwd));
							// The finish is posted rather than run at once; if the view is
							// destroyed first, onDestroyView removes this runnable and the
							// activity is not finished by it.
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
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops any queued result or pending finish runnable, since they would use views and the
		// activity after the view is gone.
		handler.removeCallbacksAndMessages(null);
		DialogUtils.dismissDialog(pDialog);
	}
	
	/**
	 * errno -1 means the request timed out; any other value is passed to the handler as arg1,
	 * together with the raw response in obj.
	 */
	public void didRegistByEmail(int errno, String json) {
		if (errno == -1) {
			handler.sendEmptyMessage(Handler_key.GET_DATA_TIMEOUT.ordinal());
		} else {
			Message.obtain(handler, Handler_key.RECEIVE_DATA.ordinal(), errno, 2, json).sendToTarget();
		}
	}

	public void didResetByEmail(int errno, String json) {
		if (errno == -1) {
			handler.sendEmptyMessage(Handler_key.GET_DATA_TIMEOUT.ordinal());
		} else {
			Message.obtain(handler, Handler_key.RECEIVE_DATA.ordinal(), errno, 2, json).sendToTarget();
		}
	}

	/**
	 * Only the ordinals travel in Message.what, so the order of these constants is part of the
	 * message protocol.
	 */
	private enum Handler_key {
		RECEIVE_DATA, GET_DATA_TIMEOUT
	}
}
