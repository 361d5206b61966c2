/*
 * Exercises the settings hub, AliveSettingActivity, and the screens it opens. The tests set and
 * read fields of HiCamera.Device records: motion, power, rf, password and network. loggedIn saves
 * a MyCamera and waits for state 4. hub registers a matching APPDeviceInfoEntity as the SDK's
 * current device before it opens the hub. screen opens any settings activity by the "uid" extra.
 * Checks cover toasts, view visibility and enabled state, screens finishing and device fields,
 * each read after N66App.until has waited out the camera's asynchronous answers.
 */
package com.elnodor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elnodor.activity.setting.AlarmSettingActivity;
import com.elnodor.activity.setting.AliveSettingActivity;
import com.elnodor.activity.setting.PasswordSettingActivity;
import com.elnodor.activity.setting.SDCardSettingActivity;
import com.elnodor.activity.setting.TimeVideoActivity;
import com.elnodor.base.CrashApplication;
import com.elnodor.bean.MyCamera;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.velrevia.R;
import com.velrevia.activity.RF.RFActivity;
import com.velrevia.control.HiCamera;
import com.velrevia.stub.N66Cameras;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/* The N66 camera's settings hub and the screens it opens, against the stand-in cameras. */
@RunWith(RobolectricTestRunner.class)
@Config(application = N66App.App.class)
public class N66SettingsTest {
	/**
	 * A new rig is built for each test in setUp.
	 */
	private N66App rig;

