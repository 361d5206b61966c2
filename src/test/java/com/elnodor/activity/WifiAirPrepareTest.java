/*
 * Covers the device type chooser and WifiAirPrepareActivity, the screen that takes the Wi-Fi name
 * and password. The tests check the intent extras it hands to pairing, the password it saves for
 * each SSID, and how it treats 5 GHz Wi-Fi, no Wi-Fi and an empty password. Location and camera
 * permissions are granted through the Robolectric application shadow, and a QR scan runs a real
 * CaptureActivity whose result is fed back to the screen. setUp does not log in here.
 */
package com.elnodor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.elnodor.zxing.CaptureActivity;
import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.R;
import com.velrevia.stub.HostWifi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.elnodor.activity.AddingDevices.next;
import static com.elnodor.activity.AddingDevices.open;
import static com.elnodor.activity.AddingDevices.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/* The device type chooser, then the Wi-Fi name and password screen and the checks it makes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AddingDevices.App.class)
public class WifiAirPrepareTest {

	/**
	 * Returned by AddingDevices.start; used for SettingManager, permission grants and the location
	 * service.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = AddingDevices.start();
	}

	@After
	public void tearDown() {
		AddingDevices.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void chosenCameraGetsTheWifiNameAndPassword() {
		// This WifiConfigActivity is the same package's chooser, not the calviza pairing screen
		// used below.
		WifiConfigActivity types = open(WifiConfigActivity.class, new Intent());
		tap(types, "N68 camera");
		WifiAirPrepareActivity wifi = open(WifiAirPrepareActivity.class, next(WifiAirPrepareActivity.class, 0));
		// The SSID field is filled from the network the phone is on.
		assertEquals(AddingDevices.HOME, text(wifi, R.id.wifi_ssid_et));
		((TextView) wifi.findViewById(R.id.psw_wifi_et)).setText(AddingDevices.KEY);
		tap(wifi.findViewById(R.id.setting_wifi_btn));

		Intent pair = next(com.calviza.config.WifiConfigActivity.class, 0);
		// The pairing screen gets the type, the SSID and the typed password as "DevType", "SSID"
		// and "PASSWORD".
		assertEquals("KR-N68", pair.getStringExtra("DevType"));
		assertEquals(AddingDevices.HOME, pair.getStringExtra("SSID"));
		assertEquals(AddingDevices.KEY, pair.getStringExtra("PASSWORD"));
		// the next time on this network the password is filled in
		assertEquals(AddingDevices.KEY, SettingManager.getInstance(app).getCustomStringKeyValue(AddingDevices.HOME));
	}

	@Test
	public void fiveGhzNetworkOrNoWifiKeepsNextOff() {
		// On the 5 GHz network, Next is disabled and tv_hint shown.
		HostWifi.join(HostWifi.HOME_5G);
		Intent i = new Intent().putExtra("DeviceType", "KR-WD3");
		WifiAirPrepareActivity wifi = open(WifiAirPrepareActivity.class, i);
		assertFalse(wifi.findViewById(R.id.setting_wifi_btn).isEnabled());
		assertEquals(View.VISIBLE, wifi.findViewById(R.id.tv_hint).getVisibility());

		// With no Wi-Fi the SSID field is empty and Next stays disabled.
		HostWifi.join(null);
		wifi = open(WifiAirPrepareActivity.class, i);
		assertEquals("", text(wifi, R.id.wifi_ssid_et));
		assertFalse(wifi.findViewById(R.id.setting_wifi_btn).isEnabled());
	}

	@Test
	public void emptyPasswordOpensNothing() {
		// KR-WSD05 would lead to WSD05_APPrepareActivity, which the empty password must prevent.
		WifiAirPrepareActivity wifi = open(WifiAirPrepareActivity.class, new Intent().putExtra("DeviceType", "KR-WSD05"));
		tap(wifi.findViewById(R.id.setting_wifi_btn));
		assertEquals("Enter the Wi-Fi password", ShadowToast.getTextOfLatestToast());
		assertFalse(AddingDevices.starts(WSD05_APPrepareActivity.class, 0));
	}

	@Test
	public void locationPermissionIsAskedThenLocationTurnedOn() {
		// GPS is off, so after the permission the screen must also ask for location to be turned
		// on.
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<WifiAirPrepareActivity> c = Robolectric.buildActivity(WifiAirPrepareActivity.class,
				new Intent().putExtra("DeviceType", "KR-N66")).setup();
		ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
		shadowOf(c.get()).getNextStartedActivityForResult(); // the request itself
		// Before the grant, nothing else is started for a result.
		assertNull(shadowOf(c.get()).getNextStartedActivityForResult());

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Pause and resume bring the screen back after the grant; it then opens the location
		// settings with request code 200.
		c.pause().resume();
		ShadowActivity.IntentForResult settings = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		assertEquals(200, settings.requestCode);
		assertEquals("Turn on location so the app can read the Wi-Fi name", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scannedUidFillsTheFieldOnlyWhenValid() {
		// Location is granted but the camera is not, so the QR button must refuse and start no
		// capture.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		WifiAirPrepareActivity wifi = open(WifiAirPrepareActivity.class, new Intent().putExtra("DeviceType", "KR-N66"));
		tap(wifi.findViewById(R.id.iv_qrcode));
		assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wifi).getNextStartedActivityForResult());

		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// The valid code fills the field unchanged.
		assertEquals("VLRA-000102-BBBBB", scan(wifi, "VLRA-000102-BBBBB"));
		// After the valid scan the field was full, so "" here means an invalid scan clears it; the
		// space-separated and the two-part codes are both rejected.
		assertEquals("", scan(wifi, "VLRA 000102"));
		assertEquals("The UID is not valid", ShadowToast.getTextOfLatestToast());
		assertEquals("", scan(wifi, "VLRA-000102"));
	}

	/* Scans a code from the UID field's QR button; gives the field after. */
	private static String scan(WifiAirPrepareActivity wifi, String code) {
		tap(wifi.findViewById(R.id.iv_qrcode));
		// The capture request the QR button started, taken from the shadow.
		ShadowActivity.IntentForResult r = shadowOf(wifi).getNextStartedActivityForResult();
		// A real CaptureActivity is built from that request's intent and fed the code through
		// handleDecode.
		ActivityController<CaptureActivity> camera = Robolectric.buildActivity(CaptureActivity.class, r.intent).setup();
		camera.get().handleDecode(code);
		// Its result code and intent are handed back to the Wi-Fi screen as the answer to the
		// request.
		shadowOf(wifi).receiveResult(r.intent, shadowOf(camera.get()).getResultCode(),
				shadowOf(camera.get()).getResultIntent());
		// Destroyed so that each scan uses a new capture activity.
		camera.destroy();
		return text(wifi, R.id.uid_et);
	}
}
