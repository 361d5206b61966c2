package com.selbenix.cloud.module.d3;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selbenix.cloud.module.wsd05.WSD05_AlarmNumbersActivity;
import com.selbenix.cloud.module.wsd05.WSD05_MainActivity;
import com.velrevia.R;
import com.velrevia.stub.cloud.CloudStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;

import static com.selbenix.cloud.module.d3.CloudScreens.longTap;
import static com.selbenix.cloud.module.d3.CloudScreens.row;
import static com.selbenix.cloud.module.d3.CloudScreens.tap;
import static com.selbenix.cloud.module.d3.CloudScreens.toast;
import static com.selbenix.cloud.module.d3.CloudScreens.until;
import static org.junit.Assert.assertEquals;

/* Alarm numbers (WD3 and WSD05) and timed arming (WD3) against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumbersAndTimersTest {

    private static final String WD3 = "A0B1C2D3E401";
    private final CloudScreens s = new CloudScreens();

    @Before
    public void start() throws Exception {
        s.start();
    }

    @After
    public void stop() throws Exception {
        s.stop();
    }

    /**
     * entry is the view id of the settings item to click; the screen it starts is returned, typed
     * by the caller.
     */
    private <T extends Activity> T fromWd3Settings(int entry) {
        WD3_MainActivity main = s.openDevice(WD3);
        until(() -> ((TextView) main.findViewById(R.id.tv_status)).length() > 0);
        main.findViewById(R.id.iv_settings).performClick();
        s.next().findViewById(entry).performClick();
        return s.next();
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /* The number dialog: a number and its call and SMS boxes, then OK or Delete. */
    private static void number(String phone, boolean call, boolean sms, int button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null phone leaves the fields untouched and only presses the button, which is how
        // Delete is used.
        if (phone != null) {
            ((EditText) d.findViewById(R.id.et_input)).setText(phone);
            ((CheckBox) d.findViewById(R.id.cb_call)).setChecked(call);
            ((CheckBox) d.findViewById(R.id.cb_sms)).setChecked(sms);
        }
        d.getButton(button).performClick();
        CloudScreens.idle();
    }

    @Test
    public void alarmNumbersAreEditedAndCleared() {
        WD3_AlarmNumbersActivity a = fromWd3Settings(R.id.tv_alarm_number);
        ListView list = a.findViewById(R.id.timing_bcf_lv);
        CloudStore.Device wd3 = s.device(WD3);
        // The list shows five number slots once the device's numbers have arrived.
        until(() -> list.getCount() == 5);
        tap(list, 0);
        number("13700137000", true, true, DialogInterface.BUTTON_POSITIVE);
        tap(list, 1);
        number("13600136000", false, true, DialogInterface.BUTTON_POSITIVE);
        until(() -> rowText(list, 1, R.id.item_num).equals("13600136000"));
        assertEquals("13700137000", rowText(list, 0, R.id.item_num));
        assertEquals(a.getString(R.string.kr_wd3_opt_sms), rowText(list, 1, R.id.item_opt));
        // Call and SMS both checked stores iscall 3, while SMS alone stores 2.
        assertEquals(3, wd3.numbers.get(0).optInt("iscall"));
        assertEquals(2, wd3.numbers.get(1).optInt("iscall"));
        // cleared by the dialog's Delete, and by a long press
        tap(list, 0);
        // BUTTON_NEUTRAL is this dialog's Delete.
        number(null, false, false, DialogInterface.BUTTON_NEUTRAL);
        longTap(list, 1);
        // The long press asks for confirmation, and OK clears slot 1.
        s.answer(null);
        until(() -> wd3.numbers.get(0).optString("phonenumber").isEmpty()
                && wd3.numbers.get(1).optString("phonenumber").isEmpty());
        // A cleared row hides its number view.
        until(() -> !row(list, 1).findViewById(R.id.item_num).isShown());

        // the WSD05's list comes from its own device
        s.back();
        s.back();
        s.back();
        WSD05_MainActivity main = s.openDevice("A0B1C2D3E402");
        until(() -> main.findViewById(R.id.iv_settings).isShown());
        main.findViewById(R.id.iv_settings).performClick();
        s.next().findViewById(R.id.tv_alarm_number).performClick();
        WSD05_AlarmNumbersActivity w = s.next();
        ListView wl = w.findViewById(R.id.timing_bcf_lv);
        // The WSD05's first slot starts with the demo number, so the list shown is that device's
        // own.
        until(() -> wl.getCount() == 5 && rowText(wl, 0, R.id.item_num).equals("13800138000"));
        longTap(wl, 0);
        s.answer(null);
        until(() -> s.device("A0B1C2D3E402").numbers.get(0).optString("phonenumber").isEmpty());
    }

    @Test
    public void timerIsAddedEditedSwitchedAndDeleted() {
        WD3_TimingBuCheFangActivity a = fromWd3Settings(R.id.tv_timing_bcf);
        ListView list = a.findViewById(R.id.timing_bcf_lv);
        CloudStore.Device wd3 = s.device(WD3);
        tap(list, 0);
        WD3_SetTimingArmActivity set = s.next();
        TimePicker time = set.findViewById(R.id.timePicker);
        // Only the hour, minute and the two weekday boxes are set; the stored autoarm1 is compared
        // as a whole string.
        time.setHour(8);
        time.setMinute(30);
        set.findViewById(R.id.cb_mon).performClick();
        set.findViewById(R.id.cb_fri).performClick();
        set.findViewById(R.id.confirm).performClick();
        // Confirm finishes the screen, but back is still needed to take it off the fixture's stack
        // and resume the list.
        until(set::isFinishing);
        assertEquals("02083011", wd3.info.optString("autoarm1"));
        s.back();
        // The row shows the time with two-digit fields, so 8:30 appears as 08:30.
        until(() -> rowText(list, 0, R.id.item_time).equals("08:30"));
        assertEquals(a.getString(R.string.w10c_arm), rowText(list, 0, R.id.item_status));

        tap(list, 0);
        WD3_SetTimingArmActivity edit = s.next();
        // Only the hour is changed, so the minute stays 30 and the row shows 22:30.
        edit.<TimePicker>findViewById(R.id.timePicker).setHour(22);
        edit.findViewById(R.id.rb_timing_disarm).performClick();
        edit.findViewById(R.id.confirm).performClick();
        until(edit::isFinishing);
        s.back();
        until(() -> rowText(list, 0, R.id.item_time).equals("22:30"));
        assertEquals(a.getString(R.string.w10c_disarm), rowText(list, 0, R.id.item_status));

        // The row's switch changes the stored value without opening the timer screen.
        row(list, 0).findViewById(R.id.timing_tbTimingFlag).performClick();
        until(() -> wd3.info.optString("autoarm1").equals("01223091"));
        longTap(list, 0);
        s.answer(null);
        // After the delete, the value starts with 00 and the row shows its unset view.
        until(() -> wd3.info.optString("autoarm1").startsWith("00"));
        until(() -> row(list, 0).findViewById(R.id.ll_unset).isShown());
    }

    /* A timer with no weekday is refused and nothing is sent. */
    @Test
    public void timerWithoutAWeekdayIsRefused() {
        WD3_TimingBuCheFangActivity a = fromWd3Settings(R.id.tv_timing_bcf);
        tap(a.findViewById(R.id.timing_bcf_lv), 0);
        WD3_SetTimingArmActivity set = s.next();
        // No weekday box is clicked, so confirm is refused with the toast below.
        set.findViewById(R.id.confirm).performClick();
        assertEquals(set.getString(R.string.w10c_set_week), toast());
        // One second of clock lets any delayed send run before checking that autoarm1 is
        // unchanged.
        CloudScreens.later(1);
        assertEquals("00000000", s.device(WD3).info.optString("autoarm1"));
    }
}
