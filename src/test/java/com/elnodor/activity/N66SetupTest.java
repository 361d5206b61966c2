package com.elnodor.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.velrevia.R;
import com.velrevia.control.HiCamera;
import com.velrevia.stub.HostWifi;
import com.velrevia.stub.N66Cameras;
import com.velrevia.stub.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static com.elnodor.activity.AddingDevices.next;
import static com.elnodor.activity.AddingDevices.open;
import static com.elnodor.activity.AddingDevices.pass;
import static com.elnodor.activity.AddingDevices.starts;
import static com.elnodor.activity.AddingDevices.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/* An N66 camera set up by one-key setup or on its own access point, then added to the account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AddingDevices.App.class)
public class N66SetupTest {

	@Before
	public void setUp() {
		AddingDevices.start();
		AddingDevices.login();
	}

	@After
	public void tearDown() {
		AddingDevices.stop();
	}

	/* The main looper's clock runs on (a tenth of a second at a time, so each timer fires when due). */
	private static void clock(int seconds) {
		for (int i = 0; i < seconds * 10; i++)
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}

	/* One-key setup as the Wi-Fi screen opens it, started and confirmed. */
	private static void oneKey(String uid) {
		WifiAirPrepareActivity wifi = open(WifiAirPrepareActivity.class, new Intent().putExtra("DeviceType", "KR-N66"));
		((TextView) wifi.findViewById(R.id.uid_et)).setText(uid);
		((TextView) wifi.findViewById(R.id.psw_wifi_et)).setText(AddingDevices.KEY);
		tap(wifi.findViewById(R.id.setting_wifi_btn));
		WifiOneKeySettingActivity setup = open(WifiOneKeySettingActivity.class,
				next(WifiOneKeySettingActivity.class, 0));
		tap(setup.findViewById(R.id.cb_config));
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
	}

	/* The camera is added by its uid on the add screen the setup opened, and listed. */
	private static void add(Intent addScreen) {
		assertEquals(N66Cameras.NEW, addScreen.getStringExtra("uid"));
		assertEquals(1, addScreen.getIntExtra("AddType", 0));
		AddUIDCameraActivity add = open(AddUIDCameraActivity.class, addScreen);
		((TextView) add.findViewById(R.id.et_name)).setText("Kids room");
		((TextView) add.findViewById(R.id.et_pwd)).setText("admin");
		tap(add.findViewById(R.id.btn_add));
		next(MainActivity_GIZ.class, 5000);
		assertEquals("KR-N66", StandIns.cloud().store.device(N66Cameras.NEW).devtype);
	}

	@Test
	public void oneKeySetupFindsTheCameraOnTheLanAndAddsIt() {
		oneKey(N66Cameras.NEW);
		pass(4500); // the camera hears the Wi-Fi and joins it
		clock(26);
		pass(600); // the LAN search from the 30th second
		clock(10);
		add(next(AddUIDCameraActivity.class, 0));
		assertEquals(HostWifi.HOME, HiCamera.Device.find(N66Cameras.NEW).network);
	}

	@Test
	public void oneKeySetupWithoutUidEndsOnTheSearchScreen() {
		oneKey("");
		clock(30);
		pass(600);
		clock(10);
		next(SearchCameraActivity.class, 0);
	}

	/* On the camera's access point: the search screen finds it and opens its setting screen. */
	private static WifiApSettingActivity apScreen() {
		HostWifi.join("IPCAM-000102");
		SearchCameraActivity search = open(SearchCameraActivity.class, new Intent());
		pass(700);
		ListView found = search.findViewById(R.id.lv_search);
		found.performItemClick(null, 0, 0);
		WifiApSettingActivity ap = open(WifiApSettingActivity.class, next(WifiApSettingActivity.class, 0));
		pass(800);
		return ap;
	}

	/* The setting screen lists the camera's Wi-Fi scan; the home network is chosen. */
	private static WifiApSettingActivity apSetting() {
		WifiApSettingActivity ap = apScreen();
		tap(ap.findViewById(R.id.ll_wifi));
		pass(300);
		ListView scan = ap.findViewById(R.id.wifi_setting_wifi_list);
		assertEquals(HiCamera.Device.networks.size(), scan.getAdapter().getCount());
		scan.performItemClick(null, 0, 0);
		assertEquals(HostWifi.HOME, ((TextView) ap.findViewById(R.id.tvSsid)).getText().toString());
		((TextView) ap.findViewById(R.id.etInputPsw)).setText(AddingDevices.KEY);
		return ap;
	}

	@Test
	public void accessPointSetupSendsTheChosenWifiThenAddsTheCamera() {
		WifiApSettingActivity ap = apSetting();
		tap(ap.findViewById(R.id.cb_config));
		pass(500);
		add(next(AddUIDCameraActivity.class, 0));
	}

	/* A second scan while the first is listed keeps the list in step with its rows; leaving ends the camera session. */
	@Test
	public void rescanKeepsTheListInStepAndLeavingEndsTheSession() throws InterruptedException {
		HostWifi.join("IPCAM-000102");
		ActivityController<WifiApSettingActivity> c = Robolectric.buildActivity(WifiApSettingActivity.class,
				new Intent().putExtra("uid", N66Cameras.NEW)).setup();
		pass(800);
		ListView scan = c.get().findViewById(R.id.wifi_setting_wifi_list);
		tap(c.get().findViewById(R.id.ll_wifi));
		pass(300);
		tap(c.get().findViewById(R.id.ll_wifi));
		assertEquals(scan.getCount(), scan.getAdapter().getCount());
		Thread.sleep(300); // the camera answers on its own thread
		assertEquals(scan.getCount(), scan.getAdapter().getCount());
		pass(300);
		assertEquals(HiCamera.Device.networks.size(), scan.getCount());
		HiCamera camera = ReflectionHelpers.getField(c.get(), "mCamera");
		c.pause().stop().destroy();
		assertEquals(HiCamera.CAMERA_CONNECTION_STATE_DISCONNECTED, camera.getConnectState());
	}

	/* Start with no Wi-Fi chosen: the empty-name answer, nothing sent. */
	@Test
	public void startWithoutAChosenWifiAsksForOne() {
		WifiApSettingActivity ap = apScreen();
		tap(ap.findViewById(R.id.cb_config));
		assertEquals(ap.getString(R.string.config_ap_connect_tip3), ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) ap.findViewById(R.id.cb_config)).isChecked());
	}

	@Test
	public void failedWifiSettingDoesNotOpenTheAddScreenLater() {
		WifiApSettingActivity ap = apSetting();
		HiCamera.Device.networks.remove(0); // the home network is gone when the camera tries it
		tap(ap.findViewById(R.id.cb_config));
		pass(500);
		assertEquals("Try again", ((CheckBox) ap.findViewById(R.id.cb_config)).getText().toString());
		clock(11);
		assertFalse(starts(AddUIDCameraActivity.class, 0));
	}
}
