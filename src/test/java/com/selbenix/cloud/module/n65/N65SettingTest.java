/*
 * Drives the N65 panel's own settings screen, reached by tapping tv_other on the camera settings
 * screen that settings() from N65Screens opens. Each change goes through the UI: a pick list, the
 * server dialog or a toggle row. Each is then checked twice, first by waiting until the screen
 * shows the new value and then by reading it from device.page, the panel's page as the cloud holds
 * it. The second test opens the screen directly with only the panel extra, and makes the cloud
 * refuse a change by clearing device.users.
 */
package com.selbenix.cloud.module.n65;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calviza.settings.SettingsActivity;
import com.velrevia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/* The panel's own settings, opened from the camera settings of the N65 panel. */
public class N65SettingTest extends N65Screens {

    @Test
    public void settingsChangeOnThePanel() throws Exception {
        SettingsActivity s = settings();
        // clickOpens returns the activity started by the click, so every later view lookup is on
        // that instance.
        N65_SettingActivity a = clickOpens(s, s.findViewById(R.id.tv_other), N65_SettingActivity.class);
        TextView duration = a.findViewById(R.id.tv_duration);
        // The screen shows 3 before any change, taken from the page fetched on the way in.
        assertEquals("3", duration.getText().toString());

        a.findViewById(R.id.rl_alarm_time).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = picker.getListView();
        // Position 10 ends up as "10" on screen and as ringtime 10, so the picker's index equals
        // the value it stands for.
        items.performItemClick(null, 10, 10);
        // Picking an item alone changes nothing; the positive button commits the choice.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer comes back asynchronously, so the page is read only after the label has
        // changed.
        waitFor(() -> "10".equals(duration.getText().toString()));
        assertEquals(10, device.page.getInt("ringtime"));

        a.findViewById(R.id.rl_serverInfo).performClick();
        AlertDialog server = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) server.findViewById(R.id.sdk_et_port)).setText("2018");
        server.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView info = a.findViewById(R.id.tv_server_info);
        // tv_server_info shows more than the port, so only its end is matched.
        waitFor(() -> info.getText().toString().endsWith("2018"));
        assertEquals("2018", device.page.getString("port"));

        // A click on the row, not on the toggle itself, flips tb1; it starts checked, so one click
        // sends keysound 0.
        a.findViewById(R.id.rl_tb1).performClick();
        ToggleButton keySound = a.findViewById(R.id.tb1);
        waitFor(() -> !keySound.isChecked());
        assertEquals(0, device.page.getInt("keysound"));
    }

    /* A panel whose page was never fetched shows an empty screen; a refusal is shown and leaves the value. */
    @Test
    public void noPageAndRefusal() throws Exception {
        // Opened without going through the settings screen, so no page was ever fetched for the
        // panel.
        N65_SettingActivity empty = open(N65_SettingActivity.class,
                new Intent().putExtra("APPDeviceInfoEntity", panel));
        // With no page the label stays empty rather than showing a default.
        assertEquals("", ((TextView) empty.findViewById(R.id.tv_duration)).getText().toString());

        SettingsActivity s = settings();
        N65_SettingActivity a = clickOpens(s, s.findViewById(R.id.tv_other), N65_SettingActivity.class);
        // With no users left, the cloud answers the next change with "no such device".
        device.users.clear();
        a.findViewById(R.id.rl_tb4).performClick();
        waitFor(() -> "no such device".equals(toast()));
        // tb4 was checked before the click and the refusal puts it back.
        assertTrue(((ToggleButton) a.findViewById(R.id.tb4)).isChecked());
    }
}
