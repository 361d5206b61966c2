/*
 * Loads the camera's mail settings into the form with GET_EMAIL. save checks the server, port and
 * addresses before sending every field back with SET_EMAIL, and the reply's status is passed to
 * saved.
 */
package com.elnodor.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velrevia.R;
import com.velrevia.content.VelreViaDefines;
import com.elnodor.activity.CameraBaseActivity;
import com.elnodor.base.HiToast;

/** The mail server and addresses the camera sends its alarm e-mails through. */
public class EmailSettingActivity extends CameraBaseActivity {
	static final int GET_EMAIL = 28931, SET_EMAIL = 28932;
	private EditText et_server, et_port, et_user, et_pwd, et_to, et_from, et_subject;
	private CheckBox cb_ssl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_email_setting);
		initTitle(getString(R.string.n66_email_title));
		et_server = (EditText) findViewById(R.id.et_server);
		et_port = (EditText) findViewById(R.id.et_port);
		cb_ssl = (CheckBox) findViewById(R.id.cb_ssl);
		et_user = (EditText) findViewById(R.id.et_user);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_to = (EditText) findViewById(R.id.et_to);
		et_from = (EditText) findViewById(R.id.et_from);
		et_subject = (EditText) findViewById(R.id.et_subject);
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		send(GET_EMAIL, new byte[0]);
	}

	private void save() {
		// 0 is passed to number here, and 0 fails the range test below.
		int port = number(et_port, 0);
		// The server must be non-empty and the port within 1..65535; for example, 0 or 70000 shows
		// the server error.
		if (text(et_server).length() == 0 || port < 1 || port > 65535) {
			HiToast.showToast(this, getString(R.string.n66_server_wrong));
		} else if (!text(et_to).contains("@") || !text(et_from).contains("@")) {
			HiToast.showToast(this, getString(R.string.n66_email_wrong));
		} else {
			// The password is read straight from its field rather than through text, unlike the
			// other strings.
			send(SET_EMAIL, VelreViaDefines.HI_P2P_S_EMAIL_PARAM.parseContent(bytes(text(et_server)), port,
					cb_ssl.isChecked() ? 1 : 0, bytes(text(et_user)), bytes(et_pwd.getText().toString()),
					bytes(text(et_to)), bytes(text(et_from)), bytes(text(et_subject))));
		}
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
		// Fields are filled only on a successful reply; otherwise they stay empty for the user to
		// enter.
		if (cmd == GET_EMAIL && status == 0) {
			VelreViaDefines.HI_P2P_S_EMAIL_PARAM e = new VelreViaDefines.HI_P2P_S_EMAIL_PARAM(data);
			et_server.setText(text(e.strSvr));
			et_port.setText(String.valueOf(e.u32Port));
			cb_ssl.setChecked(e.u32Ssl == 1);
			et_user.setText(text(e.strUser));
			et_pwd.setText(text(e.strPwd));
			et_to.setText(text(e.strTo));
			et_from.setText(text(e.strFrom));
			et_subject.setText(text(e.strSubject));
		} else if (cmd == SET_EMAIL) {
			saved(status);
		}
	}
}
