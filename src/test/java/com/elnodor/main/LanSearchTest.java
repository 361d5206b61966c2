package com.elnodor.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnodor.activity.SearchCameraActivity;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.velrevia.R;
import com.velrevia.stub.N66Cameras;
import com.velrevia.stub.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* While the main screen is open it searches the LAN for N66 cameras and announces new ones. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainScreen.App.class, qualifiers = "w360dp-h640dp-xhdpi")
public class LanSearchTest {

	private MainActivity_GIZ main;
	private TextView banner;

	@Before
	public void login() {
		main = MainScreen.login().get();
		banner = main.findViewById(R.id.tv_new);
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	@Test
	public void aCameraJoiningTheWifiIsAnnouncedAndListed() {
		// the camera already listed is not new
		searchRounds(25);
		assertEquals(View.GONE, banner.getVisibility());
		N66Cameras.event("camera-join", N66Cameras.NEW);
		searchRounds(25);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(String.format(main.getString(R.string.kr_discover_device), 1), banner.getText().toString());

		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		Intent next = shadowOf(main).getNextStartedActivity();
		Activity search = Robolectric.buildActivity(SearchCameraActivity.class, next).setup().get();
		ListView found = search.findViewById(R.id.lv_search);
		MainScreen.await(() -> found.getCount() == 2);
		assertTrue(found.getAdapter().getItem(1).toString().startsWith(N66Cameras.NEW));
	}

	@Test
	public void aCameraGoneFromTheLanIsNoLongerAnnounced() {
		N66Cameras.event("camera-join", N66Cameras.NEW);
		searchRounds(25);
		assertEquals(View.VISIBLE, banner.getVisibility());
		N66Cameras.event("camera-off", N66Cameras.NEW);
		searchRounds(25);
		assertEquals(View.GONE, banner.getVisibility());
	}

	/* Lets s seconds pass on the main looper, ten times as fast as on the search's own thread: a round (5 s) and
	 * the pause before the next (10 or 15 s) at least once. */
	private static void searchRounds(int s) {
		for (int i = 0; i < s * 5; i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		}
	}
}
