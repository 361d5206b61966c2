/*
 * Creates two empty files in the cache dir and passes them to ImagePagerActivity as GridItems,
 * opening on the second one. The test taps delete, confirms in the latest alert dialog and runs
 * the main looper. It then checks that the activity finished with RESULT_OK and index 1, and that
 * only the second file is gone.
 */
package com.velrevia.pictureviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.elnodor.widget.stickygridview.GridItem;
import com.velrevia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagePagerActivityTest {

    /* The picture grid drops the item whose "index" the viewer returns after deleting its file. */
    @Test
    public void deletingTheShownPictureReturnsItsIndex() throws Exception {
        ArrayList<GridItem> items = new ArrayList<GridItem>();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        for (String name : new String[]{"Capture_20240101_100000.jpg", "Capture_20240102_100000.jpg"}) {
            File f = new File(dir, name);
            // createNewFile returns false if the file already exists, so the test must start with
            // neither file present.
            assertTrue(f.createNewFile());
            items.add(new GridItem(f.getPath(), "2024-01-01"));
        }
        // "position" 1 opens the viewer on the second item, which the delete then removes.
        Intent intent = new Intent().putExtra("type", 1).putExtra("position", 1)
                .putParcelableArrayListExtra("girdlst", items);
        Activity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper delivers work the confirmation posted before the result is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("index", -1));
        assertFalse(new File(items.get(1).getPath()).exists());
        // The first file must survive, so the delete removed only the item being shown.
        assertTrue(new File(items.get(0).getPath()).exists());
    }
}
