/*
 * Runs N68 pairing through the AddingDevices helpers, each test starting and logging in first.
 * pair walks from WifiAirPrepareActivity to com.calviza.config.WifiConfigActivity and taps
 * cb_config. The test then either catches the start of MainActivity_GIZ and checks the cloud store
 * and HiDataValue.CameraList, or runs out the countdown and checks the failure label. XmCloud
 * supplies the camera uuids.
 */
package com.elnodor.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calviza.config.WifiConfigActivity;
import com.elnodor.bean.HiDataValue;
import com.elnodor.bean.MyCamera;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.velrevia.R;
import com.velrevia.stub.StandIns;
import com.velrevia.stub.cloud.CloudStore;
import com.velrevia.stub.xm.XmCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import static com.elnodor.activity.AddingDevices.next;
import static com.elnodor.activity.AddingDevices.open;
import static com.elnodor.activity.AddingDevices.starts;
import static com.elnodor.activity.AddingDevices.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/* An N68 camera paired by smart config through PuweiSDK, bound to the account and put in the camera list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AddingDevices.App.class)
public class N68PairingTest {

	@Before
	public void setUp() {
		AddingDevices.start();
		AddingDevices.login();
	}

	@After
	public void tearDown() {
		AddingDevices.stop();
	}

	/* The pairing screen as the Wi-Fi screen opens it for an N68 camera, its start tapped. */
	private static WifiConfigActivity pair(String password) {
		// DeviceType "KR-N68" makes the Wi-Fi screen's Next lead to the calviza pairing screen.
		WifiAirPrepareActivity wifi = open(WifiAirPrepareActivity.class, new Intent().putExtra("DeviceType", "KR-N68"));
		((TextView) wifi.findViewById(R.id.psw_wifi_et)).setText(password);
		tap(wifi.findViewById(R.id.setting_wifi_btn));
		// The pairing screen is opened from the intent the Wi-Fi screen started.
		WifiConfigActivity pairing = open(WifiConfigActivity.class, next(WifiConfigActivity.class, 0));
		tap(pairing.findViewById(R.id.cb_config));
		return pairing;
	}

	private static MyCamera listed(String uid) {
		// A linear scan of the shared list; null when the uid is not there.
		for (MyCamera c : HiDataValue.CameraList)
			if (c.getUid().equals(uid))
				return c;
		return null;
	}

	@Test
	public void waitingCameraIsBoundAndListed() {
		pair(AddingDevices.KEY);
		next(MainActivity_GIZ.class, 8000);
		CloudStore.Device d = StandIns.cloud().store.device(XmCloud.NEW_CAM);
		assertEquals("KR-N68", d.devtype);
		assertEquals(AddingDevices.MANAGER, d.owner);
		// The listed camera carries the XmCloud device with the same uuid.
		assertEquals(XmCloud.NEW_CAM, listed(XmCloud.NEW_CAM).getXmDevice().getmUuid());
	}

	@Test
	public void secondPairingReportsToItsOwnScreen() {
		pair(AddingDevices.KEY);
		next(MainActivity_GIZ.class, 8000);
		// A second camera is put in the waiting state after the first is bound.
		XmCloud.addCamera("A0B1C2D3E408", "N68 camera").waiting = true;
		pair(AddingDevices.KEY);
		next(MainActivity_GIZ.class, 8000);
		// The second pairing must list the new camera, not report the first one again.
		assertEquals("A0B1C2D3E408", listed("A0B1C2D3E408").getXmDevice().getmUuid());
	}

	@Test
	public void wrongPasswordEndsInFailureAfterTheCountdown() {
		WifiConfigActivity pairing = pair("wrong-key");
		AddingDevices.pass(2500);
		// The main looper is run 61 seconds past the pass, beyond the pairing's countdown.
		shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
		assertEquals("Setup failed", ((CheckBox) pairing.findViewById(R.id.cb_config)).getText().toString());
		assertFalse(starts(MainActivity_GIZ.class, 0));
		// No MainActivity_GIZ start and no cloud record follow the failed pairing.
		assertNull(StandIns.cloud().store.device(XmCloud.NEW_CAM));
	}
}
