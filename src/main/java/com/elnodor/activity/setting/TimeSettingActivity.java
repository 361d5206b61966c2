/*
 * Reads the camera's clock and time zone when the screen opens and shows them. One button sets the
 * camera clock to the phone's current local time, and another saves the zone and daylight-saving
 * flag. The zone spinner holds one entry per whole hour, so a position and an hour offset convert
 * by adding or subtracting FIRST_HOUR. After a clock set, the time is read again to show the new
 * value.
 */
package com.elnodor.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrevia.R;
import com.velrevia.content.VelreViaDefines;
import com.elnodor.activity.CameraBaseActivity;
import com.elnodor.base.HiToast;

import java.util.Calendar;
import java.util.Locale;

/**
 * The camera's clock and time zone: sets the clock to the phone's local time, and the zone
 * (whole hours from GMT-12 to GMT+14) with daylight saving.
 */
public class TimeSettingActivity extends CameraBaseActivity {
	static final int SET_TIME = 28936, GET_TIME = 28935, GET_TIME_ZONE = 28951, SET_TIME_ZONE = 28952;
	/**
	 * The spinner gets LAST_HOUR - FIRST_HOUR + 1 = 27 entries, position 0 being GMT-12.
	 */
	static final int FIRST_HOUR = -12, LAST_HOUR = 14;
	private TextView tv_time;
	private Spinner sp_zone;
	private CheckBox cb_dst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCamera == null)
			return;
		setContentView(R.layout.n66_time_setting);
		initTitle(getString(R.string.n66_time_title));
		tv_time = (TextView) findViewById(R.id.tv_time);
		sp_zone = (Spinner) findViewById(R.id.sp_zone);
		cb_dst = (CheckBox) findViewById(R.id.cb_dst);
		ArrayAdapter<String> zones = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		zones.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// %+03d always prints a sign and pads to two digits: -5 gives GMT-05:00, 0 gives
		// GMT+00:00.
		for (int h = FIRST_HOUR; h <= LAST_HOUR; h++)
			zones.add(String.format(Locale.US, "GMT%+03d:00", h));
		sp_zone.setAdapter(zones);
		findViewById(R.id.btn_sync).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// Calendar.MONTH counts from 0, hence the +1: March is sent as 3.
				send(SET_TIME, VelreViaDefines.HI_P2P_S_TIME_PARAM.parseContent(c.get(Calendar.YEAR),
						c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
						c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position to minutes: position 17 is 17 - 12 = 5 hours, sent as 300.
				send(SET_TIME_ZONE, VelreViaDefines.HI_P2P_S_TIME_ZONE.parseContent(
						(sp_zone.getSelectedItemPosition() + FIRST_HOUR) * 60, cb_dst.isChecked() ? 1 : 0));
			}
		});
		send(GET_TIME, new byte[0]);
		send(GET_TIME_ZONE, new byte[0]);
	}

	@Override
	protected void onIOCtrl(int cmd, byte[] data, int status) {
		if (cmd == GET_TIME && status == 0) {
			VelreViaDefines.HI_P2P_S_TIME_PARAM t = new VelreViaDefines.HI_P2P_S_TIME_PARAM(data);
			tv_time.setText(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", t.u32Year, t.u32Month,
					t.u32Day, t.u32Hour, t.u32Minute, t.u32Second));
		} else if (cmd == GET_TIME_ZONE && status == 0) {
			VelreViaDefines.HI_P2P_S_TIME_ZONE z = new VelreViaDefines.HI_P2P_S_TIME_ZONE(data);
			// Rounds the minute offset to the nearest hour and clamps it to the list: 330 minutes
			// is 5.5, rounded to 6, position 18; -900 is -15, clamped to -12, position 0.
			int h = Math.round(z.s32Gmtdiff / 60f);
			sp_zone.setSelection(Math.max(FIRST_HOUR, Math.min(LAST_HOUR, h)) - FIRST_HOUR);
			cb_dst.setChecked(z.u32DstMode == 1);
		} else if (cmd == SET_TIME) {
			HiToast.showToast(this, getString(status == 0 ? R.string.n66_set_success : R.string.n66_set_failed));
			send(GET_TIME, new byte[0]);
		} else if (cmd == SET_TIME_ZONE) {
			saved(status);
		}
	}
}
