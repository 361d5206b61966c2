/*
 * Writes real PNG files to the cache dir: a white 300×300 picture, either with a ZXing QR code
 * painted in pixel by pixel or left blank. Each file is fed to CaptureActivity as the answer to
 * its image-picker request. Native graphics mode gives real bitmap pixels and real PNG encoding.
 * With a code, the activity returns RESULT_OK with the text in "result". Without one, it stays
 * open and shows the no-code toast.
 */
package com.selbenix.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velrevia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    /* The N65 sensor screen adds a sensor by the code read from a picked picture. */
    @Test
    public void returnsTheCodeOfAPickedPicture() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The picture is named after the text and holds a QR code encoding that text.
        pick(activity, picture("A1B2C3", true));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("A1B2C3", shadow.getResultIntent().getStringExtra("result"));

        activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        pick(activity, picture("blank", false));
        // The blank picture must not finish the activity.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.selui_no_code), ShadowToast.getTextOfLatestToast());
    }

    private static void pick(CaptureActivity activity, File file) throws InterruptedException {
        // Tapping the button must start an ACTION_GET_CONTENT request for a result. The request is
        // answered with RESULT_OK and a file Uri, as a picker would answer.
        activity.findViewById(R.id.btn_openimg).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The current toast is remembered so the loop can tell when a new one appears.
        String before = ShadowToast.getTextOfLatestToast();
        // This polls up to 100 times, 50 ms apart, stopping once the activity finishes or a new
        // toast shows. The sleep leaves time for work done off the main thread, and idling runs
        // what that work posted back.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(before)) {
                break;
            }
        }
    }

    private static File picture(String text, boolean withCode) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (withCode) {
            // The writer returns a 300×300 matrix to match the bitmap, so each set cell maps to
            // one black pixel.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (m.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        // The file is named after the text, so the blank picture is saved as blank.png.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), text + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // compress returns true only if the PNG was written. The quality of 100 has no effect on
        // PNG.
        assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        out.close();
        return file;
    }
}
