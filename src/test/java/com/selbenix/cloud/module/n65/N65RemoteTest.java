package com.selbenix.cloud.module.n65;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.calviza.settings.SettingsActivity;
import com.velrevia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/* The panel's 8 remotes and the sensors bound to a remote, opened from the camera settings of the panel. */
public class N65RemoteTest extends N65Screens {

    @Test
    public void addRenameAndBindSensors() throws Exception {
        SettingsActivity s = settings();
        N65_RemoteActivity list = clickOpens(s, s.findViewById(R.id.tv_remote), N65_RemoteActivity.class);
        View root = list.getWindow().getDecorView();

        inRow(root, "Remote 2", R.id.iv_add).performClick();
        // Adding Remote 2 sets bit 17 of the page's "sensor" value.
        waitFor(() -> (device.page.optInt("sensor") >> 17 & 1) == 1);
        byText(root, "Remote 2").performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.sdk_et_input)).setText("Keyfob");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> byText(root, "Keyfob") != null);
        // Remote 2's name is stored at index 1 of slist.
        assertEquals("Keyfob", device.slist.getJSONObject(1).getString("name"));

        // remote 1 has sensors 1 and 2; sensor 3 joins, and the back key brings the change back
        N65_RBindingSActivity binding = clickOpens(list, inRow(root, "Remote 1", R.id.ll_row),
                N65_RBindingSActivity.class);
        // Remote 1 goes from sensors 1 and 2 (3) to 1, 2 and 3 (7), one bit per sensor.
        byText(binding.getWindow().getDecorView(), "Sensor 3").performClick();
        // Also waits for the saving dialog to close before leaving.
        waitFor(() -> device.page.optInt("remote1") == 7 && !ShadowDialog.getLatestDialog().isShowing());
        binding.onBackPressed();
        // Delivers the binding screen's result to the list, so the next intent carries the updated
        // remote.
        back();
        N65_RBindingSActivity again = clickOpens(list, inRow(root, "Remote 1", R.id.ll_row),
                N65_RBindingSActivity.class);
        // Reads the remote passed to the reopened screen, to check that the list kept the new
        // binding.
        assertEquals(7, ((N65_Remote) again.getIntent().getParcelableExtra("remote")).remote_sensors);
    }

    /* A remote not added yet binds no sensors. */
    @Test
    public void aRemoteNotAddedBindsNothing() throws Exception {
        SettingsActivity s = settings();
        N65_RemoteActivity list = clickOpens(s, s.findViewById(R.id.tv_remote), N65_RemoteActivity.class);
        // Remote 4 has not been added on the panel.
        inRow(list.getWindow().getDecorView(), "Remote 4", R.id.ll_row).performClick();
        assertEquals(list.getString(R.string.n65_add_device_first), toast());
        // Only a toast; no screen is started.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }
}
