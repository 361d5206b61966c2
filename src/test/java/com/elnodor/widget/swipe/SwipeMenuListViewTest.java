/*
 * Builds a SwipeMenuListView in a bare activity with rows "a", "b" and "c". Each row gets one
 * 100-px menu item, and the list is laid out at 480 by 800. swipe sends down, two moves and up at
 * a row's middle height straight to onTouchEvent, and the tests read the row's scrollX to see
 * whether the menu opened.
 */
package com.elnodor.widget.swipe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeMenuListViewTest {

	/**
	 * Position and menu index of the last menu click; -1 means none. JUnit makes a new instance
	 * for each test, so each test starts at -1.
	 */
	private final int[] clicked = { -1, -1 };

	private SwipeMenuListView list() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView list = new SwipeMenuListView(activity);
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem delete = new SwipeMenuItem(null);
				delete.setBackground(new ColorDrawable(Color.RED));
				// This width is how far an open row scrolls, 100 px.
				delete.setWidth(100);
				delete.setHeight(1000);
				menu.addMenuItem(delete);
			}
		});
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicked[0] = position;
				clicked[1] = index;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		activity.setContentView(list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	/**
	 * The finger starts at x 400 and moves left by dx in two steps 10 ms apart, so dx 70 goes to
	 * 365 and then 330.
	 */
	private void swipe(SwipeMenuListView list, ViewGroup row, float dx) {
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400 - dx / 2, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400 - dx, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 400 - dx, y, 0));
	}

	/* PlaybackListActivity deletes a recording through its row's menu: a swipe past half the menu opens it. */
	@Test
	public void swipedRowOpensAndItsButtonReportsRowAndIndex() {
		SwipeMenuListView list = list();
		ViewGroup row = (ViewGroup) list.getChildAt(1);
		// 70 px is past half the 100-px menu, so the row settles fully open at 100.
		swipe(list, row, 70);
		assertEquals(100, row.getScrollX());
		// Child 1 of the row is clicked; that reports row 1 and item 0, and the row scrolls back
		// to 0.
		row.getChildAt(1).performClick();
		assertEquals(1, clicked[0]);
		assertEquals(0, clicked[1]);
		assertEquals(0, row.getScrollX());
	}

	@Test
	public void shortSwipeClosesAgain() {
		SwipeMenuListView list = list();
		ViewGroup row = (ViewGroup) list.getChildAt(2);
		// 40 px is under half of 100, so the row scrolls back and nothing is clicked.
		swipe(list, row, 40);
		assertEquals(0, row.getScrollX());
		assertEquals(-1, clicked[0]);
	}
}
