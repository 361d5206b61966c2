package com.elnodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.velrevia.R;
import com.velrevia.stub.ApDevices;
import com.velrevia.stub.HostWifi;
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

import static com.elnodor.activity.AddingDevices.next;
import static com.elnodor.activity.AddingDevices.open;
import static com.elnodor.activity.AddingDevices.shows;
import static com.elnodor.activity.AddingDevices.starts;
import static com.elnodor.activity.AddingDevices.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/* A WSD05 door sensor given the Wi-Fi on its access point; it binds itself to the user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AddingDevices.App.class)
public class Wsd05PairingTest {

	@Before
	public void setUp() {
		AddingDevices.start();
		AddingDevices.login();
	}

	@After
	public void tearDown() {
		AddingDevices.stop();
	}

	/* The sensor's setup screen as the Wi-Fi screen opens it; the phone then joins that network and comes back. */
	private static Activity setUpOn(String ssid, String password) {
		// These extras tell the Wi-Fi screen the device type and that it is on the access-point
		// path.
		WifiAirPrepareActivity wifi = open(WifiAirPrepareActivity.class,
				new Intent().putExtra("DeviceType", "KR-WSD05").putExtra("isApConfig", true));
		((TextView) wifi.findViewById(R.id.psw_wifi_et)).setText(password);
		tap(wifi.findViewById(R.id.setting_wifi_btn));
		// next(…, 0) fetches the intent that the tap started, so the built screen gets the extras
		// the Wi-Fi screen passed on.
		ActivityController<WSD05_APPrepareActivity> c = Robolectric.buildActivity(WSD05_APPrepareActivity.class,
				next(WSD05_APPrepareActivity.class, 0)).setup();
		// The network is switched only after setup, so the screen first came up while the phone
		// was on its earlier network and meets the new one on resume.
		HostWifi.join(ssid);
		c.pause().resume();
		return c.get();
	}

	@Test
	public void sensorGetsTheWifiAndBindsItselfToTheUser() {
		setUpOn(ApDevices.WSD05.ssid, AddingDevices.KEY);
		// With the right network and key, the main screen has to start within 12000, and by then
		// the sensor is in the cloud and owned by the manager.
		next(MainActivity_GIZ.class, 12000);
		CloudStore.Device d = StandIns.cloud().store.device(ApDevices.WSD05.mac);
		assertEquals("KR-WSD05", d.devtype);
		assertEquals(AddingDevices.MANAGER, d.owner);
		// the sensor left AP mode; the phone is back on the home network
		assertEquals(AddingDevices.HOME, HostWifi.current());
	}

	@Test
	public void wrongPasswordShowsTheFailure() {
		Activity ap = setUpOn(ApDevices.WSD05.ssid, "wrong-key");
		// A wrong key must show the error tip within 5000, with retry offered and no device
		// created.
		assertTrue(shows(ap, R.id.tv_errorTip, 5000));
		assertEquals(View.VISIBLE, ap.findViewById(R.id.btn_retry).getVisibility());
		assertFalse(starts(MainActivity_GIZ.class, 500));
		assertNull(StandIns.cloud().store.device(ApDevices.WSD05.mac));
	}

	@Test
	public void nothingIsSentOffTheSensorsAccessPoint() {
		// Joining the home network instead of the sensor's leaves the screen on its next step and
		// the sensor still waiting.
		Activity ap = setUpOn(AddingDevices.HOME, AddingDevices.KEY);
		AddingDevices.pass(1500);
		assertEquals(View.VISIBLE, ap.findViewById(R.id.rl_next).getVisibility());
		assertTrue(ApDevices.WSD05.waiting);
	}
}
