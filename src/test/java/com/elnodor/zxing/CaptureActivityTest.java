/*
 * Starts CaptureActivity and calls handleDecode directly with a code string, with no camera
 * involved. With AddType 2 the code goes back as the result; without it the code goes on to the
 * add-camera screen.
 */
package com.elnodor.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureActivityTest {

    /* The Wi-Fi screen and the IMEI screen scan with AddType 2 and read "uid"; the device list's scan adds a camera. */
    @Test
    public void scannedCodeGoesBackOrToTheAddCameraScreen() {
        Intent forField = new Intent().putExtra("AddType", 2);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, forField).setup().get();
        // A second decode after the first leaves the result holding the first code.
        activity.handleDecode("VLRA-000101-AAAAA");
        activity.handleDecode("second");
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("VLRA-000101-AAAAA", shadow.getResultIntent().getStringExtra("uid"));

        // With no extras, the code is passed on as "uid" to the add-camera screen, and the scanner
        // finishes.
        activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        activity.handleDecode("VLRA-000102-BBBBB");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.elnodor.activity.AddUIDCameraActivity", next.getComponent().getClassName());
        assertEquals("VLRA-000102-BBBBB", next.getStringExtra("uid"));
        assertTrue(activity.isFinishing());
    }
}
