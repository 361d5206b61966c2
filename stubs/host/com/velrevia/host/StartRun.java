/* The start's run under Robolectric: plays the steps file (one action a line) on the app, see Start. */
package com.velrevia.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.velrevia.stub.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartRun {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    /* services the app started with startService, by class name (bound ones Robolectric creates itself) */
    private final Map<String, ServiceController<? extends android.app.Service>> services = new HashMap<>();
    private int startId;
    private Application app;
    private int toasts;
    private Bitmap frame;

    @Test
    public void play() throws Exception {
        // the phone's clock shows the real time (Robolectric's starts in 1970)
        android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        // the screen draws its frames, so view animations run and end as on a phone
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        org.robolectric.shadows.ShadowView.setUseRealDrawTraversals(true);
        // frames come as the clock moves, so a view that animates for ever can't hold up a step (see frames)
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // the phone's default notification sound, and sound files play
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.NOTIFICATION_SOUND,
                "content://media/internal/audio/media/1");
        // Every media source reports a duration of 1000 ms and a preparation delay of 0, whatever
        // the file holds, so each sound is ready at once and lasts one second; a phone's
        // MediaPlayer takes the length from the media itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        StandIns.start(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest names no launcher");
        }
        open(launch, null);
        settle();
        show();
        String file = System.getProperty("steps");
        List<String> lines = file == null ? new ArrayList<>() : Files.readAllLines(Paths.get(file));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            try {
                step(w[0], arg);
                settle();
            } catch (RuntimeException | AssertionError e) {
                System.out.println("step failed: " + e);
                e.printStackTrace(System.out);
            }
            if (!w[0].equals("screen")) {
                show();
            }
        }
        StandIns.stop();
    }

    private void step(String verb, String arg) throws Exception {
        switch (verb) {
            case "click":
                click(find(arg), false);
                break;
            case "longclick":
                click(find(arg), true);
                break;
            case "type": {
                String[] a = arg.startsWith("(") && arg.contains(")")
                        ? new String[] { arg.substring(0, arg.indexOf(')') + 1), arg.substring(arg.indexOf(')') + 1).trim() }
                        : arg.split("\\s+", 2);
                TextView v = (TextView) find(a[0]);
                v.requestFocus();
                // The whole text is replaced in one setText call. A TextWatcher therefore sees a
                // single change, and no key or input-method events arrive, whereas typing on a
                // phone adds one character at a time.
                v.setText(a.length > 1 ? a[1] : "");
                break;
            }
            case "check":
            case "uncheck": {
                CompoundButton b = (CompoundButton) find(arg);
                if (b.isChecked() != verb.equals("check")) {
                    tap(b);
                }
                break;
            }
            case "pick": {
                String[] a = arg.split("\\s+", 2);
                View v = a.length > 1 ? findOrNull(a[0]) : null;
                if (v instanceof Spinner) {
                    Spinner s = (Spinner) v;
                    for (int i = 0; i < s.getCount(); i++) {
                        if (String.valueOf(s.getItemAtPosition(i)).equals(a[1])) {
                            s.setSelection(i);
                            return;
                        }
                    }
                    throw new IllegalArgumentException("no item " + a[1]);
                }
                click(find(arg), false);
                break;
            }
            case "back": {
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing()) {
                    d.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            }
            case "wait":
                pass(Math.round(Double.parseDouble(arg) * 1000));
                break;
            case "locale": {
                String[] a = arg.split("\\s+");
                java.util.Locale.setDefault(java.util.Locale.forLanguageTag(a[0]));
                if (a.length > 1) {
                    java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(a[1]));
                }
                break;
            }
            case "time": {
                String[] a = arg.split("\\s+");
                android.widget.TimePicker t = (android.widget.TimePicker) find(a[0]);
                t.setHour(Integer.parseInt(a[1].split(":")[0]));
                t.setMinute(Integer.parseInt(a[1].split(":")[1]));
                break;
            }
            case "grant":
                grant(arg);
                break;
            case "open":
                open(intentOf(arg), null);
                break;
            case "screen":
                show();
                break;
            case "scroll":
                scroll(arg);
                break;
            case "png":
                png(arg);
                break;
            case "press":
            case "release":
                touch(find(arg), verb.equals("press") ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_UP, 0);
                break;
            case "drag": {
                String[] a = arg.split("\\s+");
                View v = find(a[0]);
                float dx = Float.parseFloat(a[1]) * v.getResources().getDisplayMetrics().density;
                touch(v, android.view.MotionEvent.ACTION_DOWN, 0);
                for (int i = 1; i <= 10; i++) {
                    touch(v, android.view.MotionEvent.ACTION_MOVE, dx * i / 10);
                }
                touch(v, android.view.MotionEvent.ACTION_UP, dx);
                break;
            }
            case "pull":
                drag(find(arg), true, 0, 300);
                break;
            case "repeat": {
                String[] a = arg.split("\\s+", 3);
                for (int i = 0; i < Integer.parseInt(a[0]); i++) {
                    step(a[1], a.length > 2 ? a[2] : "");
                    settle();
                }
                break;
            }
            case "swipe":
                drag(find(arg), false, -200, 0);
                break;
            case "slide": {
                // a drag along a slider: press at its left end, move, let go at its right end
                View v = find(arg);
                long t = SystemClock.uptimeMillis();
                float[] x = {1, v.getWidth() / 2f, v.getWidth() - 1};
                int[] action = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
                for (int i = 0; i < 3; i++) {
                    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action[i], x[i], v.getHeight() / 2f, 0));
                }
                break;
            }
            default:
                if (!StandIns.event(verb, arg, stack.isEmpty() ? null : top())) {
                    throw new IllegalArgumentException("unknown step " + verb);
                }
        }
    }

    /* "open com.x.SomeActivity key=value key#=5 key?=true" */
    private Intent intentOf(String arg) {
        String[] a = arg.split("\\s+");
        Intent i = new Intent().setClassName(app, a[0]);
        for (int k = 1; k < a.length; k++) {
            int eq = a[k].indexOf('=');
            String key = a[k].substring(0, eq), value = a[k].substring(eq + 1);
            if (key.endsWith("#")) {
                i.putExtra(key.substring(0, key.length() - 1), Integer.parseInt(value));
            } else if (key.endsWith("?")) {
                i.putExtra(key.substring(0, key.length() - 1), Boolean.parseBoolean(value));
            } else {
                i.putExtra(key, value);
            }
        }
        return i;
    }

    private void grant(String arg) {
        Activity a = top();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        String[] perms = arg.isEmpty() && r != null ? r.requestedPermissions : arg.split("\\s+");
        shadowOf(app).grantPermissions(perms);
        if (r != null) {
            // A new int array holds only zeros, and PackageManager.PERMISSION_GRANTED is 0, so
            // every permission in the last request is reported as granted, even one left out of
            // arg; on Android each result follows the user's answer for that permission.
            int[] results = new int[r.requestedPermissions.length];
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        }
    }

    private Activity top() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("no screen is open");
        }
        return stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent, Intent request) {
        // The system's permission dialog is only announced here: nothing is drawn and no result
        // reaches the activity until a grant step delivers one, while on Android the dialog itself
        // leads to onRequestPermissionsResult once the user answers.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            String[] p = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            System.out.println("host: the screen asks for " + (p == null ? "permissions" : String.join(", ", p)));
            return;
        }
        ComponentName c = intent.getComponent();
        if (c == null) {
            c = intent.resolveActivity(app.getPackageManager());
        }
        if (c == null && android.provider.Settings.ACTION_WIFI_SETTINGS.equals(intent.getAction())) {
            c = new ComponentName(app, WifiSettingsScreen.class);
        }
        if (c == null) {
            System.out.println("host: no activity for " + intent);
            return;
        }
        try {
            // an activity-alias leads to its target
            String target = app.getPackageManager().getActivityInfo(c, 0).targetActivity;
            c = target == null ? c : new ComponentName(c.getPackageName(), target);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Class<? extends Activity> cls = ReflectionHelpers.loadClass(getClass().getClassLoader(), c.getClassName()).asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // NEW_TASK with CLEAR_TASK: the app's task is emptied before the screen starts
            while (!stack.isEmpty()) {
                close(0, false);
            }
        }
        // With CLEAR_TOP the existing instance is kept and gets onNewIntent whatever its launch
        // mode, while Android finishes and recreates a standard-mode activity unless
        // FLAG_ACTIVITY_SINGLE_TOP is also set.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == cls) {
                    while (stack.size() > i + 1) {
                        close(stack.size() - 1, false);
                    }
                    ActivityController<? extends Activity> ctl = stack.get(i);
                    ctl.newIntent(intent).resume();
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, new Intent(intent)).setup();
        if (stack.size() > 0) {
            stack.get(stack.size() - 1).stop();
            // as the phone hides a stopped activity's window
            stack.get(stack.size() - 1).get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
        stack.add(ctl);
        requests.add(request);
    }

    private void close(int index, boolean result) {
        ActivityController<? extends Activity> ctl = stack.remove(index);
        Intent request = requests.remove(index);
        Activity a = ctl.get();
        boolean wasTop = index == stack.size();
        // The closing activity is paused, stopped and destroyed before the one below restarts; on
        // Android the one below resumes first, and the closing one's onStop and onDestroy come
        // after that.
        ctl.pause().stop().destroy();
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (result && request != null) {
                shadowOf(below.get()).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            below.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
            below.restart().resume();
        }
    }

    /* Runs the main looper, starts the activities the app asked for and closes the finished ones. */
    private void settle() {
        for (int round = 0; round < 50; round++) {
            // a frame: the screen lays out and draws what changed
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            shadowOf(Looper.getMainLooper()).idle();
            frames();
            boolean changed = services() | rotate();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                Intent request = stack.isEmpty() ? null : next;
                open(next, request);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    close(i, true);
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /* Draws the frames asked for, at most a second of them: animations end, an endless one stops there. */
    private static void frames() {
        for (int i = 0; i < 60 && org.robolectric.shadows.ShadowChoreographer.getNextVsyncTimeNanos() != 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(org.robolectric.shadows.ShadowChoreographer.getFrameDelay());
        }
    }

    /* Creates the services the app started and gives each start to its service; destroys the stopped ones. */
    private boolean services() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            ComponentName c = next.getComponent();
            ServiceController<? extends android.app.Service> ctl = c == null ? null : services.get(c.getClassName());
            android.app.Service bound = c == null ? null : boundService(c);
            if (c == null) {
                System.out.println("host: no service for " + next);
            } else if (ctl == null && bound != null) {
                bound.onStartCommand(next, 0, ++startId);
            } else {
                if (ctl == null) {
                    ctl = Robolectric.buildService(ReflectionHelpers.loadClass(getClass().getClassLoader(), c.getClassName()).asSubclass(android.app.Service.class), next).create();
                    services.put(c.getClassName(), ctl);
                }
                ctl.withIntent(next).startCommand(0, ++startId);
            }
            changed = true;
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends android.app.Service> ctl = next.getComponent() == null ? null : services.remove(next.getComponent().getClassName());
            if (ctl != null) {
                ctl.destroy();
                changed = true;
            }
        }
        return changed;
    }

    /* The service Robolectric created for a bind (robolectric.bindRealServices), or null. */
    private static android.app.Service boundService(ComponentName c) {
        try {
            Object inst = org.robolectric.shadow.api.Shadow.extract(((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
            Object real = ReflectionHelpers.getField(inst, "realBoundServices");
            Map<?, ?> records = ReflectionHelpers.getField(real, "records");
            Object record = records.get(c);
            return record == null ? null : (android.app.Service) ReflectionHelpers.getField(record, "service");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /* Lets time pass: the main looper's clock and the app's own threads. */
    private void pass(long millis) throws InterruptedException {
        // Time moves in whole 100 ms steps, each also a real 100 ms sleep, so a wait rounds up:
        // wait 0.25 gives 250 ms, the loop runs at t = 0, 100 and 200, and about 300 ms pass
        // instead of 250.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100 - ShadowChoreographer.getFrameDelay().toMillis(), TimeUnit.MILLISECONDS);
            frame();
            settle();
        }
    }

    /* Draws the screen once, as the display does each frame: scrolls and animations advance in draw. */
    private void frame() {
        for (View root : windows()) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
                    frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                root.draw(new Canvas(frame));
            }
        }
    }

    /* The windows on screen: those of the top activity and the dialogs and pop-ups, not the activities below. */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> out = new ArrayList<>();
            List<View> below = new ArrayList<>();
            for (int i = 0; i < stack.size() - 1; i++) {
                below.add(stack.get(i).get().getWindow().getDecorView());
            }
            for (View v : (List<View>) f.get(global)) {
                if (v.isShown() && !below.contains(v)) {
                    out.add(v);
                }
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private View findOrNull(String key) {
        int near = key.indexOf('@');
        if (near > 0) {
            // "ID@text": the view with that id nearest to the text, e.g. a button of one list row
            for (View p = findOrNull(key.substring(near + 1)); p != null;
                    p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                View v = find(p, key.substring(0, near), false);
                if (v != null) {
                    return v;
                }
            }
            return null;
        }
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            // a view on the screen before one laid out beside it (another page of a ViewPager)
            View v = find(roots.get(i), key, true);
            v = v != null ? v : find(roots.get(i), key, false);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private View find(String key) {
        View v = findOrNull(key);
        if (v == null) {
            throw new IllegalArgumentException("nothing on screen is " + key);
        }
        return v;
    }

    private View find(View v, String key, boolean onScreen) {
        if (!v.isShown()) {
            return null;
        }
        boolean seen = !onScreen || v.getGlobalVisibleRect(new Rect());
        if (seen && key.equals(idName(v))) {
            return v;
        }
        if (seen && v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText()).trim().replace('\n', ' '))) {
            return v;
        }
        if (v instanceof TextView && key.contains("*") && String.valueOf(((TextView) v).getText()).replace('\n', ' ').trim()
                .matches(("\\Q" + key + "\\E").replace("*", "\\E.*\\Q"))) {
            return v;
        }
        if (v instanceof EditText && ((EditText) v).getHint() != null && key.equals("(" + ((EditText) v).getHint() + ")")) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key, onScreen);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /* A touch at the view's centre moved by dx pixels. */
    private static void touch(View v, int action, float dx) {
        android.view.MotionEvent e = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action,
                v.getWidth() / 2f + dx, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /* Turns the screen when the top activity asks for another orientation, as the phone does. */
    private boolean rotate() {
        if (stack.isEmpty()) {
            return false;
        }
        ActivityController<? extends Activity> ctl = stack.get(stack.size() - 1);
        int want = ctl.get().getRequestedOrientation();
        // Only the exact LANDSCAPE and PORTRAIT requests turn the screen here; sensorLandscape,
        // reverseLandscape, userPortrait and the like leave it as it is, while a phone would turn
        // for them too.
        boolean land = want == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        boolean port = want == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        boolean isLand = app.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        if (!(land && !isLand) && !(port && isLand)) {
            return false;
        }
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        ctl.configurationChange(app.getResources().getConfiguration());
        System.out.println("host: the screen turns to " + (land ? "landscape" : "portrait"));
        return true;
    }

    /* A list or scroll view by id: one screen further down; a text: the lists scroll down until it shows. */
    private void scroll(String arg) {
        View v = arg.isEmpty() ? null : findOrNull(arg);
        if (v != null && !(v instanceof ViewGroup && v.canScrollVertically(1))) {
            return;
        }
        for (int page = 0; page < 50; page++) {
            List<View> lists = new ArrayList<>();
            for (View root : windows()) {
                scrollables(root, lists);
            }
            for (View list : v != null ? java.util.Collections.singletonList(v) : lists) {
                if (list instanceof android.widget.AbsListView) {
                    ((android.widget.AbsListView) list).scrollListBy(list.getHeight() * 3 / 4);
                } else {
                    list.scrollBy(0, list.getHeight() * 3 / 4);
                }
            }
            settle();
            if (v != null || arg.isEmpty() || lists.isEmpty() || findOrNull(arg) != null) {
                return;
            }
        }
        throw new IllegalArgumentException("nothing on screen is " + arg);
    }

    private static void scrollables(View v, List<View> out) {
        if (v.isShown() && v instanceof ViewGroup) {
            if (v.canScrollVertically(1)) {
                out.add(v);
            }
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollables(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /* A finger drags from near the view's top (pull) or the screen's right edge at its height (swipe) by dx, dy dp. */
    private static void drag(View v, boolean fromTop, float dx, float dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float d = v.getResources().getDisplayMetrics().density / 10;
        View root = v.getRootView();
        float x = fromTop ? at[0] + v.getWidth() / 2f : root.getWidth() - 10, y = at[1] + (fromTop ? 10 : v.getHeight() / 2f);
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 16 * i, android.view.MotionEvent.ACTION_MOVE,
                    x + dx * d * i, y + dy * d * i, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 176, android.view.MotionEvent.ACTION_UP,
                x + dx * d * 10, y + dy * d * 10, 0));
    }

    private static void click(View v, boolean longClick) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() != null && c.getParent().getParent() instanceof TabLayout && !longClick) {
                // a TabLayout tab selects itself in performClick, without a click listener
                c.performClick();
                return;
            }
            if (c.getParent() instanceof TabHost && !longClick) {
                // Robolectric's TabHost keeps the tab indicators in the host itself, without a click handler
                TabHost host = (TabHost) c.getParent();
                int tab = 0;
                for (int i = 0; i < host.indexOfChild(c); i++) {
                    tab += host.getChildAt(i).findViewById(android.R.id.tabs) == null ? 1 : 0;
                }
                host.setCurrentTab(tab);
                return;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                if (longClick && list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, c, pos, list.getItemIdAtPosition(pos));
                    return;
                }
                if (!longClick && (list.getOnItemClickListener() != null || list instanceof android.widget.AbsListView
                        && ((android.widget.AbsListView) list).getChoiceMode() != android.widget.AbsListView.CHOICE_MODE_NONE)) {
                    list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                    return;
                }
            }
            if (longClick ? c.isLongClickable() : (c.hasOnClickListeners() || c instanceof CompoundButton)) {
                if (longClick) {
                    c.performLongClick();
                } else {
                    tap(c);
                }
                return;
            }
        }
        throw new IllegalArgumentException("nothing takes a " + (longClick ? "long click" : "click") + " there");
    }

    /* A finger's tap: the view is pressed while it clicks. */
    private static void tap(View v) {
        if (!v.isEnabled()) {
            throw new IllegalArgumentException("a tap there does nothing: it is disabled");
        }
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() == 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void show() {
        if (stack.isEmpty()) {
            System.out.println("[no screen]");
            return;
        }
        System.out.println("[" + top().getClass().getName() + "]");
        for (View root : windows()) {
            print(root, "  ");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void print(View v, String indent) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = String.valueOf(t.getText());
            if (text.isEmpty() && v instanceof EditText && t.getHint() != null) {
                text = "(" + t.getHint() + ")";
            }
            String mark = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
            String id = idName(v);
            if (!text.isEmpty() || !mark.isEmpty()) {
                System.out.println(indent + (id == null ? "" : id + ": ") + mark + text.replace('\n', ' '));
            }
        } else if (v instanceof CompoundButton || (v instanceof android.widget.Checkable && idName(v) != null)) {
            System.out.println(indent + idName(v) + ": " + (((android.widget.Checkable) v).isChecked() ? "[x]" : "[ ]"));
        } else if (v instanceof android.widget.SeekBar && idName(v) != null) {
            android.widget.SeekBar b = (android.widget.SeekBar) v;
            System.out.println(indent + idName(v) + ": " + b.getProgress() + "/" + b.getMax());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent);
            }
        }
    }

    private void png(String name) throws Exception {
        List<View> roots = windows();
        View base = roots.get(0);
        Bitmap b = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File f = new File(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + f.getAbsolutePath());
    }
}
