/*
 * Walks an IMEI-type device through the add screens: the device type list, the IMEI entry screen
 * (typed or scanned), then the binding screen, and checks the record the cloud store ends up with.
 * Each test starts the shared services and logs in through AddingDevices before, and stops them
 * after. Screens are built from the intents the app itself started, found with next.
 */
package com.elnodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elnodor.zxing.CaptureActivity;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.velrevia.R;
import com.velrevia.stub.StandIns;
import com.velrevia.stub.cloud.CloudStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.elnodor.activity.AddingDevices.next;
import static com.elnodor.activity.AddingDevices.open;
import static com.elnodor.activity.AddingDevices.starts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/* An IMEI device (NSD05) typed or scanned, then bound with its name, address and IMEI. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AddingDevices.App.class)
public class AddImeiDeviceTest {

	@Before
	public void setUp() {
		AddingDevices.start();
		AddingDevices.login();
	}

	@After
	public void tearDown() {
		AddingDevices.stop();
	}

	private static NSD05_AddDeviceActivity imeiScreen() {
		WifiConfigActivity types = open(WifiConfigActivity.class, new Intent());
		AddingDevices.tap(types, "NSD05 door sensor (IMEI)");
		// With 0 ms, next drains the starts already made, lets 50 ms pass once and fails if none
		// matched.
		return open(NSD05_AddDeviceActivity.class, next(NSD05_AddDeviceActivity.class, 0));
	}

	@Test
	public void scannedImeiIsBoundWithNameAndAddress() {
		NSD05_AddDeviceActivity add = imeiScreen();
		add.findViewById(R.id.ivScan).performClick();
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		// The scanner is built from the intent the app asked a result for; handleDecode gives it a
		// decoded IMEI.
		ActivityController<CaptureActivity> camera = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
		camera.get().handleDecode("861234567890124");
		// Feeding the scanner's result code and intent back plays the part of onActivityResult, so
		// the IMEI fills the entry screen.
		shadowOf(add).receiveResult(scan, shadowOf(camera.get()).getResultCode(),
				shadowOf(camera.get()).getResultIntent());
		add.findViewById(R.id.btnAdd).performClick();

		AddIMEIDeviceActivity bind = open(AddIMEIDeviceActivity.class, next(AddIMEIDeviceActivity.class, 0));
		((EditText) bind.findViewById(R.id.add_camera_address_et)).setText("Shed");
		bind.findViewById(R.id.btn_confirm).performClick();
		// Binding ends on the main screen, waited for up to 5 s.
		next(MainActivity_GIZ.class, 5000);

		assertEquals("Device added", ShadowToast.getTextOfLatestToast());
		// The store keys the 15-digit IMEI "861234567890124" with a leading 0, as
		// "0861234567890124".
		CloudStore.Device d = StandIns.cloud().store.device("0861234567890124");
		assertEquals("KR-NSD05", d.devtype);
		assertEquals("KR-NSD05", d.name);
		assertEquals("Shed", d.address);
		// The record belongs to the logged-in user.
		assertEquals(AddingDevices.MANAGER, d.owner);
	}

	@Test
	public void emptyImeiOpensNothing() {
		NSD05_AddDeviceActivity add = imeiScreen();
		add.findViewById(R.id.btnAdd).performClick();
		assertEquals("Enter the IMEI", ShadowToast.getTextOfLatestToast());
		// Nothing is started when the IMEI field is empty.
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void shortImeiAndEmptyFieldsAreRefusedBeforeBinding() {
		// An 11-digit uid, below the length a bind needs.
		Intent i = new Intent().putExtra("rfType", "KR-NGD33").putExtra("uid", "86123456789");
		Activity bind = open(AddIMEIDeviceActivity.class, i);
		((TextView) bind.findViewById(R.id.add_camera_address_et)).setText("Kitchen");
		bind.findViewById(R.id.btn_confirm).performClick();
		assertEquals("The IMEI is too short", ShadowToast.getTextOfLatestToast());
		((TextView) bind.findViewById(R.id.add_camera_address_et)).setText("");
		// The IMEI is still short, yet the address message wins, so the address is checked before
		// the length.
		bind.findViewById(R.id.btn_confirm).performClick();
		assertEquals("Enter the address", ShadowToast.getTextOfLatestToast());
		((TextView) bind.findViewById(R.id.add_camera_name_et)).setText("");
		// The address is still empty too, yet the name message wins, so the order is name,
		// address, then IMEI length.
		bind.findViewById(R.id.btn_confirm).performClick();
		assertEquals("Enter the device name", ShadowToast.getTextOfLatestToast());
		assertFalse(starts(MainActivity_GIZ.class, 1000));
		// No record is kept under the short IMEI with its leading 0 added.
		assertNull(StandIns.cloud().store.device("086123456789"));
	}
}
