/*
 * Lets the user create or edit one automatic-arming entry for a door-sensor device, covering time
 * of day, weekdays and arm status, and sends it to the device. onCreate reads the intent to choose
 * add or edit mode and sets the slot number. initView binds the widgets, and initData fills them
 * in from an existing entry. Confirming encodes the form into a TimingArmEntity, and
 * timingArmEntity2WD3 writes it into one of four slots on a copy of the device entity before
 * setDoorSensorInfo sends it. didGetDoorSensorInfo then closes the screen or shows an error.
 */
package com.selbenix.cloud.module.d3;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.TimingArmEntity;
import com.selbenix.sdk.util.io.ByteUtils;
import com.selbenix.sdk.util.ui.ToastUtils;

import org.json.JSONObject;

/**
 * 自动布防
 */
public class WD3_SetTimingArmActivity extends BaseActivity implements View.OnClickListener {

    private TimePicker timePicker;
    private TextView cancel, confirm;
    private CheckBox cb_mon, cb_tue, cb_wed, cb_thi, cb_fri, cb_sat, cb_sun;
    private RadioGroup rg_status;

    /**
     * Null in add mode until confirm creates it, and set from the intent in edit mode; initData
     * pre-fills the form only when it is non-null.
     */
    private TimingArmEntity mTimingBCFbean;
    /**
     * Slot number of the entry: in add mode it comes from the "Position" extra, defaulting to 1,
     * and in edit mode from the entity's group number.
     */
    private int postion;
    /**
     * Device snapshot from the intent; each change is written to a clone, and the field is
     * replaced by the callback's entity only on success.
     */
    private APPDeviceInfoEntity appDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_timing_arm_w10c);
        boolean isAdd = getIntent().getBooleanExtra("IsAdd", false);
        appDevice = getIntent().getParcelableExtra("APPDeviceInfoEntity");
        // With no device there is nothing to clone in timingArmEntity2WD3, so the screen closes at
        // once.
        if (appDevice == null) {
            finish();
            return;
        }
        if (isAdd) {
            postion = getIntent().getIntExtra("Position", 1);
        } else {
            // Edit mode needs the "TimingArmEntity" extra, since its group number is read on the
            // next line.
            mTimingBCFbean = getIntent().getParcelableExtra(
                    "TimingArmEntity");
            postion = mTimingBCFbean.getGroupNum();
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
        rg_status = (RadioGroup) findViewById(R.id.rg_status);
        // With the stay option hidden, onClick treats any selection other than rb_timing_arm as
        // status 1.
        findViewById(R.id.rb_timing_stay).setVisibility(View.GONE);
    }

    private void initData() {
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        // This only changes the display; getCurrentHour in onClick still returns 0-23.
        timePicker.setIs24HourView(false);
        if (mTimingBCFbean != null) {
            boolean isChecked;
            // The stored time must look like "HH:MM"; for example, "07:30" gives hour 7 and minute
            // 30, and a value without ":" throws here.
            String[] dates = mTimingBCFbean.getTime().split(":");
            timePicker.setCurrentHour(Integer.parseInt(dates[0]));
            timePicker.setCurrentMinute(Integer.parseInt(dates[1]));
            // Status 48 checks the first button of the group, and every other value checks the
            // second.
            if (mTimingBCFbean.getArmStatus() == 48) {
                ((RadioButton) rg_status.getChildAt(0)).setChecked(true);
            } else {
                ((RadioButton) rg_status.getChildAt(1)).setChecked(true);
            }
            // Reversing the string puts Monday at index 0, matching onClick, which appends Monday
            // last; the string needs at least seven characters or charAt throws.
            StringBuilder week = new StringBuilder(ByteUtils.int2Erjinzhi(mTimingBCFbean.getWeek()));
            week.reverse();
            isChecked = week.charAt(0) == '1';
            cb_mon.setChecked(isChecked);
            isChecked = week.charAt(1) == '1';
            cb_tue.setChecked(isChecked);
            isChecked = week.charAt(2) == '1';
            cb_wed.setChecked(isChecked);
            isChecked = week.charAt(3) == '1';
            cb_thi.setChecked(isChecked);
            isChecked = week.charAt(4) == '1';
            cb_fri.setChecked(isChecked);
            isChecked = week.charAt(5) == '1';
            cb_sat.setChecked(isChecked);
            isChecked = week.charAt(6) == '1';
            cb_sun.setChecked(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.confirm:
                // Builds an eight-character string of '0'/'1' flags: the status first, then Sunday
                // down to Monday.
                String week = "";
                String status;
                String time;
                if (rg_status.getCheckedRadioButtonId() == R.id.rb_timing_arm) {
                    status = 0 + "";
                } else {
                    status = 1 + "";
                }
                // Example: arm (status "0") with Monday and Friday ticked gives "0" + "0001" +
                // "001" = "00010001".
                week += status;
                week += cb_sun.isChecked() ? "1" : "0";
                week += cb_sat.isChecked() ? "1" : "0";
                week += cb_fri.isChecked() ? "1" : "0";
                week += cb_thi.isChecked() ? "1" : "0";
                week += cb_wed.isChecked() ? "1" : "0";
                week += cb_tue.isChecked() ? "1" : "0";
                week += cb_mon.isChecked() ? "1" : "0";
                // Rejects a schedule with no weekday, whatever the status; a status flag alone is
                // not enough.
                if ("00000000".equals(week) || "10000000".equals(week)) {
                    ToastUtils.showLong(getApplicationContext(),
                            R.string.w10c_set_week);
                    return;
                }
                // Pads both parts to two digits, so 9 h 5 min becomes "09:05".
                time = timePicker.getCurrentHour() + "";
                String minute = timePicker.getCurrentMinute() + "";
                if (time.length() == 1) {
                    time = "0" + time;
                }
                if (minute.length() == 1) {
                    minute = "0" + minute;
                }
                // In edit mode the passed-in entity is overwritten in place; in add mode it is
                // created here.
                if (mTimingBCFbean == null) {
                    mTimingBCFbean = new TimingArmEntity();
                }
                mTimingBCFbean.setIsSet(2);
                mTimingBCFbean.setIsEnable(2);
                mTimingBCFbean.setGroupNum(postion);
                mTimingBCFbean.setTime(time + ":" + minute);
                mTimingBCFbean.setArmStatus(Integer.parseInt(status));
                // Parsed in base 2, so Monday is the lowest bit: "00010001" becomes 17, and status
                // 1 adds 128 through the leading character.
                mTimingBCFbean.setWeek(Integer.parseInt(week, 2));
                // The screen stays open until the device answers in didGetDoorSensorInfo.
                setDoorSensorInfo(timingArmEntity2WD3(mTimingBCFbean));
                break;
        }
    }

    @Override
    public void didGetDoorSensorInfo(int errorCode, String uniqueDeviceId, JSONObject command, APPDeviceInfoEntity appDevice) {
        // On success the returned device is kept and the screen closes; on failure the toast is
        // posted to the UI thread and the form stays open for another try.
        if (errorCode == 0) {
            this.appDevice = appDevice;
            finish();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort(WD3_SetTimingArmActivity.this, getString(R.string.kr_loading_data_failed));
                }
            });
        }
    }

    /**
     * 转换为WD3的布防时间格式
     */
    private APPDeviceInfoEntity timingArmEntity2WD3(TimingArmEntity entit) {
        // Changes go into a clone, not appDevice itself, so the held device stays as it was until
        // the callback reports success.
        APPDeviceInfoEntity d = (APPDeviceInfoEntity) appDevice.clone();

        // Group numbers 1-3 go to their own slot; every other number, including 4 and out-of-range
        // values such as 0, is written to slot 4.
        if (entit.getGroupNum() == 1) {
            d.setWd3_autoArm1(entit.toWD3String());
        } else if (entit.getGroupNum() == 2) {
            d.setWd3_autoArm2(entit.toWD3String());
        } else if (entit.getGroupNum() == 3) {
            d.setWd3_autoArm3(entit.toWD3String());
        } else {
            d.setWd3_autoArm4(entit.toWD3String());
        }
        return d;
    }
}
