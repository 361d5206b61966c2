package com.elnodor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnodor.base.CrashApplication;
import com.elnodor.bean.HiDataValue;
import com.elnodor.bean.MyCamera;
import com.selbenix.account.LoginActivity;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.cloud.config.NetFunc;
import com.selbenix.cloud.net.PacketParser;
import com.selbenix.sdk.control.SelbenixWifiSDK;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.net.VolleyHelper;
import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.R;
import com.velrevia.stub.N66Cameras;
import com.velrevia.stub.cloud.CloudStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.concurrent.Callable;

/* The app as the start runs it: its Application, the cloud and N66 stand-ins on 127.0.0.1, the demo user. */
final class N66App {

	/* CrashApplication, made anew for each test: the SDK singletons of an earlier test's app are dropped first. */
	public static class App extends CrashApplication {
		@Override
		public void onCreate() {
			try {
				for (Object[] f : new Object[][] { { SelbenixWifiSDK.class, "sSelbenixWifiSDK" },
						{ PacketParser.class, "instance" }, { SettingManager.class, "manager" },
						{ VolleyHelper.class, "sInstance" }, { VolleyHelper.class, "queue" } }) {
					Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
					field.setAccessible(true);
					field.set(null, null);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			HiDataValue.CameraList.clear();
			super.onCreate();
		}
	}

	final Application app = RuntimeEnvironment.getApplication();
	CloudStandIn cloud;

	N66App() throws Exception {
		for (int i = 0; cloud == null; i++) {
			try {
				cloud = new CloudStandIn(0, 0, StringUtils::encryptPwd, NetFunc.CLEAR_ARMING.getRequestFunc(),
						NetFunc.GET_ARM_STATE.getRequestFunc());
			} catch (BindException e) {
				if (i == 100)
					throw e;
				Thread.sleep(100);
			}
		}
		SettingManager.getInstance(app).setServerParam("127.0.0.1", String.valueOf(cloud.tcpPort()));
		N66Cameras.start();
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
	}

	void stop() {
		// the screens of this test stop hearing the cameras before the cameras go
		for (MyCamera c : HiDataValue.CameraList)
			c.unregisterIOSessionListener();
		N66Cameras.stop();
		cloud.stop();
		HiDataValue.CameraList.clear();
	}

	/* Logs the demo user in on the login screen: the main screen once camera uid is logged in. */
	MainActivity_GIZ login(String uid) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.etName)).setText("13800138000");
		((TextView) login.findViewById(R.id.etPsw)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		final MainActivity_GIZ main = (MainActivity_GIZ) open(MainActivity_GIZ.class);
		final String camera = uid;
		until(new Callable<Boolean>() {
			public Boolean call() {
				MyCamera c = camera(camera);
				return c != null && c.getConnectState() == 4;
			}
		});
		return main;
	}

	static MyCamera camera(String uid) {
		for (MyCamera c : HiDataValue.CameraList)
			if (c.getUid().equalsIgnoreCase(uid))
				return c;
		return null;
	}

	/* The activity the app started next (waited for), created from the app's own intent. */
	Activity open(Class<? extends Activity> expected) throws Exception {
		final Intent[] next = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				// an intent without a component (a permission request) is the phone's, not a screen
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null && next[0].getComponent() != null;
			}
		});
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	/* Waits up to 10 s, the app's threads and main looper running. */
	static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		fail("waited 10 s");
	}

	/* The device list's row that shows text, scrolled into view. */
	static View row(Activity main, String text) throws Exception {
		RecyclerView list = (RecyclerView) main.findViewById(R.id.lv_swipemenu);
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			list.scrollToPosition(i);
			shadowOf(Looper.getMainLooper()).idle();
			for (int k = 0; k < list.getChildCount(); k++)
				if (find(list.getChildAt(k), text) != null)
					return list.getChildAt(k);
		}
		fail("no row " + text);
		return null;
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	static void assertShown(View v) {
		assertNotNull(v);
		assertTrue(v.isShown());
	}
}
