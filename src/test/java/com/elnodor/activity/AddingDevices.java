package com.elnodor.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calviza.base.PuweiSDK;
import com.elnodor.base.CrashApplication;
import com.nordaren.core.httpServer.NetConfigManagerImpl;
import com.nordaren.core.sys.XmSystem;
import com.elnodor.bean.HiDataValue;
import com.selbenix.account.LoginActivity;
import com.selbenix.cloud.net.PacketParser;
import com.selbenix.model.espressif.esptouch.Esptouch2;
import com.selbenix.sdk.control.SelbenixWifiSDK;
import com.selbenix.sdk.util.net.VolleyHelper;
import com.selbenix.sdk.util.ui.SettingManager;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.velrevia.R;
import com.velrevia.stub.StandIns;
import com.velrevia.stub.xm.XmCloud;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/*
 * Shared setup of the adding-device tests: the stand-ins running (cloud on free ports), the demo user logged in
 * through LoginActivity, and time passing on the main looper and on the app's own threads.
 */
final class AddingDevices {

	static final String HOME = "Home-2G", KEY = "12345678", MANAGER = "100001";

	private AddingDevices() {
	}

	/* The app's Application, started afresh for each test: the SDKs' singletons of the last test go first. */
	public static class App extends CrashApplication {
		@Override
		public void onCreate() {
			ReflectionHelpers.setStaticField(SelbenixWifiSDK.class, "sSelbenixWifiSDK", null);
			ReflectionHelpers.setStaticField(PacketParser.class, "instance", null);
			ReflectionHelpers.setStaticField(SettingManager.class, "manager", null);
			ReflectionHelpers.setStaticField(VolleyHelper.class, "sInstance", null);
			ReflectionHelpers.setStaticField(VolleyHelper.class, "queue", null);
			ReflectionHelpers.setStaticField(PuweiSDK.class, "sPuweiSDK", null);
			ReflectionHelpers.setStaticField(XmSystem.class, "instance", null);
			ReflectionHelpers.setStaticField(NetConfigManagerImpl.class, "instance", null);
			ReflectionHelpers.setStaticField(Esptouch2.class, "instance", null);
			HiDataValue.CameraList.clear();
			XmCloud.reset();
			super.onCreate();
		}
	}

	static Application start() {
		Application app = RuntimeEnvironment.getApplication();
		System.setProperty("cloud.tcp.port", "0");
		System.setProperty("cloud.http.port", "0");
		StandIns.start(app);
		// an endless ring animation must not stop the clock
		ShadowChoreographer.setPaused(true);
		return app;
	}

	static void stop() {
		StandIns.stop();
		System.clearProperty("cloud.tcp.port");
		System.clearProperty("cloud.http.port");
	}

	static void login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// the app reaches the cloud and starts the camera SDK while the user types
		pass(1000);
		for (int t = 0; t < 10000 && !XmSystem.getInstance().isInited(); t += 50)
			pass(50);
		((TextView) login.findViewById(R.id.etName)).setText("13800138000");
		((TextView) login.findViewById(R.id.etPsw)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		next(MainActivity_GIZ.class, 10000);
	}

	/* Builds the screen an intent the app made names, up to resumed. */
	static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/* Taps the view showing that text. */
	static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	static void tap(View root, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		if (found.isEmpty())
			fail("no " + text + " there");
		tap(found.get(0));
	}

	/* A finger's tap. */
	static void tap(View v) {
		v.setPressed(true);
		v.performClick();
		v.setPressed(false);
	}

	/* Lets ms pass on both clocks, 50 ms at a time. */
	static void pass(long ms) {
		for (long t = 0; t < ms; t += 50) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	/* The next screen the app starts of that class, within ms; others started before it are skipped. */
	static Intent next(Class<?> c, long ms) {
		Application app = RuntimeEnvironment.getApplication();
		for (long t = 0; t <= ms; t += 50) {
			Intent i;
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()))
					return i;
			}
			pass(50);
		}
		fail("no " + c.getSimpleName() + " within " + ms + " ms");
		return null;
	}

	/* Lets time pass until the view is shown, up to ms; false if it isn't. */
	static boolean shows(Activity a, int id, long ms) {
		for (long t = 0; t < ms && a.findViewById(id).getVisibility() != View.VISIBLE; t += 50)
			pass(50);
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/* Whether the app starts a screen of that class within ms. */
	static boolean starts(Class<?> c, long ms) {
		try {
			next(c, ms);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}
}
