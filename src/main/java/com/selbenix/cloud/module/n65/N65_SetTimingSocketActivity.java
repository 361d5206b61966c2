/*
 * Edits one timer entry for an outlet and sends it to the cloud. onCreate picks add or edit mode
 * from the intent, and initData fills the pickers and day boxes from an existing entry. Confirm
 * packs the form into a request map. initData decodes the week mask and onClick rebuilds it in the
 * same bit order, bit 0 for Monday through bit 6 for Sunday. After sending, the activity
 * broadcasts a loading action and closes without waiting for the reply.
 */
package com.selbenix.cloud.module.n65;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.ui.ToastUtils;

import java.util.HashMap;

public class N65_SetTimingSocketActivity extends BaseActivity implements
		View.OnClickListener {
	private TimePicker timePicker;
	private TextView cancel, confirm;
	private CheckBox cb_mon, cb_tue, cb_wed, cb_thi, cb_fri, cb_sat, cb_sun;
	private ToggleButton timing_onoff;
	/**
	 * Stays null in add mode, which is how initData knows to leave the form at its defaults.
	 */
	private N65_Timing n65_timing;
	private int groupNum;
	private NumberPicker numberPicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_timing_outlet_w10c);
		boolean isAdd = getIntent().getBooleanExtra("IsAdd", false);
		appDevice = (APPDeviceInfoEntity) getIntent().getParcelableExtra("APPDeviceInfoEntity");
		if (isAdd) {
			// Add mode takes the group from the caller and defaults to 1; edit mode takes it from
			// the entry being edited.
			groupNum = getIntent().getIntExtra("group", 1);
		} else {
			n65_timing = (N65_Timing) getIntent().getParcelableExtra("N65_Timing");
			groupNum = n65_timing.groupNum;
		}
		initView();
		initData();
	}

	private void initView() {
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		cancel = (TextView) findViewById(R.id.cancel);
		confirm = (TextView) findViewById(R.id.confirm);
		cb_mon = (CheckBox) findViewById(R.id.cb_mon);
		cb_tue = (CheckBox) findViewById(R.id.cb_tue);
		cb_wed = (CheckBox) findViewById(R.id.cb_wed);
		cb_thi = (CheckBox) findViewById(R.id.cb_thi);
		cb_fri = (CheckBox) findViewById(R.id.cb_fri);
		cb_sat = (CheckBox) findViewById(R.id.cb_sat);
		cb_sun = (CheckBox) findViewById(R.id.cb_sun);
		timing_onoff = (ToggleButton) findViewById(R.id.timing_onoff);
		numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
	}

	private void initData() {
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		// Outlet numbers run from 1 to 4, and the chosen value feeds the attr field sent on
		// confirm.
		numberPicker.setMaxValue(4);
		numberPicker.setMinValue(1);
		timePicker.setIs24HourView(false);
		if (n65_timing != null) {
			numberPicker.setValue(n65_timing.socketNum);
			// The stored time is expected as "HH:MM", and both parts are parsed as integers.
			String[] strTime = n65_timing.time.split(":");
			timePicker.setCurrentHour(Integer.parseInt(strTime[0]));
			timePicker.setCurrentMinute(Integer.parseInt(strTime[1]));
			timing_onoff.setChecked(n65_timing.onOffStatus == 1);
			// Pads the mask to eight binary digits and reverses it so that charAt(k) is bit k.
			// Week 65 gives "01000001", which reversed is "10000010", checking Monday and Sunday.
			StringBuilder sb = new StringBuilder(
					Integer.toBinaryString(n65_timing.week));
			for (int i = sb.length(); i < 8; i++) {
				sb.insert(0, "0");
			}
			sb.reverse();
			cb_mon.setChecked(sb.charAt(0) == '1');
			cb_tue.setChecked(sb.charAt(1) == '1');
			cb_wed.setChecked(sb.charAt(2) == '1');
			cb_thi.setChecked(sb.charAt(3) == '1');
			cb_fri.setChecked(sb.charAt(4) == '1');
			cb_sat.setChecked(sb.charAt(5) == '1');
			cb_sun.setChecked(sb.charAt(6) == '1');
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.confirm:
			String mon = (cb_mon.isChecked()) ? "1" : "0";
			String tue = (cb_tue.isChecked()) ? "1" : "0";
			String wed = (cb_wed.isChecked()) ? "1" : "0";
			String thi = (cb_thi.isChecked()) ? "1" : "0";
			String fri = (cb_fri.isChecked()) ? "1" : "0";
			String sat = (cb_sat.isChecked()) ? "1" : "0";
			String sun = (cb_sun.isChecked()) ? "1" : "0";
			// Builds eight binary digits from the top down: a fixed 0, then Sunday down to Monday,
			// so Monday lands in bit 0. With Monday and Sunday checked this gives "01000001",
			// which parses to 65.
			String a = "0";
			a += sun;
			a += sat;
			a += fri;
			a += thi;
			a += wed;
			a += tue;
			a += mon;
			// With no day selected, the form stays open and nothing is sent.
			if ("00000000".equals(a)) {
				ToastUtils.showLong(getApplicationContext(),
						R.string.w10c_set_week);
				return;
			}
			// Single-digit values are padded so the time always reads "HH:MM"; 9 and 5 become
			// "09:05".
			String hour = timePicker.getCurrentHour() + "";
			String minute = timePicker.getCurrentMinute() + "";
			if (hour.length() == 1) {
				hour = "0" + hour;
			}
			if (minute.length() == 1) {
				minute = "0" + minute;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("managerid", settingManager.getManagerId());
			map.put("id", appDevice.getDatebaseId());
			map.put("group", groupNum);
			// Shifting the outlet number left by 3 clears its low three bits, so the XOR just sets
			// them. Outlet 2 gives 16 ^ 7 = 23 when on and 16 ^ 3 = 19 when off.
			if (timing_onoff.isChecked()) {
				map.put("attr", (numberPicker.getValue() << 3) ^ 7);
			} else {
				map.put("attr", (numberPicker.getValue() << 3) ^ 3);
			}
			map.put("time", hour + ":" + minute);
			map.put("week", Integer.parseInt(a, 2));
			sendCustomCMD("setn65autoswitch_request", map);
			// The broadcast goes out right after the request is queued, before any reply arrives.
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent("com.selbenix.n65.action.LOADING_ACTION"));
			finish();
			break;
		default:
			break;
		}
	}
}
