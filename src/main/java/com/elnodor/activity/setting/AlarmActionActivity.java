/*
 * Loads the camera's five alarm actions into checkboxes with GET_ALARM_ACTION and writes all five
 * back with SET_ALARM_ACTION when save is pressed. The get reply fills the boxes, and the set
 * reply's status is passed to saved.
 */
package com.elnodor.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.velrevia.R;
import com.velrevia.content.VelreViaDefines;
import com.elnodor.activity.CameraBaseActivity;

/** What the camera does on an alarm: push, e-mail, snapshot, recording, FTP upload. */
public class AlarmActionActivity extends CameraBaseActivity {
	static final int GET_ALARM_ACTION = 12802, SET_ALARM_ACTION = 12803;
	private CheckBox cb_push, cb_email, cb_snap, cb_record, cb_ftp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_alarm_action);
		initTitle(getString(R.string.n66_action_title));
		cb_push = (CheckBox) findViewById(R.id.cb_push);
		cb_email = (CheckBox) findViewById(R.id.cb_email);
		cb_snap = (CheckBox) findViewById(R.id.cb_snap);
		cb_record = (CheckBox) findViewById(R.id.cb_record);
		cb_ftp = (CheckBox) findViewById(R.id.cb_ftp);
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All five flags are sent together, so the save overwrites every action with the
				// boxes' current state.
				send(SET_ALARM_ACTION, VelreViaDefines.HI_P2P_S_ALARM_ACTION.parseContent(on(cb_push), on(cb_email),
						on(cb_snap), on(cb_record), on(cb_ftp)));
			}
		});
		// The get request carries an empty payload.
		send(GET_ALARM_ACTION, new byte[0]);
	}

	/**
	 * Converts a box to the 1/0 flag the camera structure holds.
	 */
	private static int on(CheckBox cb) {
		return cb.isChecked() ? 1 : 0;
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
		// A failed get leaves every box at its layout default. Only the value 1 counts as on.
		if (cmd == GET_ALARM_ACTION && status == 0) {
			VelreViaDefines.HI_P2P_S_ALARM_ACTION a = new VelreViaDefines.HI_P2P_S_ALARM_ACTION(data);
			cb_push.setChecked(a.u32Push == 1);
			cb_email.setChecked(a.u32Email == 1);
			cb_snap.setChecked(a.u32Snap == 1);
			cb_record.setChecked(a.u32Rec == 1);
			cb_ftp.setChecked(a.u32Ftp == 1);
		} else if (cmd == SET_ALARM_ACTION) {
			saved(status);
		}
	}
}
