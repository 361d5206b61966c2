/*
 * Loads the camera's FTP settings into the form with GET_FTP, and on save checks the server and
 * port before sending all fields back with SET_FTP. The reply's status is passed to saved.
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

/** The FTP server the camera uploads its alarm pictures to. */
public class FtpSettingActivity extends CameraBaseActivity {
	static final int GET_FTP = 16654, SET_FTP = 16655;
	private EditText et_server, et_port, et_user, et_pwd, et_path;
	private CheckBox cb_passive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_ftp_setting);
		initTitle(getString(R.string.n66_ftp_title));
		et_server = (EditText) findViewById(R.id.et_server);
		et_port = (EditText) findViewById(R.id.et_port);
		cb_passive = (CheckBox) findViewById(R.id.cb_passive);
		et_user = (EditText) findViewById(R.id.et_user);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_path = (EditText) findViewById(R.id.et_path);
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 is passed to number here, and 0 fails the range test on the next line.
				int port = number(et_port, 0);
				// The server must be non-empty and the port within 1..65535; otherwise nothing is
				// sent.
				if (text(et_server).length() == 0 || port < 1 || port > 65535) {
					HiToast.showToast(FtpSettingActivity.this, getString(R.string.n66_server_wrong));
					return;
				}
				// The password is taken straight from its field rather than through text, unlike
				// the other strings.
				send(SET_FTP, VelreViaDefines.HI_P2P_S_FTP_PARAM.parseContent(bytes(text(et_server)), port,
						cb_passive.isChecked() ? 1 : 0, bytes(text(et_user)), bytes(et_pwd.getText().toString()),
						bytes(text(et_path))));
			}
		});
		send(GET_FTP, new byte[0]);
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
		// A failed get leaves the form empty.
		if (cmd == GET_FTP && status == 0) {
			VelreViaDefines.HI_P2P_S_FTP_PARAM f = new VelreViaDefines.HI_P2P_S_FTP_PARAM(data);
			et_server.setText(text(f.strSvr));
			et_port.setText(String.valueOf(f.u32Port));
			// Mode 1 is shown as passive; any other value leaves the box unchecked.
			cb_passive.setChecked(f.u32Mode == 1);
			et_user.setText(text(f.strUser));
			et_pwd.setText(text(f.strPwd));
			et_path.setText(text(f.strPath));
		} else if (cmd == SET_FTP) {
			saved(status);
		}
	}
}
