package com.elnodor.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabWidget;

import com.calviza.play.LocalPicActivity_pw;
import com.calviza.play.LocalPlayActivity;
import com.calviza.play.LocalPlaybackActivity;
import com.calviza.play.PlayActivity;
import com.calviza.play.PlaybackListActivity;
import com.calviza.util.FileUtil;
import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.sys.XmSystem;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.velrevia.R;
import com.velrevia.pictureviewer.ImagePagerActivity;
import com.velrevia.stub.StandIns;
import com.velrevia.stub.xm.XmCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The media tab: pictures and recordings kept on the phone, and a camera's TF-card recordings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainScreen.App.class, qualifiers = "w360dp-h640dp-xhdpi")
public class MediaTabTest {

	/**
	 * Uid of the Living room camera; it completes the row's name line and keys the per-camera
	 * capture and record files.
	 */
	private static final String LIVING = "A0B1C2D3E405";
	private MainActivity_GIZ main;
	/**
	 * Set by mediaTab and used by tapCamera, so mediaTab must run before any tapCamera call.
	 */
	private ListView cameras;

	@Before
	public void login() {
		// Granted before login so the permission checks of the screens that write and list media
		// files already pass.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		main = MainScreen.login().get();
		// Capture and record in the first test need this camera online, so setup waits up to 10 s
		// for its row's status to read Online.
		MainScreen.await(() -> "Online".equals(String.valueOf(((android.widget.TextView) MainScreen
				.row(main, "Living room\n" + LIVING).findViewById(R.id.statue)).getText())));
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	@Test
	public void picturesVideosAndCardRecordingsOpenWithWhatTheirScreensRead() {
		// two pictures and a recording taken in the camera's live view
		MainScreen.tap(MainScreen.row(main, "Living room\n" + LIVING).findViewById(R.id.name));
		ActivityController<Activity> live = open(next(main), PlayActivity.class);
		MainScreen.pass(1500);
		live.get().findViewById(R.id.iv_capture).performClick();
		MainScreen.await(() -> FileUtil.getLocalCaptureFiles(LIVING).length == 1);
		// The second capture only counts once getLocalCaptureFiles returns two files, so a capture
		// that saves no new file fails the next await after 10 s.
		MainScreen.pass(1100);
		live.get().findViewById(R.id.iv_capture).performClick();
		MainScreen.await(() -> FileUtil.getLocalCaptureFiles(LIVING).length == 2);
		live.get().findViewById(R.id.iv_record).performClick();
		MainScreen.pass(2000);
		live.get().findViewById(R.id.iv_record).performClick();
		MainScreen.await(() -> FileUtil.getLocalRecordFiles(LIVING).length == 1);
		live.pause().stop().destroy();

		mediaTab();
		// pictures: the grid, the viewer's delete, then delete from the grid
		tapCamera("Living room");
		ActivityController<Activity> grid = open(next(main), LocalPicActivity_pw.class);
		GridView cells = grid.get().findViewById(R.id.asset_grid);
		assertEquals(2, cells.getCount());
		MainScreen.tap(cells.getChildAt(0));
		Intent viewerIntent = next(grid.get());
		ActivityController<Activity> viewer = open(viewerIntent, ImagePagerActivity.class);
		viewer.get().findViewById(R.id.btn_delete).performClick();
		// Confirms the viewer's delete dialog, then idles so the deletion posted to the main
		// looper runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The viewer's result is handed back to the grid by hand, since the grid only refreshes
		// its adapter from that result.
		shadowOf(grid.get()).receiveResult(viewerIntent, shadowOf(viewer.get()).getResultCode(),
				shadowOf(viewer.get()).getResultIntent());
		assertEquals(1, FileUtil.getLocalCaptureFiles(LIVING).length);
		assertEquals(1, cells.getAdapter().getCount());
		// The title's right button, a tap on the remaining cell and ll_anim bring up a dialog
		// whose OK removes the last picture; the grid is laid out again first so getChildAt(0) is
		// the current cell.
		grid.get().findViewById(R.id.title_right).performClick();
		layout(cells);
		MainScreen.tap(cells.getChildAt(0));
		grid.get().findViewById(R.id.ll_anim).performClick();
		button(grid.get().getString(R.string.btn_ok)).performClick();
		assertEquals(0, FileUtil.getLocalCaptureFiles(LIVING).length);
		assertEquals(0, cells.getAdapter().getCount());
		grid.pause().stop().destroy();

		// local videos: the list, then the player with the file and the camera's type
		main.findViewById(R.id.vf_radio_local).performClick();
		tapCamera("Living room");
		Intent list = next(main);
		assertEquals(1, list.getIntExtra("type", 0));
		assertEquals("Living room", list.getStringExtra("name"));
		assertEquals("KR-N68", list.getStringExtra("deviceType"));
		ActivityController<Activity> videos = open(list, PlaybackListActivity.class);
		tapFirst(videos.get());
		Intent play = next(videos.get());
		assertEquals(FileUtil.getLocalRecordFiles(LIVING)[0].getName(), play.getStringExtra("FileName"));
		ActivityController<Activity> player = open(play, LocalPlayActivity.class);
		// the recording plays to its end, where the play button starts it again
		MainScreen.await(() -> (Boolean) ReflectionHelpers.getField(player.get(), "isEnd"));
		player.pause().stop().destroy();
		videos.pause().stop().destroy();

		// the TF card: its recordings, then one played from the camera (before 00:15 today's first clip
		// is still being made, so the card is given one that ended a minute ago)
		long now = System.currentTimeMillis() / 1000;
		List<XmCloud.Recording> today = XmCloud.camera(LIVING).day(now);
		if (today.isEmpty())
			today.add(ReflectionHelpers.callConstructor(XmCloud.Recording.class, ClassParameter.from(long.class, now - 120),
					ClassParameter.from(long.class, now - 60), ClassParameter.from(boolean.class, false)));
		main.findViewById(R.id.vf_radio_online).performClick();
		tapCamera("Living room");
		Intent card = next(main);
		assertEquals(2, card.getIntExtra("type", 0));
		ActivityController<Activity> recordings = open(card, PlaybackListActivity.class);
		MainScreen.await(() -> ((ListView) recordings.get().findViewById(R.id.list_video_local)).getCount() > 0);
		tapFirst(recordings.get());
		Intent remote = next(recordings.get());
		// The defaults -1 and -2 differ, so the check fails if either intent lacks CameraId.
		assertEquals(card.getIntExtra("CameraId", -1), remote.getIntExtra("CameraId", -2));
		open(remote, LocalPlaybackActivity.class).pause().stop().destroy();
		// the closed player no longer takes the SDK's log lines
		ShadowLog.clear();
		((IXmLogger) XmSystem.getInstance().xmGetLoggerConfiger()).log("after the player");
		assertTrue(ShadowLog.getLogsForTag("OnLogSys").isEmpty());
	}

	@Test
	public void nothingOpensWithoutFilesOrForAnOfflineCamera() {
		mediaTab();
		tapCamera("Living room");
		assertEquals(main.getString(R.string.tips_no_picture), ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.vf_radio_local).performClick();
		tapCamera("Living room");
		assertEquals(main.getString(R.string.tips_no_file), ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.vf_radio_online).performClick();
		tapCamera("Garden");
		assertEquals(main.getString(R.string.click_offline_setting), ShadowToast.getTextOfLatestToast());
		// None of the three taps may start a screen; next skips permission requests, so only a
		// real screen would make this non-null.
		assertNull(next(main));
	}

	private void mediaTab() {
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		cameras = main.findViewById(R.id.video_fragment_camera_list);
	}

	private void tapCamera(String name) {
		// Laying out first lets the rows exist as children, so MainScreen.text, which skips views
		// not shown, can find the camera's name.
		layout(cameras);
		MainScreen.tap(MainScreen.text(main, name));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tapFirst(Activity a) {
		ListView list = a.findViewById(R.id.list_video_local);
		layout(list);
		MainScreen.tap(list.getChildAt(0));
	}

	/**
	 * Idling first lets pending adapter changes land; measuring and laying out at the list's
	 * current bounds then creates the child views that getChildAt returns.
	 */
	private static void layout(AbsListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	private static View button(String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches any view whose text contains the given text, ignoring case,
		// and the first match is taken; with no match get(0) throws.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/* The next screen the activity started, permission requests passed over; null if none. */
	private static Intent next(Activity a) {
		Intent i;
		// Intents with no component are dropped one by one until a screen intent or null comes
		// back.
		while ((i = shadowOf(a).getNextStartedActivity()) != null && i.getComponent() == null) {
			// a permission request
		}
		return i;
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> open(Intent intent, Class<? extends Activity> expected) {
		// The target class is checked before building, so a wrong screen fails here rather than
		// later inside an unrelated view lookup.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity((Class<Activity>) (Class<?>) expected, intent).setup();
	}
}
