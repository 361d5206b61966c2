package com.calviza.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.nordaren.core.sys.XmRig;
import com.nordaren.core.view.decoderView.XmGlView;
import com.velrevia.R;
import com.velrevia.stub.xm.XmCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayActivityTest {

    private int cam;

    @Before
    public void login() throws Exception {
        XmRig.loggedIn();
        cam = XmCloud.camera(XmCloud.LIVING).id;
    }

    /** The intent the devices tab builds for an N68 row. */
    private Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("uid", XmCloud.LIVING)
                .putExtra("CameraId", cam).putExtra("Owner", XmCloud.OWNER).putExtra("type", "KR-N68");
    }

    private static void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void liveView() throws Exception {
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, intent()).setup();
        PlayActivity a = c.get();
        pass(2000);
        XmGlView gl = (XmGlView) ((ViewGroup) a.findViewById(R.id.glview)).getChildAt(0);
        Bitmap f = gl.getFrame();
        assertNotNull(f);
        int p = f.getPixel(10, 10);
        System.out.println("pixel " + Integer.toHexString(p));
        assertTrue(Color.red(p) != Color.green(p) || Color.green(p) != Color.blue(p));
    }
}
