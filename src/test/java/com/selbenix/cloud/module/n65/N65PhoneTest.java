package com.selbenix.cloud.module.n65;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calviza.settings.SettingsActivity;
import com.velrevia.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/* The panel's alarm phone numbers, opened from the camera settings of the panel. */
public class N65PhoneTest extends N65Screens {

    /**
     * The tap goes to the nearest clickable ancestor, so a row's text view opens that row's edit
     * dialog; a null number leaves the input as it is.
     */
    private AlertDialog numberDialog(View click, String number) {
        tap(click);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (number != null) {
            ((EditText) d.findViewById(R.id.et_input)).setText(number);
        }
        return d;
    }

    @Test
    public void addEditDelete() throws Exception {
        SettingsActivity s = settings();
        N65_PhoneActivity a = clickOpens(s, s.findViewById(R.id.tv_alarm_number), N65_PhoneActivity.class);
        View root = a.getWindow().getDecorView();

        numberDialog(a.findViewById(R.id.iv_add), "13800138000").getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        waitFor(() -> byText(root, "13800138000") != null);
        // A new number is saved with iscall 3.
        assertEquals(3, device.numbers.get(0).getInt("iscall"));

        // Tapping the row's number opens the edit dialog for that slot.
        AlertDialog edit = numberDialog(byText(root, "13800138000"), "13700137000");
        ((CheckBox) edit.findViewById(R.id.cb_call)).setChecked(false);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> byText(root, "13700137000") != null);
        assertEquals(a.getString(R.string.w10c_log_sms), ((android.widget.TextView) inRow(root, "13700137000",
                R.id.tv_description)).getText().toString());
        // With the call box cleared, iscall drops from 3 to 2, and the row's description shows the
        // SMS text.
        assertEquals(2, device.numbers.get(0).getInt("iscall"));

        inRow(root, "13700137000", R.id.btn_delete).performClick();
        waitFor(() -> byText(root, "13700137000") == null);
        // Deleting empties the number of slot 0 and keeps the slot itself.
        assertEquals("", device.numbers.get(0).getString("phonenumber"));
    }

    /* An empty number is not sent; ten numbers are the most. */
    @Test
    public void emptyNumberAndTheLimit() throws Exception {
        // Fills slots 0-8 with numbers, adding slot records (idx = slot + 1) where the device has
        // fewer.
        for (int i = 0; i < 9; i++) {
            if (i == device.numbers.size()) {
                device.numbers.add(new JSONObject().put("idx", i + 1));
            }
            device.numbers.get(i).put("iscall", 1).put("phonenumber", "1390000000" + i);
        }
        SettingsActivity s = settings();
        N65_PhoneActivity a = clickOpens(s, s.findViewById(R.id.tv_alarm_number), N65_PhoneActivity.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 9);

        numberDialog(a.findViewById(R.id.iv_add), null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Thread.sleep(200);
        idle();
        // The empty number was not added.
        assertEquals(9, rv.getAdapter().getItemCount());

        numberDialog(a.findViewById(R.id.iv_add), "13600136000").getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // The tenth number lands in slot 9.
        assertEquals("13600136000", device.numbers.get(9).getString("phonenumber"));

        // Remembers the last dialog, so the test can tell whether the eleventh tap opens another
        // one.
        AlertDialog last = (AlertDialog) ShadowDialog.getLatestDialog();
        a.findViewById(R.id.iv_add).performClick();
        assertEquals(a.getString(R.string.n65_phone_num), toast());
        // At ten numbers, the add button only toasts the limit and opens no dialog.
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
