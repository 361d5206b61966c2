/*
 * Drives the push-setting screens of one WD3 device through CloudScreens and checks each push bit
 * on the screen, in the SDK's current device and in the stored device's "pushstat". The helper
 * main opens the device and waits for a status, so the current device is set before any push
 * screen opens. Every expected number assumes all ten bits start set (1023); a toggle clears one
 * bit, and the test waits for the SDK copy before reading the store.
 */
package com.selbenix.cloud.module.d3;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.cloud.module.n65.N65_PushSetActivity;
import com.velrevia.R;
import com.velrevia.stub.cloud.CloudStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.selbenix.cloud.module.d3.CloudScreens.row;
import static com.selbenix.cloud.module.d3.CloudScreens.tap;
import static com.selbenix.cloud.module.d3.CloudScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/* The push settings of the WD3 (ten bits) and the four-bit screens, each bit saved and shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushSettingsTest {

    /**
     * Device id used both to open the screen and to look up the stored device record.
     */
    private static final String WD3 = "A0B1C2D3E401";
    /**
     * A fresh CloudScreens per test instance; start and stop bracket each test.
     */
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
     * A row's push switch; row position n stands for push bit n in these tests.
     */
    private static CompoundButton toggle(ListView list, int position) {
        return row(list, position).findViewById(R.id.tb_push);
    }

    private WD3_MainActivity main() {
        WD3_MainActivity main = s.openDevice(WD3);
        // The status text fills in only after the device has answered, so push screens opened
        // later see its loaded pushstat.
        until(() -> ((TextView) main.findViewById(R.id.tv_status)).length() > 0);
        return main;
    }

    @Test
    public void wd3PushBitsAreSavedAndShownAgain() {
        main().findViewById(R.id.iv_settings).performClick();
        Activity settings = s.next();
        settings.findViewById(R.id.tv_pushSettings).performClick();
        Activity a = s.next();
        ListView list = a.findViewById(R.id.lv_push);
        CloudStore.Device wd3 = s.device(WD3);
        // Row 0 clears bit 0: 1023 becomes 1022.
        toggle(list, 0).performClick();
        until(() -> s.sdk.getCurrentDevice().getWd3_pushstat() == 1022);
        // Row 4 clears bit 4 (16): 1022 - 16 = 1006.
        toggle(list, 4).performClick();
        until(() -> s.sdk.getCurrentDevice().getWd3_pushstat() == 1006);
        // The store is read only after the SDK copy reached 1006, so the write has landed.
        assertEquals(1006, wd3.info.optInt("pushstat"));
        s.back();
        // Reopening builds the list from the saved value: bits 0 and 4 are off, and bit 1 is still
        // on.
        settings.findViewById(R.id.tv_pushSettings).performClick();
        ListView again = s.next().findViewById(R.id.lv_push);
        assertFalse(toggle(again, 0).isChecked());
        assertTrue(toggle(again, 1).isChecked());
        assertFalse(toggle(again, 4).isChecked());
    }

    /* Camera_PushSettingsActivity and N65_PushSetActivity with isN65=false keep bits 0-3 of the current device. */
    @Test
    public void fourBitScreensSaveTheCurrentDevicesBits() {
        main();
        Activity camera = s.open(new Intent(s.app, Camera_PushSettingsActivity.class));
        ListView list = camera.findViewById(R.id.lv_push);
        CloudStore.Device wd3 = s.device(WD3);
        // Row 3 clears bit 3 (8): 1023 - 8 = 1015.
        toggle(list, 3).performClick();
        until(() -> s.sdk.getCurrentDevice().getWd3_pushstat() == 1015);
        assertEquals(1015, wd3.info.optInt("pushstat"));
        s.back();
        Activity n65 = s.open(new Intent(s.app, N65_PushSetActivity.class).putExtra("isN65", false));
        ListView rows = n65.findViewById(R.id.lv_push);
        // The second screen reads the same current device, so bit 3 is already shown as off.
        assertFalse(toggle(rows, 3).isChecked());
        // Row 2 clears bit 2 (4): 1015 - 4 = 1011.
        tap(rows, 2);
        until(() -> wd3.info.optInt("pushstat") == 1011);
        until(() -> !toggle(rows, 2).isChecked());
        // 12 masks bits 2 and 3 (4 + 8); both are now off in the SDK copy.
        assertEquals(0, s.sdk.getCurrentDevice().getWd3_pushstat() & 12);
    }

    /* Without an answer the four-bit screen closes its wait after 5 s and says the device did not answer. */
    @Test
    public void noAnswerEndsTheWaitAfterFiveSeconds() {
        main();
        // With the cloud stopped, the device never answers the save.
        s.cloud.stop();
        Activity n65 = s.open(new Intent(s.app, N65_PushSetActivity.class).putExtra("isN65", false));
        tap(n65.findViewById(R.id.lv_push), 0);
        // At 4 s the wait dialog is still up.
        CloudScreens.later(4);
        assertTrue(CloudScreens.dialog() != null);
        // At 5 s the wait ends and the timeout text is toasted.
        CloudScreens.later(1);
        assertEquals(n65.getString(R.string.n65_timeout), CloudScreens.toast());
    }
}
