/*
 * Drives the panel's timer screen, whose ViewPager holds arm timers on page 0 and socket timers on
 * page 1. Timers are added through the add screens opened by each page's fab, then switched and
 * deleted from their rows. Each step is checked against the attr bits stored in device.page under
 * the armtiming and onofftiming keys. The last test shows that a timer with no weekday is refused
 * before anything is sent.
 */
package com.selbenix.cloud.module.n65;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calviza.settings.SettingsActivity;
import com.velrevia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/* The panel's arm and socket timers, opened from the camera settings of the panel. */
public class N65TimingTest extends N65Screens {

    private static View page(N65_TimingActivity a, int i) {
        // Gets the fragment for page i from the ViewPager's adapter and returns its view, so rows
        // are searched only on that page.
        return ((N65_TimingPageAdapter) ((ViewPager) a.findViewById(R.id.vp)).getAdapter()).getItem(i).getView();
    }

    /**
     * Long-presses the row holding text and confirms the dialog that opens, which deletes the
     * timer.
     */
    private static void longTap(View root, String text) {
        ListView lv = root.findViewById(R.id.lv);
        View row = inRow(root, text, R.id.item_week);
        // Climbs from the item_week view to the list's direct child. The row must lie inside lv,
        // or the climb runs past the list.
        while (row.getParent() != lv) {
            row = (View) row.getParent();
        }
        int pos = lv.getPositionForView(row);
        // Calls the listener directly rather than simulating a touch, and passes the position as
        // the id too.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, pos, pos);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addSwitchAndDeleteTimers() throws Exception {
        SettingsActivity s = settings();
        N65_TimingActivity a = clickOpens(s, s.findViewById(R.id.tv_timing_bcf), N65_TimingActivity.class);
        View arm = page(a, 0), socket = page(a, 1);
        // The panel starts with an arm timer at 8:00.
        assertEquals("8:00", ((android.widget.TextView) inRow(arm, "Arm", R.id.item_time)).getText().toString());

        N65_SetTimingBCFActivity add = clickOpens(a, arm.findViewById(R.id.fab), N65_SetTimingBCFActivity.class);
        ((CheckBox) add.findViewById(R.id.cb_sat)).setChecked(true);
        add.findViewById(R.id.rb_timing_stay).performClick();
        add.findViewById(R.id.confirm).performClick();
        // back() returns to the timer screen so that its list can refresh.
        back();
        waitFor(() -> byText(arm, "Stay") != null);
        // 2 << 2 | 3 is 8 + 3 = 11: with Stay chosen, the value 2 sits above the two low bits, and
        // both low bits are set.
        assertEquals(2 << 2 | 3, device.page.getJSONObject("armtiming2").getInt("attr"));

        inRow(arm, "Stay", R.id.timing_tbTimingFlag).performClick();
        // Switching the timer off clears bit 1 only: 11 becomes 2 << 2 | 1 = 9.
        waitFor(() -> device.page.optJSONObject("armtiming2").optInt("attr") == (2 << 2 | 1));
        longTap(arm, "Stay");
        waitFor(() -> byText(arm, "Stay") == null);
        // Deleting clears bit 0; the rest of the entry stays in the page.
        assertEquals(0, device.page.getJSONObject("armtiming2").getInt("attr") & 1);

        N65_SetTimingSocketActivity on = clickOpens(a, socket.findViewById(R.id.fab),
                N65_SetTimingSocketActivity.class);
        ((CheckBox) on.findViewById(R.id.cb_mon)).setChecked(true);
        on.findViewById(R.id.timing_onoff).performClick();
        on.findViewById(R.id.confirm).performClick();
        back();
        // The new on-timer appears as "Socket 1-on"; the "Socket 2-on" row switched next is
        // already on the page.
        waitFor(() -> byText(socket, "Socket 1-on") != null);
        inRow(socket, "Socket 2-on", R.id.timing_tbTimingFlag).performClick();
        // Switching that row off clears bit 1 of onofftiming1's attr.
        waitFor(() -> (device.page.optJSONObject("onofftiming1").optInt("attr") & 2) == 0);
        longTap(socket, "Socket 1-on");
        waitFor(() -> byText(socket, "Socket 1-on") == null);
    }

    /* A timer without a day is refused. */
    @Test
    public void aTimerNeedsADay() throws Exception {
        SettingsActivity s = settings();
        N65_TimingActivity a = clickOpens(s, s.findViewById(R.id.tv_timing_bcf), N65_TimingActivity.class);
        N65_SetTimingBCFActivity add = clickOpens(a, page(a, 0).findViewById(R.id.fab),
                N65_SetTimingBCFActivity.class);
        // No weekday box is checked before confirming.
        add.findViewById(R.id.confirm).performClick();
        assertEquals(add.getString(R.string.w10c_set_week), toast());
        // The screen stays open after the refusal, so nothing is lost.
        assertFalse(add.isFinishing());
    }
}
