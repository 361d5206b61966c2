package com.calviza.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmTimerTest {
    private int runs;
    private final XmTimer timer = new XmTimer(false) {
        @Override
        public void doInTask() {
            runs++;
        }
    };

    /* LanSearch stops a search 10 s after it starts; a restart puts the stop off again. */
    @Test
    public void oneShotRunsOnceAfterItsDelayAndRestartsAfresh() {
        timer.start(10000L);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        timer.start(10000L);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(0, runs);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(1, runs);
    }

    /* The timeline scrolls every minute until the fragment stops the timer. */
    @Test
    public void repeatingRunsEachPeriodUntilStopped() {
        timer.start(60 * 1000, true);
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        assertEquals(3, runs);
        timer.stopIfStarted();
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals(3, runs);
    }
}
