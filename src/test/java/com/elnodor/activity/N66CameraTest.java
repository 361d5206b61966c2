/*
 * Drives the N66 camera's screens under Robolectric with native graphics, so that a live monitor
 * really draws pixels. N66App is the rig: it logs in, starts or catches activities, finds views by
 * text and polls conditions. N66Cameras events switch a device's lens and power. Each test builds
 * a new rig in setUp and stops it in tearDown. Each test acts through the UI, then waits with
 * N66App.until before it checks toasts, list counts, the cloud store or MyCamera state.
 * showsFrames samples a monitor's centre pixel, and tap walks up from a view to the first one that
 * takes a click.
 */
package com.elnodor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnodor.bean.MyCamera;
import com.velrevia.R;
import com.velrevia.activity.FishEye.FishEyeActivity;
import com.velrevia.activity.Share.SeleShaCameraListActivity;
import com.velrevia.activity.WallMounted.WallMountedActivity;
import com.velrevia.control.HiCamera;
import com.velrevia.control.HiGLMonitor;
import com.velrevia.stub.N66Cameras;
import com.velrevia.stub.cloud.CloudStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/* The N66 camera's screens from the devices and media tabs, against the stand-in cameras. */
@RunWith(RobolectricTestRunner.class)
@Config(application = N66App.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class N66CameraTest {
	/**
	 * The SET_UP camera's row text in the device list, with name and uid on two lines; it is
	 * passed to both N66App.row and N66App.find, so it must change if the camera's name "Porch" or
	 * the row layout changes.
	 */
	private static final String PORCH_ROW = "Porch\n" + N66Cameras.SET_UP;
	private N66App rig;

	@Before
	public void setUp() throws Exception {
		// A new rig for each test, so camera lists and cloud records set by one test start over in
		// the next.
		rig = new N66App();
	}

	@After
	public void tearDown() {
		// Runs after every test, pass or fail.
		rig.stop();
	}

	/* A tap on the camera's row shows its picture on the screen its lens needs; the media tab lists it. */
	@Test
	public void rowOpensTheLiveScreenOfTheCamerasLens() throws Exception {
		// The login adds SET_UP, so the device list has the Porch row before the first tap.
		final Activity main = rig.login(N66Cameras.SET_UP);
		// The first tap comes before any lens event, and the screen it opens is FishEyeActivity.
		tap(N66App.find(N66App.row(main, PORCH_ROW), PORCH_ROW));
		showsFrames(rig.open(FishEyeActivity.class));

		// Fetched once; the polled Callables in the loop read the same object's state.
		final MyCamera porch = N66App.camera(N66Cameras.SET_UP);
		// Two rounds: "plain" must end on LiveViewActivity and "wall" on WallMountedActivity, as
		// picked when the live screen is opened below.
		for (String lens : new String[] { "plain", "wall" }) {
			// The lens is changed, then the camera is cycled off and on, so the app meets the new
			// lens only on a fresh connection.
			N66Cameras.event("camera-lens", N66Cameras.SET_UP + " " + lens);
			N66Cameras.event("camera-off", N66Cameras.SET_UP);
			// State 0 after camera-off means the next tap meets an unconnected camera, which the
			// row treats as a request to connect.
			N66App.until(new Callable<Boolean>() {
				public Boolean call() {
					return porch.getConnectState() == 0;
				}
			});
			N66Cameras.event("camera-on", N66Cameras.SET_UP);
			// offline: the tap connects
			tap(N66App.find(N66App.row(main, PORCH_ROW), PORCH_ROW));
			// One condition serves both rounds: state 4 plus either isWallMounted or not
			// isFishEye. Until it holds, another tap could still open FishEyeActivity.
			N66App.until(new Callable<Boolean>() {
				public Boolean call() {
					return porch.getConnectState() == 4 && (porch.isWallMounted || !porch.isFishEye());
				}
			});
			// A tap on the now connected camera opens a live screen instead of connecting.
			tap(N66App.find(N66App.row(main, PORCH_ROW), PORCH_ROW));
			showsFrames(rig.open(lens.equals("plain") ? LiveViewActivity.class : WallMountedActivity.class));
		}

		// The tab is found by its label "Media" inside android.R.id.tabs.
		tap(N66App.find(main.findViewById(android.R.id.tabs), "Media"));
		// Polled because the media list need not hold Porch at the moment the tab opens.
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				return N66App.find(main.findViewById(R.id.video_fragment_camera_list), "Porch") != null;
			}
		});
	}

	/* A camera found on the LAN is added by its uid with the login typed; the N66 cameras are shared. */
	@Test
	public void cameraOnTheLanIsAddedByUidAndShared() throws Exception {
		// Putting the NEW device on the HOME network makes the LAN search find it next to SET_UP.
		HiCamera.Device.find(N66Cameras.NEW).network = N66Cameras.HOME;
		Activity main = rig.login(N66Cameras.SET_UP);
		final Activity search = rig.show(SearchCameraActivity.class, new Intent(main, SearchCameraActivity.class));
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				// Two results: SET_UP, already added by the login, and NEW.
				return ((ListView) search.findViewById(R.id.lv_search)).getCount() == 2;
			}
		});
		ListView found = (ListView) search.findViewById(R.id.lv_search);
		// Position 0 is taken as the already listed camera, which is refused with a toast and
		// opens nothing.
		found.performItemClick(null, 0, 0);
		assertEquals("This camera is already in the list", ShadowToast.getTextOfLatestToast());
		// Position 1 is NEW; it opens AddUIDCameraActivity with the uid filled in, as the next
		// assertion checks.
		found.performItemClick(null, 1, 1);
		Activity add = rig.open(AddUIDCameraActivity.class);
		assertEquals(N66Cameras.NEW, ((TextView) add.findViewById(R.id.et_uid)).getText().toString());
		// A first add with the name empty must stop at the name check.
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.et_name)).setText("Garage cam");
		((TextView) add.findViewById(R.id.et_pwd)).setText("admin");
		add.findViewById(R.id.btn_add).performClick();
		// A successful add returns to MainActivity_GIZ.
		rig.open(com.selbenix.cloud.activity.activity.MainActivity_GIZ.class);
		final MyCamera added = N66App.camera(N66Cameras.NEW);
		assertNotNull(added);
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				// The added camera must reach state 4 using the name and password typed, "admin".
				return added.getConnectState() == 4;
			}
		});
		assertNotNull(rig.cloud.store.device(N66Cameras.NEW));

		// The share screen is opened directly, and its list must hold both cameras.
		final Activity share = rig.show(SeleShaCameraListActivity.class, new Intent(main, SeleShaCameraListActivity.class));
		ListView cameras = (ListView) share.findViewById(R.id.lv_camera);
		assertEquals(2, cameras.getCount());
		// Finds Porch's row whichever position it has, since nothing here fixes the order of the
		// two cameras.
		int porch = String.valueOf(cameras.getItemAtPosition(0)).startsWith("Porch") ? 0 : 1;
		cameras.performItemClick(null, porch, porch);
		((TextView) share.findViewById(R.id.et_account)).setText("13900139000");
		share.findViewById(R.id.btn_share).performClick();
		// The share screen finishing marks the share as done; the cloud store is read only after
		// that.
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				return share.isFinishing();
			}
		});
		CloudStore.Account friend = rig.cloud.store.account("13900139000");
		// The friend's account is looked up by the typed number, and its managerid must be among
		// SET_UP's users.
		assertTrue(rig.cloud.store.device(N66Cameras.SET_UP).users.contains(friend.managerid));
	}

	/* A login typed on the edit screen is used at once and is still the camera's after a restart. */
	@Test
	public void editedLoginIsUsedAndKeptAfterRestart() throws Exception {
		// The device now expects porch123, while the camera below is made with admin/admin.
		HiCamera.Device.find(N66Cameras.SET_UP).password = "porch123";
		final MyCamera camera = new MyCamera(rig.app, "Porch", N66Cameras.SET_UP, "admin", "admin");
		camera.saveInCameraList();
		camera.connect();
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				// With the mismatched login, connect settles at state 3 rather than the 4 the
				// other tests wait for.
				return camera.getConnectState() == 3;
			}
		});
		// The edit screen finds its camera by the "uid" extra.
		final Activity edit = rig.show(EditCameraActivity.class, new Intent().putExtra("uid", camera.getUid()));
		((TextView) edit.findViewById(R.id.et_name)).setText("");
		edit.findViewById(R.id.btn_save).performClick();
		// A save with the name emptied is refused with a toast and does not close the screen.
		assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
		((TextView) edit.findViewById(R.id.et_name)).setText("Front porch");
		((TextView) edit.findViewById(R.id.et_pwd)).setText("porch123");
		edit.findViewById(R.id.btn_save).performClick();
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold: the screen closes, and the camera reconnects to state 4 with
				// porch123 at once, without a new connect() here.
				return edit.isFinishing() && camera.getConnectState() == 4;
			}
		});
		// the device list makes its cameras anew with admin/admin after a restart
		MyCamera again = new MyCamera(rig.app, "Front porch", N66Cameras.SET_UP, "admin", "admin");
		// The constructor is given admin/admin, yet the saved porch123 comes back, so the stored
		// login takes precedence over the arguments.
		assertEquals("porch123", again.getPassword());
		assertEquals("admin", again.getUsername());
	}

	/* The media tab's screens: a snapshot taken in live view, a card recording downloaded and played. */
	@Test
	public void picturesAndRecordingsAreListedDownloadedAndPlayed() throws Exception {
		final MyCamera camera = new MyCamera(rig.app, "Porch", N66Cameras.SET_UP, "admin", "admin");
		camera.saveInCameraList();
		camera.connect();
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				return camera.getConnectState() == 4;
			}
		});
		// The same "uid" extra opens the live, picture and recording screens.
		Intent forPorch = new Intent().putExtra("uid", camera.getUid());
		Activity live = rig.show(LiveViewActivity.class, forPorch);
		showsFrames(live);
		// The snapshot's toast text holds the saved file's path; only the part after the last
		// slash is used.
		live.findViewById(R.id.btn_snapshot).performClick();
		Activity pictures = rig.show(LocalPictureActivity.class, forPorch);
		View picture = N66App.find(pictures.findViewById(R.id.gv_picture), ShadowToast.getTextOfLatestToast()
				.replaceAll(".*/", ""));
		N66App.assertShown(picture);

		// alarm(0) on the device gives the card a recording, which the list must show as exactly
		// one row.
		HiCamera.Device.find(N66Cameras.SET_UP).alarm(0);
		final Activity card = rig.show(VideoOnlineActivity.class, forPorch);
		final ListView recordings = (ListView) card.findViewById(R.id.lv_video);
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				return recordings.getCount() == 1;
			}
		});
		// Tapping the row starts a download; tv_download text starting with "Saved" marks the end
		// and carries the path.
		recordings.performItemClick(null, 0, 0);
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) card.findViewById(R.id.tv_download)).getText().toString().startsWith("Saved");
			}
		});
		String file = ((TextView) card.findViewById(R.id.tv_download)).getText().toString().replaceAll(".*/", "");

		final Activity videos = rig.show(VideoLocalActivity.class, forPorch);
		ListView list = (ListView) videos.findViewById(R.id.lv_video);
		// -1 marks "not found"; the loop keeps the last row whose text starts with the file name.
		int row = -1;
		for (int i = 0; i < list.getCount(); i++)
			if (String.valueOf(list.getItemAtPosition(i)).startsWith(file))
				row = i;
		assertNotEquals(-1, row);
		list.performItemClick(null, row, row);
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				// Playback counts as started once tv_play's text contains " / ".
				return ((TextView) videos.findViewById(R.id.tv_play)).getText().toString().contains(" / ");
			}
		});
	}

	/* The monitor of a live screen draws the camera's picture. */
	private static void showsFrames(Activity live) throws Exception {
		// The live screen's monitor view; both LiveViewActivity and the other live screens must
		// have R.id.monitor.
		final HiGLMonitor monitor = (HiGLMonitor) live.findViewById(R.id.monitor);
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				// Width is 0 until layout, and Bitmap.createBitmap throws for a zero size, so the
				// poll just returns false until then.
				if (monitor.getWidth() == 0)
					return false;
				Bitmap b = Bitmap.createBitmap(monitor.getWidth(), monitor.getHeight(), Bitmap.Config.ARGB_8888);
				monitor.draw(new Canvas(b));
				// A pixel left undrawn stays 0 in a new ARGB_8888 bitmap, so any drawn colour at
				// the centre passes; for a 1080x600 monitor that is pixel (540, 300).
				return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) != 0;
			}
		});
	}

	/* A finger's tap: the first view from v up that takes a click. */
	private static void tap(View v) {
		// Rows often put the listener on a parent, not on the text view that find returns. If no
		// ancestor has one, the walk reaches the root, whose parent is not a View, and the cast
		// fails.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}
}
