/*
 * Checks under Robolectric that the numeric ids in this package's R resolve to the app's
 * resources: each of six raw sounds must carry its own entry name and open with the ASCII bytes
 * RIFF, and the tv_title id and the push library's app_name string must resolve to those names.
 */
package com.selbenix.cloud;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommittedRIdsTest {

    /* TCPClientService plays the alarm sounds, and three screens find their title, through the
     * committed numeric ids of this package's R: the app's resources must sit at those ids. */
    @Test
    public void committedIdsReachTheAppResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // names and ids are parallel arrays, so index i pairs an expected entry name with its id.
        String[] names = {"sound001", "sound005", "sound006", "sound007", "sound008", "sound009"};
        int[] ids = {R.raw.sound001, R.raw.sound005, R.raw.sound006, R.raw.sound007, R.raw.sound008, R.raw.sound009};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(names[i], res.getResourceEntryName(ids[i]));
            try (InputStream in = res.openRawResource(ids[i])) {
                byte[] head = new byte[4];
                assertEquals(4, in.read(head));
                // RIFF is the header a WAV file opens with, so each id reaches real sound data,
                // not only a matching name.
                assertEquals("RIFF", new String(head, "US-ASCII"));
            }
        }
        assertEquals("tv_title", res.getResourceEntryName(R.id.tv_title));
        assertEquals("app_name", res.getResourceEntryName(com.alibaba.sdk.android.push.R.string.app_name));
    }
}
