/*
 * Adds sensors by tap and by QR scan, renames one, sets its attribute and checks the refusals, on
 * the N65 panel's sensor list and its sensor settings screen. Both screens are opened from the
 * camera settings through N65Screens. Adds are checked through the bit of each sensor in the
 * page's "sensor" value, mapped by bit(). Names go to slist and attributes to "sensorattrN".
 * Screens started for a result hand it back through back().
 */
package com.selbenix.cloud.module.n65;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calviza.settings.SettingsActivity;
import com.selbenix.zxing.activity.CaptureActivity;
import com.velrevia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/* The panel's 16 sensor slots and a sensor's settings, opened from the camera settings of the N65 panel. */
public class N65SensorTest extends N65Screens {

    /**
     * Sensors 1-8 use bits 8-15 and sensors 9-16 use bits 0-7; sensor 3 gives 1 << 10 (1024) and
     * sensor 9 gives 1 << 0.
     */
    private static int bit(int sensor) {
        return 1 << (sensor < 9 ? sensor + 7 : sensor - 9);
    }

    @Test
    public void addQrRenameAndAttributes() throws Exception {
        SettingsActivity s = settings();
        N65_SensorActivity list = clickOpens(s, s.findViewById(R.id.tv_sensor), N65_SensorActivity.class);
        View root = list.getWindow().getDecorView();
        // All 16 slots are listed, added or not.
        assertEquals(16, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        inRow(root, "Sensor 3", R.id.iv_add).performClick();
        // Adding sensor 3 sets its bit, and its row then shows text.
        waitFor(() -> (device.page.optInt("sensor") & bit(3)) != 0
                && !((TextView) inRow(root, "Sensor 3", R.id.tv_sensor)).getText().toString().isEmpty());
        inRow(root, "Sensor 2", R.id.iv_add).performClick();
        // For sensor 2 the add leaves the row empty and its bit clear.
        waitFor(() -> ((TextView) inRow(root, "Sensor 2", R.id.tv_sensor)).getText().toString().isEmpty());
        assertEquals(0, device.page.optInt("sensor") & bit(2));

        CaptureActivity scan = clickOpens(list, inRow(root, "Sensor 4", R.id.iv_qr), CaptureActivity.class);
        // A scanned code is the scan screen's result; back() hands it to the list, which then adds
        // sensor 4.
        scan.handleDecode("1A2B3C");
        back();
        waitFor(() -> (device.page.optInt("sensor") & bit(4)) != 0);

        N65_SensorSettingActivity set = clickOpens(list, inRow(root, "Sensor 1", R.id.ll_row),
                N65_SensorSettingActivity.class);
        set.findViewById(R.id.iv_rename).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.sdk_et_input)).setText("Hall PIR");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView title = set.findViewById(R.id.tvTitle_name);
        waitFor(() -> "Hall PIR".equals(title.getText().toString()));
        // Sensor 1's name is stored at index 8 of slist.
        assertEquals("Hall PIR", device.slist.getJSONObject(8).getString("name"));

        set.findViewById(R.id.rl_item2).performClick();
        AlertDialog attr = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 3 is "24-hour zone"; it is saved as 4 in the low three bits of attr.
        attr.getListView().performItemClick(null, 3, 3);
        attr.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "24-hour zone".equals(((TextView) set.findViewById(R.id.tv_attr)).getText().toString()));
        assertEquals(4, device.page.getJSONObject("sensorattr1").getInt("attr") & 7);

        set.onBackPressed();
        // Ends the settings screen and hands its result to the list, which then shows the new
        // name.
        back();
        waitFor(() -> byText(root, "Hall PIR") != null);
    }

    /* A wrong QR code is refused; a sensor not added opens no settings; one without cached attributes does. */
    @Test
    public void refusedCodeAndSettingsChecks() throws Exception {
        SettingsActivity s = settings();
        // Marks sensor 3 as added in the cached page while caching no attributes for it.
        ACache.get(s).put("sensor", String.valueOf(device.page.optInt("sensor") | bit(3)));
        ACache.get(s).put("sensorattr3", "");
        N65_SensorActivity list = clickOpens(s, s.findViewById(R.id.tv_sensor), N65_SensorActivity.class);
        View root = list.getWindow().getDecorView();

        CaptureActivity scan = clickOpens(list, inRow(root, "Sensor 4", R.id.iv_qr), CaptureActivity.class);
        // "12345" is refused, so no sensor is added and an error is toasted.
        scan.handleDecode("12345");
        back();
        assertEquals(list.getString(R.string.n65_code_error), toast());

        // Sensor 5 has not been added, so its row only toasts.
        inRow(root, "Sensor 5", R.id.ll_row).performClick();
        assertEquals(list.getString(R.string.n65_add_device_first), toast());
        assertNull(shadowOf(list).getNextStartedActivityForResult());

        N65_SensorSettingActivity set = clickOpens(list, inRow(root, "Sensor 3", R.id.ll_row),
                N65_SensorSettingActivity.class);
        String[] events = set.getResources().getStringArray(R.array.n65_sensor_event);
        // With no cached attributes, the event is shown as entry 6 of the event names.
        assertEquals(events[6], ((TextView) set.findViewById(R.id.tv_event)).getText().toString());
    }
}
