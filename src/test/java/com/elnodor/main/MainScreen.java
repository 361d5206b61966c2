package com.elnodor.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calviza.base.PuweiSDK;
import com.elnodor.base.CrashApplication;
import com.elnodor.bean.HiDataValue;
import com.nordaren.core.sys.XmRig;
import com.selbenix.account.LoginActivity;
import com.selbenix.cloud.activity.activity.MainActivity_GIZ;
import com.selbenix.cloud.net.PacketParser;
import com.selbenix.sdk.control.SelbenixWifiSDK;
import com.selbenix.sdk.util.net.VolleyHelper;
import com.selbenix.sdk.util.ui.SettingManager;
import com.velrevia.R;
import com.velrevia.stub.StandIns;
import com.velrevia.stub.cloud.CloudStandIn;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/* The app as the start runs it: its Application with the stand-ins on free ports, the launcher, the main screen. */
final class MainScreen {

	/* CrashApplication after the SDK singletons of an earlier test are dropped and the stand-ins are up. */
	public static class App extends CrashApplication {
		@Override
		public void onCreate() {
			for (String[] f : new String[][]{{"sSelbenixWifiSDK"}, {"instance"}, {"manager"}, {"sInstance", "queue"},
					{"sPuweiSDK"}}) {
				Class<?> c = f[0].equals("sSelbenixWifiSDK") ? SelbenixWifiSDK.class : f[0].equals("instance")
						? PacketParser.class : f[0].equals("manager") ? SettingManager.class
						: f[0].equals("sInstance") ? VolleyHelper.class : PuweiSDK.class;
				for (String name : f) {
					ReflectionHelpers.setStaticField(c, name, null);
				}
			}
			XmRig.fresh();
			HiDataValue.CameraList.clear();
			// free ports for this test only (the property outlives it)
			String tcp = System.setProperty("cloud.tcp.port", "0"), http = System.setProperty("cloud.http.port", "0");
			StandIns.start(this);
			restore("cloud.tcp.port", tcp);
			restore("cloud.http.port", http);
			super.onCreate();
		}
	}

	private MainScreen() {
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	static CloudStandIn cloud() {
		return StandIns.cloud();
	}

	/* The launcher, the demo user's login typed and sent, then the main screen it opens. */
	static ActivityController<MainActivity_GIZ> login() {
		// the camera SDK the app starts has come up before the user is done typing
		await(() -> ((com.nordaren.core.sys.XmSystem) com.nordaren.core.sys.XmSystem.getInstance()).isInited());
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.etName)).setText("13800138000");
		((TextView) login.findViewById(R.id.etPsw)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent() != null
				&& next[0].getComponent().getClassName().equals(MainActivity_GIZ.class.getName()));
		// the camera cloud's login, sent with the app's, has answered (else the cameras show offline until a refresh)
		await(() -> CrashApplication.sPuweiSDK.isLogin);
		ActivityController<MainActivity_GIZ> main = Robolectric.buildActivity(MainActivity_GIZ.class, next[0]).setup();
		await(() -> text(main.get(), "Front door\nA0B1C2D3E401") != null);
		return main;
	}

	/* Lets ms pass on the main looper and the app's threads. */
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

	/* Lets time pass until the condition holds, 10 s at most. */
	static void await(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			pass(50);
		}
		fail("waited 10 s");
	}

	/* The row of the devices list at that adapter position, scrolled into view and laid out. */
	static View row(android.support.v7.widget.RecyclerView list, int position) {
		list.scrollToPosition(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/* The row of the devices list whose name line reads name and uid, or null. */
	static View row(Activity main, String nameAndUid) {
		android.support.v7.widget.RecyclerView list = main.findViewById(R.id.lv_swipemenu);
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			View row = row(list, i);
			TextView name = row.findViewById(R.id.name);
			if (name != null && nameAndUid.equals(String.valueOf(name.getText()))) {
				return row;
			}
		}
		return null;
	}

	/* A tap on the view: the nearest view from it up that takes clicks, or the list item it is in, gets it. */
	static void tap(View v) {
		for (; ; v = (View) v.getParent()) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			if (v.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
	}

	/* The shown view with that text, or null. */
	static View text(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	private static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/* A finger drags the view by dx, dy pixels from a point inside it (x, y from its top left) and lets go. */
	static void drag(View v, float x, float y, float dx, float dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		x += at[0];
		y += at[1];
		View root = v.getRootView();
		long t = android.os.SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/* The bodies of the requests of that func the cloud received, oldest first. */
	static List<JSONObject> received(String func) {
		List<JSONObject> out = new ArrayList<>();
		for (String[] r : cloud().received()) {
			if (r[0].equals(func)) {
				try {
					out.add(new JSONObject(r[1]));
				} catch (org.json.JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return out;
	}
}
