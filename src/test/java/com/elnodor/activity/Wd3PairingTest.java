/*
 * Pairs a KR-WD3 panel in two ways and checks that it is bound. In ESP-Touch,
 * WifiSmartLinkActivity finds the panel by the MAC of EspTouchDevice. In access point mode,
 * WD3_APPrepareActivity works once the phone has joined the panel's SSID. wifiScreen picks the
 * path by the isApConfig extra. Success is a started MainActivity_GIZ plus a cloud record owned by
 * AddingDevices.MANAGER. A panel already owned by another account, or a wrong password, must show
 * tv_errorTip and btn_retry and start nothing.
 */
package com.elnodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.velrevia.R;
import com.velrevia.stub.ApDevices;
import com.velrevia.stub.EspTouchDevice;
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

/* A WD3 panel paired by ESP-Touch and by its access point, then bound to the user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AddingDevices.App.class)
public class Wd3PairingTest {

	@Before
	public void setUp() {
		AddingDevices.start();
		AddingDevices.login();
	}

	@After
	public void tearDown() {
		AddingDevices.stop();
	}

	/* The Wi-Fi screen for a WD3, Next tapped with that password: the intent of the pairing screen. */
	private static Intent wifiScreen(boolean ap, String password) {
		WifiAirPrepareActivity wifi = open(WifiAirPrepareActivity.class,
				new Intent().putExtra("DeviceType", "KR-WD3").putExtra("isApConfig", ap));
		((TextView) wifi.findViewById(R.id.psw_wifi_et)).setText(password);
		tap(wifi.findViewById(R.id.setting_wifi_btn));
		// isApConfig true leads to WD3_APPrepareActivity, and false to WifiSmartLinkActivity.
		return next(ap ? WD3_APPrepareActivity.class : WifiSmartLinkActivity.class, 0);
	}

	private static void assertBound(String mac) {
		CloudStore.Device d = StandIns.cloud().store.device(mac);
		// The record must have type KR-WD3 and be owned by the logged-in manager.
		assertEquals("KR-WD3", d.devtype);
		assertEquals(AddingDevices.MANAGER, d.owner);
	}

	@Test
	public void espTouchFindsThePanelByItsMacAndBindsIt() {
		WifiSmartLinkActivity link = open(WifiSmartLinkActivity.class, wifiScreen(false, AddingDevices.KEY));
		tap(link.findViewById(R.id.cb_config));
		next(MainActivity_GIZ.class, 15000);
		assertBound(EspTouchDevice.MAC);
	}

	@Test
	public void panelOfAnotherUserIsNotBound() {
		CloudStore store = StandIns.cloud().store;
		// The panel is registered first to another account, so the ESP-Touch bind finds it already
		// owned.
		store.addDevice("KR-WD3", EspTouchDevice.MAC, "Theirs", store.account("13900139000"));
		WifiSmartLinkActivity link = open(WifiSmartLinkActivity.class, wifiScreen(false, AddingDevices.KEY));
		tap(link.findViewById(R.id.cb_config));
		// The error tip must appear within 8000 on the shows helper's scale.
		assertTrue(shows(link, R.id.tv_errorTip, 8000));
		assertEquals(View.VISIBLE, link.findViewById(R.id.btn_retry).getVisibility());
		assertFalse(starts(MainActivity_GIZ.class, 500));
		// The other user's record keeps its name "Theirs".
		assertEquals("Theirs", store.device(EspTouchDevice.MAC).name);
	}

	/* The phone joins the panel's access point in the Wi-Fi settings and comes back to the screen. */
	private static Activity onAccessPoint(String password) {
		ActivityController<WD3_APPrepareActivity> c = Robolectric.buildActivity(WD3_APPrepareActivity.class,
				wifiScreen(true, password)).setup();
		// Joining the panel's SSID happens after setup, while the screen is open.
		HostWifi.join(ApDevices.WD3.ssid);
		// Pause and resume stand for coming back from the Wi-Fi settings; the screen reacts to the
		// new network there.
		c.pause().resume();
		return c.get();
	}

	@Test
	public void accessPointModeGivesTheWifiAndBindsThePanel() {
		onAccessPoint(AddingDevices.KEY);
		next(MainActivity_GIZ.class, 10000);
		assertBound(ApDevices.WD3.mac);
	}

	@Test
	public void wrongPasswordShowsTheFailure() {
		Activity ap = onAccessPoint("wrong-key");
		assertTrue(shows(ap, R.id.tv_errorTip, 5000));
		assertEquals(View.VISIBLE, ap.findViewById(R.id.btn_retry).getVisibility());
		assertFalse(starts(MainActivity_GIZ.class, 2500));
		// No cloud record for the panel's MAC after the failure.
		assertNull(StandIns.cloud().store.device(ApDevices.WD3.mac));
	}
}
