package com.selbenix.cloud.module.wsd05;

import android.app.Application;
import android.view.View;

import com.selbenix.cloud.module.d3.CloudScreens;
import com.velrevia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.selbenix.cloud.module.d3.CloudScreens.until;
import static org.junit.Assert.assertEquals;

/* D9: the WSD05 door sensor's main screen against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WSD05MainTest {

    private final CloudScreens s = new CloudScreens();

    @Before
    public void start() throws Exception {
        s.start();
    }

    @After
    public void stop() throws Exception {
        s.stop();
    }

    @Test
    public void alarmIsShownAndClearedOnTheDevice() {
        WSD05_MainActivity a = s.openDevice("A0B1C2D3E402");
        View clear = a.findViewById(R.id.iv_arm_clear);
        until(() -> a.findViewById(R.id.iv_settings).getVisibility() == View.VISIBLE);
        s.cloud.deviceEvent("A0B1C2D3E402 alarm");
        until(() -> clear.getVisibility() == View.VISIBLE);
        clear.performClick();
        until(() -> clear.getVisibility() == View.GONE);
        assertEquals("", s.device("A0B1C2D3E402").info.optString("armstate"));
    }
}
