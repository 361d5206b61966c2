package com.elnodor.main;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.velrevia.R;
import com.velrevia.stub.StandIns;
import com.velrevia.stub.cloud.CloudStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The events tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainScreen.App.class, qualifiers = "w360dp-h640dp-xhdpi")
public class EventsTabTest {

	/**
	 * Set anew for each test by login.
	 */
	private MainActivity_GIZ main;

	@Before
	public void login() {
		main = MainScreen.login().get();
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	@Test
	public void pagesOfAHundredLoadMoreAndADetailDialog() {
		// 115 events in the log
		CloudStore store = MainScreen.cloud().store;
		while (store.events.size() < 115) {
			// Adds events to one device until the log holds 115.
			store.addEvent(store.device("A0B1C2D3E401"), "998", "e", 0, 0, "", null);
		}
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(R.id.lv_report);
		// The count is one more than the page's events: 100 on the first page gives 101.
		MainScreen.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 101);
		TextView footer = main.findViewById(R.id.tv_load_more);
		assertEquals(main.getString(R.string.selui_load_more), footer.getText().toString());
		MainScreen.tap(footer);
		// Loading more replaces the page with the remaining 15, giving 16, and the footer then
		// says there is no more.
		MainScreen.await(() -> list.getAdapter().getCount() == 16);
		assertEquals(main.getString(R.string.selui_no_more), footer.getText().toString());
		List<JSONObject> asked = MainScreen.received("app_geteventlog_request");
		// One request per page, each of 100 rows, with page indexes 1 and 2.
		assertEquals(2, asked.size());
		for (int page = 1; page <= 2; page++) {
			assertEquals(100, asked.get(page - 1).optInt("pagesize"));
			assertEquals(page, asked.get(page - 1).optInt("pageindex"));
		}
		// the rows go on numbering across pages; a tap shows the row's text in a dialog
		list.setSelection(0);
		list.measure(0, 0);
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		TextView pos = list.getChildAt(0).findViewById(R.id.tv_pos);
		assertEquals("101", pos.getText().toString());
		MainScreen.tap(pos);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String event = ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_event)).getText().toString();
		// The dialog's message begins with that row's event text.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(event));
	}

	@Test
	public void anEmptyLogShowsItsPlaceholderRow() {
		MainScreen.cloud().store.events.clear();
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(R.id.lv_report);
		// With no events the adapter holds 2 items, the first a placeholder row with the no-report
		// text.
		MainScreen.await(() -> !MainScreen.received("app_geteventlog_request").isEmpty()
				&& list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.measure(0, 0);
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		TextView row = list.getChildAt(0).findViewById(R.id.tv_device_name);
		assertEquals(main.getString(R.string.kr_no_report), row.getText().toString());
	}

	@Test
	public void noAnswerEndsTheRefreshWithATimeout() {
		StandIns.stop();
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
		MainScreen.pass(500);
		// Within the next 11 seconds the refresh times out with a toast, and the pull-to-refresh
		// layout is no longer refreshing.
		shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
		assertEquals(main.getString(R.string.kr_loading_data_timeout), ShadowToast.getTextOfLatestToast());
		assertTrue(!((com.chanven.lib.cptr.PtrClassicFrameLayout) main.findViewById(R.id.refreshLayout)).isRefreshing());
	}
}
