/*
 * Measures and lays out the view at 500×50 without a window, then drives it with synthetic
 * touches. Each drag clears the recorded callbacks first, so every assertion sees only that drag's
 * effect.
 */
package com.selbenix.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlideToUnlockViewTest {

    private final List<String> calls = new ArrayList<>();

    /* The alarm popup clears the alarm only on a full slide, once, until resetView. */
    @Test
    public void unlocksOnceOnAFullSlide() {
        SlideToUnlockView view = new SlideToUnlockView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 500, 50);
        view.setCallBack(new SlideToUnlockView.CallBack() {
            @Override
            public void onSlide(int progress) {
                calls.add("slide" + progress);
            }

            @Override
            public void onUnlocked() {
                calls.add("unlocked");
            }
        });

        // A drag from 20 to 250 of the 500-pixel width does not unlock. After a second of looper
        // time, the last progress reported is 0.
        drag(view, 20, 250);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("slide0", calls.get(calls.size() - 1));
        // A drag that starts at 300 produces no callback at all.
        drag(view, 300, 480);
        assertEquals(0, calls.size());
        // Reaching 440 from the left edge counts as a full slide.
        drag(view, 20, 440);
        assertEquals("unlocked", calls.get(calls.size() - 1));
        // Once unlocked, the view reports nothing more until resetView.
        drag(view, 470, 10);
        assertEquals(0, calls.size());

        view.resetView();
        drag(view, 20, 490);
        assertEquals("unlocked", calls.get(calls.size() - 1));
    }

    /**
     * A drag sends a down event, one move at the midpoint and an up event at the end point, 50 ms
     * apart. All three sit at y 25, the middle of the 50-pixel height. For example, a drag from 20
     * to 250 moves through 135.
     */
    private void drag(View view, float from, float to) {
        calls.clear();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 25, 0));
    }
}
