/* The start's run under Robolectric: plays the steps file (one action a line) on the app, see Start. */
package com.velrevia.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrevia.stub.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartRun {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    private Application app;
    private int toasts;

    @Test
    public void play() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        StandIns.start(app);
        // frames come as the clock passes, as on a phone: an endless animation (a spinning ring) doesn't stop time
        ShadowChoreographer.setPaused(true);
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
                String[] a = arg.split("\\s+", 2);
                TextView v = (TextView) find(a[0]);
                v.requestFocus();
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
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("host: " + c.getClassName() + " is not in the build yet");
            return;
        }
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
        }
        stack.add(ctl);
        requests.add(request);
    }

    private void close(int index, boolean result) {
        ActivityController<? extends Activity> ctl = stack.remove(index);
        Intent request = requests.remove(index);
        Activity a = ctl.get();
        boolean wasTop = index == stack.size();
        ctl.pause().stop().destroy();
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (result && request != null) {
                shadowOf(below.get()).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            below.restart().resume();
        }
    }

    /* Runs the main looper, starts the activities the app asked for and closes the finished ones. */
    private void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            boolean changed = false;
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

    /* Lets time pass: the main looper's clock and the app's own threads. */
    private void pass(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            settle();
        }
    }

    @SuppressWarnings("unchecked")
    private List<View> windows() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> out = new ArrayList<>();
            for (View v : (List<View>) f.get(global)) {
                if (v.isShown() && !belowTop(v)) {
                    out.add(v);
                }
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /* The window of a screen under the top one: a phone doesn't show it. */
    private boolean belowTop(View root) {
        for (int i = 0; i < stack.size() - 1; i++) {
            if (stack.get(i).get().getWindow().peekDecorView() == root) {
                return true;
            }
        }
        return false;
    }

    private View findOrNull(String key) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key);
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

    private View find(View v, String key) {
        if (!v.isShown()) {
            return null;
        }
        if (key.equals(idName(v))) {
            return v;
        }
        if (v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText()).replace('\n', ' ').trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /* "scroll [ID-or-text]": that view, or the first on screen that can, scrolls down a page. */
    private void scroll(String key) {
        View v = key.isEmpty() ? null : find(key);
        List<View> roots = windows();
        for (int i = roots.size() - 1; v == null && i >= 0; i--) {
            v = scrollable(roots.get(i));
        }
        if (v == null || !v.canScrollVertically(1)) {
            throw new IllegalArgumentException("nothing there scrolls down");
        }
        if (v instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) v).scrollListBy(v.getHeight() * 3 / 4);
        } else {
            v.scrollBy(0, v.getHeight() * 3 / 4);
        }
    }

    private static View scrollable(View v) {
        if (!v.isShown()) {
            return null;
        }
        if (v.canScrollVertically(1)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = scrollable(((ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static void click(View v, boolean longClick) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                if (longClick && list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, c, pos, list.getItemIdAtPosition(pos));
                    return;
                }
                if (!longClick && list.getOnItemClickListener() != null) {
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
