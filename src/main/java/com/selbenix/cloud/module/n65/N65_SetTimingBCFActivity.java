/*
 * Edits one timed arm/disarm schedule group, or creates one when the "IsAdd" extra is true. When
 * adding, the group number comes from the intent (default 1); otherwise an N65_Timing fills in the
 * time, status and weekday boxes. Confirm encodes the weekday boxes as a bitmask, rejects an empty
 * week and sends setn65autoarm_request with the group, encoded status, HH:mm time and mask. It
 * then broadcasts a local loading action and finishes without waiting for the reply.
 */
package com.selbenix.cloud.module.n65;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.util.ui.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 定时布撤防设置
 *
 */
public class N65_SetTimingBCFActivity extends BaseActivity implements View.OnClickListener {

	private TimePicker timePicker;
	private CheckBox cb_mon, cb_tue, cb_thi, cb_wed, cb_fri, cb_sat, cb_sun;
	private RadioGroup rg_status;
	private TextView cancel, confirm;

	private int groupNum;

	private N65_Timing n65_timing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_timing_arm_w10c);

		boolean isAdd = getIntent().getBooleanExtra("IsAdd", false);

		appDevice = getIntent().getParcelableExtra("APPDeviceInfoEntity");

		if (isAdd) {
			groupNum = getIntent().getIntExtra("group", 1);
		} else {
			n65_timing = getIntent().getParcelableExtra("N65_Timing");
			groupNum = n65_timing.groupNum;
		}

		// initView must run first because initData uses the views it finds.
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
		rg_status = (RadioGroup) findViewById(R.id.rg_status);
	}

	private void initData() {
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);

		// Only the display is 12-hour; getCurrentHour still returns 0-23.
		timePicker.setIs24HourView(false);
		if (n65_timing != null) {
			// Expects time as "H:M" with both parts parseable as integers.
			String[] times = n65_timing.time.split(":");
			timePicker.setCurrentHour(Integer.parseInt(times[0]));
			timePicker.setCurrentMinute(Integer.parseInt(times[1]));

			// Relies on the radio group's child order: status 0 is the first child, 1 is the
			// second, and any other value is the third.
			switch (n65_timing.armStatus) {
				case 0:
					RadioButton rb0 = (RadioButton) rg_status.getChildAt(0);
					rb0.setChecked(true);
					break;
				case 1:
					RadioButton rb1 = (RadioButton) rg_status.getChildAt(1);
					rb1.setChecked(true);
					break;
				default:
					RadioButton rb2 = (RadioButton) rg_status.getChildAt(2);
					rb2.setChecked(true);
					break;
			}

			// Pads the binary string to 8 digits, then reverses it so that character i is bit i
			// (bit 0 is Monday and bit 6 is Sunday). For example, week 65 becomes "1000001",
			// padded "01000001", reversed "10000010", which checks Monday and Sunday.
			StringBuilder week = new StringBuilder(Integer.toBinaryString(n65_timing.week));
			int bitSum = week.length();
			if (bitSum < 8) {
				for (int i = bitSum; i < 8; i++) {
					week.insert(0, "0");
				}
			}
			week.reverse();

			cb_mon.setChecked(week.charAt(0) == '1');
			cb_tue.setChecked(week.charAt(1) == '1');
			cb_wed.setChecked(week.charAt(2) == '1');
			cb_thi.setChecked(week.charAt(3) == '1');
			cb_fri.setChecked(week.charAt(4) == '1');
			cb_sat.setChecked(week.charAt(5) == '1');
			cb_sun.setChecked(week.charAt(6) == '1');
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				finish();
				break;
			case R.id.confirm:
				// Builds the same layout most-significant first: a leading 0, then Sunday (bit 6)
				// down to Monday (bit 0). For example, Monday plus Sunday gives "01000001", which
				// is 65.
				String temp = "0";
				temp += cb_sun.isChecked() ? "1" : "0";
				temp += cb_sat.isChecked() ? "1" : "0";
				temp += cb_fri.isChecked() ? "1" : "0";
				temp += cb_thi.isChecked() ? "1" : "0";
				temp += cb_wed.isChecked() ? "1" : "0";
				temp += cb_tue.isChecked() ? "1" : "0";
				temp += cb_mon.isChecked() ? "1" : "0";
				// With no day checked, a toast is shown and the screen stays open.
				if ("00000000".equals(temp)) {
					ToastUtils.showLong(getApplicationContext(), R.string.w10c_set_week);
					return;
				}

				int id = rg_status.getCheckedRadioButtonId();

				// Any other checked id, including -1 when nothing is checked, maps to 2.
				int attr = id == R.id.rb_timing_arm ? 0 : id == R.id.rb_timing_disarm ? 1 : 2;
				// Pads to two digits, so 7:05 is sent as "07:05".
				String hour = timePicker.getCurrentHour() + "";
				if (hour.length() == 1) {
					hour = "0" + hour;
				}
				String min = timePicker.getCurrentMinute() + "";
				if (min.length() == 1) {
					min = "0" + min;
				}

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("managerid", settingManager.getManagerId());
				params.put("id", appDevice.getDatebaseId());
				params.put("group", groupNum);
				// Shifting clears the low two bits, and XOR with 3 then sets them: 0 becomes 3, 1
				// becomes 7 and 2 becomes 11.
				params.put("attr", (attr << 2) ^ 3);
				params.put("time", hour + ":" + min);
				params.put("week", Integer.parseInt(temp, 2));
				sendCustomCMD("setn65autoarm_request", params);
				// Notifies local receivers of this action and closes at once; the command's reply
				// is not handled here.
				Intent intent = new Intent("com.selbenix.n65.action.LOADING_ACTION");
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				finish();
				break;
		}
	}

}
