package com.elnodor.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calviza.play.PlayActivity;
import com.calviza.settings.SettingsActivity;
import com.elnodor.activity.setting.AliveSettingActivity;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.cloud.module.d3.WD3_MainActivity;
import com.selbenix.cloud.module.wsd05.WSD05_MainActivity;
import com.velrevia.R;
import com.velrevia.stub.StandIns;
import com.velrevia.stub.cloud.CloudStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* What a row of the devices list does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainScreen.App.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRowsTest {

	/**
	 * Set anew for each test by login.
	 */
	private MainActivity_GIZ main;

	@Before
	public void login() {
		// frames are drawn, so a swiped row's menu settles open as on a phone
		ShadowView.setUseRealViewAnimations(true);
		ShadowView.setUseRealDrawTraversals(true);
		main = MainScreen.login().get();
	}

	@After
	public void stop() {
		ShadowView.setUseRealViewAnimations(false);
		ShadowView.setUseRealDrawTraversals(false);
		StandIns.stop();
	}

	@Test
	public void renameShareArmAndDeleteReachTheCloud() {
		CloudStore store = MainScreen.cloud().store;
		// Edit opens a text dialog; the new name and the cloud's reply must reach both the store
		// and the row.
		MainScreen.row(main, "Front door\nA0B1C2D3E401").findViewById(R.id.edit_camera_item).performClick();
		answer("Front gate");
		MainScreen.await(() -> "Front gate".equals(store.device("A0B1C2D3E401").name));
		// The row's text becomes "Front gate", so later lookups of this device use that name.
		MainScreen.await(() -> MainScreen.text(main, "Front gate\nA0B1C2D3E401") != null);

		MainScreen.row(main, "Back door\nA0B1C2D3E402").findViewById(R.id.share_camera_item).performClick();
		answer("13900139000");
		// Sharing to a phone number adds that account's managerid to the device's users.
		MainScreen.await(() -> store.device("A0B1C2D3E402").users.contains(store.account("13900139000").managerid));
		MainScreen.await(() -> main.getString(R.string.w10c_share_device_success).equals(ShadowToast.getTextOfLatestToast()));

		CheckBox arm = MainScreen.row(main, "Front gate\nA0B1C2D3E401").findViewById(R.id.arm_camera);
		// The box is marked pressed before the click, as a finger's touch leaves it.
		arm.setPressed(true);
		arm.performClick();
		MainScreen.await(() -> "alarming".equals(store.device("A0B1C2D3E401").ustate));

		View kitchen = MainScreen.row(main, "Kitchen gas\nA0B1C2D3E404");
		// The drag starts 10 px inside the right edge and moves 400 px left to swipe the menu
		// open; the pause lets it settle.
		MainScreen.drag(kitchen, kitchen.getWidth() - 10, kitchen.getHeight() / 2f, -400, 0);
		MainScreen.pass(500);
		// swiped open, its Delete asks first; No keeps the device
		clickText(kitchen, main.getString(R.string.delete));
		// Choosing No leaves the current account among the device's users.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		MainScreen.pass(500);
		assertTrue(store.device("A0B1C2D3E404").users.contains(store.account("13800138000").managerid));
		clickText(kitchen, main.getString(R.string.delete));
		// Choosing Yes empties the device's users, and the row then leaves the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainScreen.await(() -> store.device("A0B1C2D3E404").users.isEmpty());
		MainScreen.await(() -> MainScreen.row(main, "Kitchen gas\nA0B1C2D3E404") == null);
	}

	@Test
	public void rowsOpenTheDeviceScreenTheCameraOrItsSettings() {
		// Both cameras must be online first, as an offline row only shows a toast.
		MainScreen.await(() -> "Online".equals(state("Porch\nVLRA-000101-AAAAA")));
		MainScreen.await(() -> "Online".equals(state("Living room\nA0B1C2D3E405")));
		MainScreen.tap(MainScreen.row(main, "Front door\nA0B1C2D3E401").findViewById(R.id.name));
		assertEquals(WD3_MainActivity.class.getName(), next().getComponent().getClassName());
		// Each cloud device type opens its own main screen.
		MainScreen.tap(MainScreen.row(main, "Garage\n861234567890123").findViewById(R.id.name));
		assertEquals(WSD05_MainActivity.class.getName(), next().getComponent().getClassName());

		MainScreen.tap(MainScreen.row(main, "Living room\nA0B1C2D3E405").findViewById(R.id.name));
		Intent play = next();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("A0B1C2D3E405", play.getStringExtra("uid"));
		MainScreen.row(main, "Living room\nA0B1C2D3E405").findViewById(R.id.setting_camera_item).performClick();
		Intent settings = next();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		// The defaults differ (-1 and -2), so the test fails unless both intents carry the same
		// CameraId. The owner extra is named "Owner" for playback and "owner" for settings.
		assertEquals(play.getIntExtra("CameraId", -1), settings.getIntExtra("CameraId", -2));
		assertEquals(play.getStringExtra("Owner"), settings.getStringExtra("owner"));

		// A camera with a VLRA UID has its settings on AliveSettingActivity instead of
		// SettingsActivity.
		MainScreen.row(main, "Porch\nVLRA-000101-AAAAA").findViewById(R.id.setting_camera_item).performClick();
		Intent alive = next();
		assertEquals(AliveSettingActivity.class.getName(), alive.getComponent().getClassName());
		assertEquals("VLRA-000101-AAAAA", alive.getStringExtra("uid"));
	}

	@Test
	public void offlineCameraAndUnknownAccountAreRefused() {
		// On an offline camera, both settings and tapping its name show the same toast and start
		// nothing.
		MainScreen.await(() -> "Offline".equals(state("Garden\nA0B1C2D3E406")));
		MainScreen.row(main, "Garden\nA0B1C2D3E406").findViewById(R.id.setting_camera_item).performClick();
		assertEquals(main.getString(R.string.click_offline_setting), ShadowToast.getTextOfLatestToast());
		MainScreen.tap(MainScreen.row(main, "Garden\nA0B1C2D3E406").findViewById(R.id.name));
		assertEquals(main.getString(R.string.click_offline_setting), ShadowToast.getTextOfLatestToast());
		assertNull(next());

		MainScreen.row(main, "Back door\nA0B1C2D3E402").findViewById(R.id.share_camera_item).performClick();
		// An unknown number ends in a failure toast, and the device gets no second user.
		answer("13700000000");
		MainScreen.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.startsWith(main.getString(R.string.w10c_share_device_failed)));
		assertFalse(MainScreen.cloud().store.device("A0B1C2D3E402").users.size() > 1);
	}

	private String state(String nameAndUid) {
		// Reads the state label of the row with this name and UID.
		return String.valueOf(((TextView) MainScreen.row(main, nameAndUid).findViewById(R.id.statue)).getText());
	}

	private Intent next() {
		Intent i;
		// Intents without a component are permission requests and are skipped; null is returned
		// once nothing more was started.
		while ((i = shadowOf(main).getNextStartedActivity()) != null && i.getComponent() == null) {
			// a permission request
		}
		return i;
	}

	private static void answer(String text) {
		// Works on the most recently shown dialog, so it must be called right after the click that
		// opened it.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.sdk_et_input)).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void clickText(View row, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		// Taps the first match; a row without the text fails with an index error.
		row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		MainScreen.tap(found.get(0));
	}
}
