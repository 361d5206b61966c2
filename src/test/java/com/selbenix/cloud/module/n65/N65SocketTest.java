/*
 * Drives the panel's socket screen, reached by tapping tv_switch on the camera settings screen.
 * Rows are located by their label text through inRow from N65Screens, so the tests do not depend
 * on list positions. It covers switching, renaming, a state change pushed by the device and a
 * switch the cloud refuses. Each step waits for the cloud's answer before it checks device.page,
 * device.slist or the row.
 */
package com.selbenix.cloud.module.n65;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.calviza.settings.SettingsActivity;
import com.velrevia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/* The panel's 4 outlets and its link socket, opened from the camera settings of the panel. */
public class N65SocketTest extends N65Screens {

    /**
     * Finds the on/off toggle inside the row labelled with socket, for example "Socket 1".
     */
    private static ToggleButton toggle(View root, String socket) {
        return (ToggleButton) inRow(root, socket, R.id.tb_onoff);
    }

    @Test
    public void switchRenameAndLiveState() throws Exception {
        SettingsActivity s = settings();
        N65_SocketActivity a = clickOpens(s, s.findViewById(R.id.tv_switch), N65_SocketActivity.class);
        View root = a.getWindow().getDecorView();

        toggle(root, "Socket 1").performClick();
        toggle(root, "Linked socket").performClick();
        // Both clicks go out before a single wait; optInt yields 0 while a key is absent, so the
        // loop keeps polling until both values are 1.
        waitFor(() -> device.page.optInt("switchstatus") == 1 && device.page.optInt("linkswitchonoff") == 1);

        inRow(root, "Socket 2", R.id.iv_edit).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.sdk_et_input)).setText("Lamp");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> byText(root, "Lamp") != null);
        // The new name is stored in the device's socket list, not in its page.
        assertEquals("Lamp", device.slist.getJSONObject(25).getString("name"));

        // someone switches socket 3 on at the panel
        cloud.deviceEvent("KR-N65 socket 3 on");
        // No click precedes this; the toggle follows the event from the cloud on its own.
        waitFor(() -> toggle(root, "Socket 3").isChecked());
    }

    /* A switch the cloud refuses goes back. */
    @Test
    public void refusedSwitchGoesBack() throws Exception {
        SettingsActivity s = settings();
        N65_SocketActivity a = clickOpens(s, s.findViewById(R.id.tv_switch), N65_SocketActivity.class);
        View root = a.getWindow().getDecorView();
        // Clearing users makes the cloud refuse the switch with "no such device".
        device.users.clear();
        toggle(root, "Socket 4").performClick();
        waitFor(() -> "no such device".equals(toast()));
        // The click flipped the toggle on, and the refusal turns it off again.
        assertFalse(toggle(root, "Socket 4").isChecked());
    }
}