	@Before
	public void setUp() throws Exception {
		rig = new N66App();
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	/* The devices tab's settings button opens the hub; motion detection shows the camera's values and sets them. */
	@Test
	public void settingsFromTheDeviceListReadAndWriteTheCamera() throws Exception {
		final HiCamera.Device porch = HiCamera.Device.find(N66Cameras.SET_UP);
		// The screen shows these as cb_motion checked and a sensitivity ending in 73.
		porch.motion = new int[] { 1, 73 };
		Activity main = rig.login(N66Cameras.SET_UP);
		// The row's own settings button, not the row, opens the hub.
		N66App.row(main, "Porch\n" + N66Cameras.SET_UP).findViewById(R.id.setting_camera_item).performClick();
		Activity hub = rig.open(AliveSettingActivity.class);
		// Enabled because the login has connected the camera.
		assertTrue(hub.findViewById(R.id.alarm_motion_detection).isEnabled());

		hub.findViewById(R.id.alarm_motion_detection).performClick();
		final Activity md = rig.open(AlarmSettingActivity.class);
		// The values reach the screen after it opens, so the sensitivity text is polled.
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) md.findViewById(R.id.tv_sensitivity)).getText().toString().endsWith("73");
			}
		});
		CheckBox motion = (CheckBox) md.findViewById(R.id.cb_motion);
		assertTrue(motion.isChecked());
		// Unchecking motion and saving must change only the first value of the array.
		motion.performClick();
		md.findViewById(R.id.btn_save).performClick();
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				return md.isFinishing();
			}
		});
		// The sensitivity of 73 is sent back unchanged; only the flag goes from 1 to 0.
		assertArrayEquals(new int[] { 0, 73 }, porch.motion);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	/* The older camera: rows it can't do are hidden; they are enabled only while it is logged in. */
	@Test
	public void rowsFollowTheCamerasCapabilitiesAndSession() throws Exception {
		// NEW serves as the older camera; the HOME network makes it reachable for loggedIn.
		HiCamera.Device old = HiCamera.Device.find(N66Cameras.NEW);
		old.network = N66Cameras.HOME;
		MyCamera camera = loggedIn(N66Cameras.NEW);
		Activity hub = hub(camera);
		// Four rows are shown for this camera, while ftp_settings and system_settings are GONE.
		for (int id : new int[] { R.id.timing_video, R.id.audio_setup, R.id.video_settings, R.id.mailbox_settings })
			assertEquals(View.VISIBLE, hub.findViewById(id).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.ftp_settings).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.system_settings).getVisibility());

		// Power is set false before the drop, and the first row of ll_parent must then become
		// disabled.
		old.power = false;
		old.drop();
		final ViewGroup rows = (ViewGroup) hub.findViewById(R.id.ll_parent);
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				// Only child 0 is sampled as the sign that the rows follow the session.
				return !rows.getChildAt(0).isEnabled();
			}
		});
		old.power = true;
		// Power back on and an explicit connect must enable the rows again.
		camera.connect();
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildAt(0).isEnabled();
			}
		});
	}

	/* tv_rf opens the RF sensors; a sensor is added, the camera refuses a second one with the same code. */
	@Test
	public void rfSensorsAreAddedAndADuplicateRefused() throws Exception {
		Activity hub = hub(loggedIn(N66Cameras.SET_UP));
		hub.findViewById(R.id.tv_rf).performClick();
		final Activity rf = rig.open(RFActivity.class);
		final HiCamera.Device porch = HiCamera.Device.find(N66Cameras.SET_UP);
		// The same code, 4711, is sent twice; only the name differs.
		for (int i = 0; i < 2; i++) {
			rf.findViewById(R.id.btn_add).performClick();
			AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
			// The form's fields are found by their hint text in the dialog's decor view.
			byHint(form.getWindow().getDecorView(), "Code on the sensor").setText("4711");
			byHint(form.getWindow().getDecorView(), "Name").setText(i == 0 ? "Garage door" : "Again");
			form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// ShadowToast counts every toast in the test, so waiting for 1 and then 2 makes each
			// answer arrive before the next add.
			final int toasts = i + 1;
			N66App.until(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.shownToastCount() == toasts;
				}
			});
		}
		// Only the first sensor is stored; the second answer is the refusal toast.
		assertEquals(1, porch.rf.size());
		assertEquals("The camera refused the setting", ShadowToast.getTextOfLatestToast());
	}

	/* A wrong current password changes nothing; the new one is the camera's and is kept with it. */
	@Test
	public void passwordIsCheckedSetAndKept() throws Exception {
		final MyCamera camera = loggedIn(N66Cameras.SET_UP);
		final Activity pwd = screen(PasswordSettingActivity.class, camera);
		type(pwd, R.id.et_old, "nimda");
		type(pwd, R.id.et_new, "porch123");
		type(pwd, R.id.et_confirm, "porch123");
		pwd.findViewById(R.id.btn_save).performClick();
		// The wrong current password is reported without any wait, and the screen stays open.
		assertEquals("The current password is wrong", ShadowToast.getTextOfLatestToast());
		// Only the current password is retyped; the new one and its confirmation stay from before.
		type(pwd, R.id.et_old, "admin");
		pwd.findViewById(R.id.btn_save).performClick();
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				return pwd.isFinishing();
			}
		});
		// The device itself now holds porch123.
		assertEquals("porch123", HiCamera.Device.find(N66Cameras.SET_UP).password);
		// the list rebuilds it with admin/admin after a restart: the saved login wins
		assertEquals("porch123", new MyCamera(rig.app, "Porch", N66Cameras.SET_UP, "admin", "admin").getPassword());
	}

	/* What the app checks before sending, and a screen whose camera goes away. */
	@Test
	public void rangeIsCheckedAndScreenClosesWhenTheCameraGoes() throws Exception {
		MyCamera camera = loggedIn(N66Cameras.SET_UP);
		final Activity timing = screen(TimeVideoActivity.class, camera);
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				// Typing waits until the screen has filled the field, so the typed value is what
				// gets saved.
				return ((TextView) timing.findViewById(R.id.et_file_len)).getText().length() > 0;
			}
		});
		type(timing, R.id.et_file_len, "500");
		timing.findViewById(R.id.btn_save).performClick();
		// 500 is outside 1 to 120, so a toast appears and the screen stays open.
		assertEquals("Minutes a file: 1 to 120", ShadowToast.getTextOfLatestToast());
		assertFalse(timing.isFinishing());

		final Activity sd = screen(SDCardSettingActivity.class, camera);
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				// The format button becomes enabled once the card screen has its data, a sign that
				// it is running before the camera goes.
				return sd.findViewById(R.id.btn_format).isEnabled();
			}
		});
		N66Cameras.event("camera-off", N66Cameras.SET_UP);
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				// The SD screen closes by itself after camera-off, and a toast gives the reason.
				return sd.isFinishing();
			}
		});
		assertEquals("The camera is not connected", ShadowToast.getTextOfLatestToast());
	}

	private MyCamera loggedIn(String uid) throws Exception {
		// Every test's camera is named "cam", with the admin/admin login that the device accepts
		// by default here.
		final MyCamera camera = new MyCamera(rig.app, "cam", uid, "admin", "admin");
		camera.saveInCameraList();
		camera.connect();
		N66App.until(new Callable<Boolean>() {
			public Boolean call() {
				// The same state 4 that the N66 camera tests wait for after connect().
				return camera.getConnectState() == 4;
			}
		});
		return camera;
	}

	/* The hub as the device list opens it: the camera's cloud device made current, then its uid. */
	private Activity hub(MyCamera camera) throws Exception {
		// The entity carries device type KR-N66, ctype "imei" and the camera's uid.
		APPDeviceInfoEntity device = new APPDeviceInfoEntity();
		device.setDeviceType("KR-N66");
		device.setCtype("imei");
		device.setImeaOrMac(camera.getUid());
		// Set on the application's SDK before the hub starts, as the device list does.
		CrashApplication.sSelbenixWifiSDK.setCurrentDevice(device);
		return screen(AliveSettingActivity.class, camera);
	}

	private Activity screen(Class<? extends Activity> c, MyCamera camera) {
		return rig.show(c, new Intent().putExtra("uid", camera.getUid()));
	}

	/**
	 * A depth-first search that returns the first EditText whose hint equals the text. A null hint
	 * becomes "null" through String.valueOf, and null is returned when nothing matches.
	 */
	private static EditText byHint(View v, String hint) {
		if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint())))
			return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = byHint(((ViewGroup) v).getChildAt(i), hint);
			if (e != null)
				return e;
		}
		return null;
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}
}
