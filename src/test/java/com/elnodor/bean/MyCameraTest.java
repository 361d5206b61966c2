package com.elnodor.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.elnodor.base.DatabaseManager;
import com.velrevia.callback.ICameraIOSessionCallback;
import com.velrevia.control.HiCamera;
import com.velrevia.stub.N66Cameras;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyCameraTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		N66Cameras.stop();
		HiDataValue.CameraList.clear();
	}

	/* The device list shows an N66 camera's snapshot once every piece the camera sends after login is in. */
	@Test
	public void snapshotIsTakenWhenItsLastPieceArrives() throws Exception {
		N66Cameras.start();
		final MyCamera camera = new MyCamera(context, "door", N66Cameras.SET_UP, "admin", "admin");
		final List<Boolean> results = new ArrayList<Boolean>();
		final CountDownLatch done = new CountDownLatch(1);
		// The listener is registered before connect so that no packet sent after login is missed.
		camera.registerIOSessionListener(new ICameraIOSessionCallback() {
			@Override
			public void receiveSessionState(HiCamera c, int state) {
			}

			@Override
			public void receiveIOCtrlData(HiCamera c, int cmd, byte[] data, int status) {
				// Only status-0 packets of command 37125 count as snapshot pieces.
				if (cmd == 37125 && status == 0) {
					// Returns false for each piece until the one that completes the image.
					boolean complete = camera.reciveBmpBuffer(data);
					results.add(complete);
					if (complete)
						done.countDown();
				}
			}
		});
		camera.connect();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertNotNull(camera.snapshot);
		// More than one piece arrived, and every result before the last was false, so the image is
		// built across pieces and finished only by the last.
		assertTrue(results.size() > 1);
		for (int i = 0; i < results.size() - 1; i++)
			assertFalse(results.get(i));
		camera.disconnect();
	}

	/* What the list saves of a camera (alarm badge, push server) is there when the app makes it again. */
	@Test
	public void savedStateComesBackAndGoesWithTheCamera() {
		MyCamera camera = new MyCamera(context, "door", "VLRA-000101-AAAAA", "admin", "admin");
		camera.saveInCameraList();
		assertTrue(HiDataValue.CameraList.contains(camera));
		// The server goes in through MyCamera itself and the alarm state straight through
		// DatabaseManager, and a new camera must read back both.
		camera.setServerData("203.0.113.11");
		camera.updateServerInDatabase(context);
		new DatabaseManager(context).updateAlarmStateByUID(camera.getUid(), 1);

		// A new object with the same UID loads the saved server into both getServerData and its
		// push settings.
		MyCamera again = new MyCamera(context, "door", "VLRA-000101-AAAAA", "admin", "admin");
		assertEquals("203.0.113.11", again.getServerData());
		assertEquals("203.0.113.11", again.push.getPushServer());
		assertEquals(1, again.getAlarmState());

		// Both removals are needed: the list entry goes, and the database row goes so a rebuilt
		// camera has no server.
		camera.deleteInCameraList();
		camera.deleteInDatabase(context);
		assertFalse(HiDataValue.CameraList.contains(camera));
		assertNull(new MyCamera(context, "door", "VLRA-000101-AAAAA", "admin", "admin").getServerData());
	}
}
