package com.selbenix.cloud.module.n65;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ACacheTest {

    /* The panel page is cached as text and JSON; the N65 screens read it back, null when absent. */
    @Test
    public void keepsThePanelPageOnDisk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ACache cache = ACache.get(context);
        cache.put("ringtime", "3");
        cache.put("armtiming1", new JSONObject("{\"attr\":1,\"week\":127,\"hour\":8,\"min\":30}"));
        cache.put("ringtime", "5");

        assertEquals("5", ACache.get(context).getAsString("ringtime"));
        assertEquals(30, ACache.get(context).getAsJSONObject("armtiming1").getInt("min"));
        assertNull(cache.getAsString("keysound"));
        assertNull(cache.getAsJSONObject("keysound"));
        assertNull(cache.getAsJSONObject("ringtime"));
    }
}
