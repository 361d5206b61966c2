package com.elnodor.main;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elnodor.activity.WifiConfigActivity;
import com.elnodor.zxing.CaptureActivity;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.cloud.push.WSD05PushUtils;
import com.velrevia.R;
import com.velrevia.stub.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The devices tab of the main screen; the tab bar, and the tab a push opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainScreen.App.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicesTabTest {

	/**
	 * Set anew for each test by login.
	 */
	private MainActivity_GIZ main;

	@Before
	public void login() {
		// the screen draws its frames, so the refresh spinner's animation ends as on a phone
		ShadowView.setUseRealViewAnimations(true);
		ShadowView.setUseRealDrawTraversals(true);
		main = MainScreen.login().get();
	}

	@After
	public void stop() {
		ShadowView.setUseRealViewAnimations(false);
		ShadowView.setUseRealDrawTraversals(false);
		StandIns.stop();
	}

	@Test
	public void listsCloudDevicesAndCamerasWithStatesUnderHeaders() {
		// Porch is the last row to settle, so the whole list is compared only after it is online;
		// "Offline devices" is a header with no rows under it.
		MainScreen.await(() -> rows().contains("Porch\nVLRA-000101-AAAAA|Online"));
		assertEquals(Arrays.asList("Online devices", "Garage\n861234567890123|Online",
				"Front door\nA0B1C2D3E401|Online", "Back door\nA0B1C2D3E402|Online",
				"Kitchen gas\nA0B1C2D3E404|Online", "Offline devices", "Cameras", "Hall panel\n6F1A2B3C4D5E6F70|Online",
				"Living room\nA0B1C2D3E405|Online", "Garden\nA0B1C2D3E406|Offline", "Porch\nVLRA-000101-AAAAA|Online"),
				rows());
		// the four tabs side by side along the bottom
		TabWidget tabs = main.findViewById(android.R.id.tabs);
		assertEquals(4, tabs.getTabCount());
		// Every tab has the first tab's top and starts at or right of the previous one's right
		// edge, so the four sit in one row.
		for (int i = 1; i < 4; i++) {
			assertEquals(tabs.getChildTabViewAt(0).getTop(), tabs.getChildTabViewAt(i).getTop());
			assertTrue(tabs.getChildTabViewAt(i).getLeft() >= tabs.getChildTabViewAt(i - 1).getRight());
		}
		// The tab bar's bottom meets the window's bottom.
		assertEquals(main.getWindow().getDecorView().getHeight(), tabs.getBottom());
	}

	/* An N692 camera (type -700) is listed online with its buttons, as the other cameras of the camera SDK. */
	@Test
	public void n692CameraIsListedOnline() {
		// The store changes only in the cloud, so the pull that follows must make the list fetch
		// it again.
		StandIns.cloud().store.device("A0B1C2D3E405").devtype = "KR-N692";
		StandIns.cloud().store.device("A0B1C2D3E405").name = "Yard";
		MainScreen.drag(main.findViewById(R.id.lv_swipemenu), 100, 10, 0, 600);
		MainScreen.await(() -> rows().contains("Yard\nA0B1C2D3E405|Online"));
		assertEquals(View.VISIBLE, MainScreen.row(main, "Yard\nA0B1C2D3E405").findViewById(R.id.ll_control).getVisibility());
	}

	@Test
	public void pullRefreshesAtMostOnceIn3Seconds() {
		View list = main.findViewById(R.id.lv_swipemenu);
		// Counts earlier record requests, since login itself may have sent some.
		int asked = MainScreen.received("app_getuserrecord_request").size();
		MainScreen.drag(list, 100, 10, 0, 600);
		MainScreen.await(() -> MainScreen.received("app_getuserrecord_request").size() == asked + 1);
		// A second pull 1000 later is refused with a toast and sends no request.
		MainScreen.pass(1000);
		MainScreen.drag(list, 100, 10, 0, 600);
		MainScreen.pass(1000);
		assertEquals(main.getString(R.string.kr_refresh_frequently), ShadowToast.getTextOfLatestToast());
		assertEquals(asked + 1, MainScreen.received("app_getuserrecord_request").size());
		// After a further 1500 wait a pull goes through and sends the second request.
		MainScreen.pass(1500);
		MainScreen.drag(list, 100, 10, 0, 600);
		MainScreen.await(() -> MainScreen.received("app_getuserrecord_request").size() == asked + 2);
	}

	@Test
	public void addPanelOpensTheAddScreensAndClosesOnTheShade() {
		View panel = main.findViewById(R.id.layout_add);
		main.findViewById(R.id.title_right).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Both the shade and Back close the panel, and Back does not finish the screen.
		main.findViewById(R.id.view_shadow).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		main.findViewById(R.id.title_right).performClick();
		main.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		assertTrue(!main.isFinishing());

		main.findViewById(R.id.title_right).performClick();
		// Choosing an add screen starts it and closes the panel.
		main.findViewById(R.id.add_config).performClick();
		assertEquals(WifiConfigActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, panel.getVisibility());

		// scanning needs the camera: refused, the panel stays
		main.findViewById(R.id.title_right).performClick();
		// With the camera permission denied, scanning only shows a toast and leaves the panel
		// open; once granted, the scanner starts.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		main.findViewById(R.id.add_online).performClick();
		assertEquals(main.getString(R.string.tips_no_permission), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, panel.getVisibility());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main.findViewById(R.id.add_online).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPushOpensTheMainScreenOnTheTabItNames() {
		// The push's intent opens a new main screen, and idling the looper lets its tab switch run
		// before the check.
		Intent push = WSD05PushUtils.getOtherIntent(RuntimeEnvironment.getApplication());
		MainActivity_GIZ opened = Robolectric.buildActivity(MainActivity_GIZ.class, push).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Tab 1 is the events tab, whose report list must be showing.
		assertEquals(1, ((TabHost) opened.findViewById(R.id.main_fragment_tabhost)).getCurrentTab());
		assertTrue(opened.findViewById(R.id.lv_report).isShown());
	}

	/* Each row of the list as it is drawn: a header's label, or a device's name and state. */
	private List<String> rows() {
		RecyclerView list = main.findViewById(R.id.lv_swipemenu);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			// Each index is fetched through MainScreen.row on the list.
			View row = MainScreen.row(list, i);
			TextView label = row.findViewById(R.id.label);
			// Header rows are told apart by having a label view.
			rows.add(label != null ? label.getText().toString()
					: ((TextView) row.findViewById(R.id.name)).getText() + "|" + ((TextView) row.findViewById(R.id.statue)).getText());
		}
		return rows;
	}
}
