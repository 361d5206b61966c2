/*
 * Robolectric tests that open PlayActivity with the extras a device row provides and then drive
 * its controls. Results are checked in the XmCloud camera record, in saved files, in the view
 * tree, and in private fields read by reflection. login() fixes the clock and signs in before each
 * test. open() then waits until the play view draws a coloured picture, so most tests start from a
 * playing live view, while the locked tests use openLocked and wait for the password dialog
 * instead. until() alternates real sleeps with advancing the main looper, because results come
 * both from background threads and from tasks posted to the main thread.
 */
package com.calviza.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calviza.base.MgrConnectFocusActivity;
import com.calviza.service.MgrServerConnectService;
import com.calviza.util.FileUtil;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.sys.XmRig;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.velrevia.R;
import com.velrevia.stub.xm.ShadowXmRealplayController;
import com.velrevia.stub.xm.XmCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The N68 live view as the devices tab opens it, over the camera SDK and the stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayActivityTest {

    private Application app;
    private XmCloud.Camera cam;
    /**
     * Kept so tests can drive lifecycle steps on the same activity, such as the configuration
     * change and destroy.
     */
    private ActivityController<PlayActivity> ctl;
    private PlayActivity a;

    @Before
    public void login() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the phone's clock at noon, so the card holds the morning's recordings
        Calendar noon = Calendar.getInstance();
        noon.set(2026, Calendar.MAY, 10, 12, 30, 0);
        SystemClock.setCurrentTimeMillis(noon.getTimeInMillis());
        // Signs in before any activity exists; sharedCameraPermissions resets this and signs in as
        // another account.
        XmRig.loggedIn();
        cam = XmCloud.camera(XmCloud.LIVING);
    }

    /** Opens the live view with the intent the devices tab builds for the camera's row. */
    private void open(String owner) throws InterruptedException {
        Intent intent = new Intent(app, PlayActivity.class).putExtra("uid", cam.uuid).putExtra("CameraId", cam.id)
                .putExtra("Owner", owner).putExtra("type", "KR-N68");
        // setup() runs create, start and resume and makes the activity visible, so its views get
        // laid out and can be drawn.
        ctl = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        a = ctl.get();
        // Requiring colour rather than just any frame rules out the grey or black picture of a
        // stream that isn't decoding right.
        until("a picture", () -> frame() != null && colour(frame()));
    }

    private static void until(String what, BooleanSupplier ok) throws InterruptedException {
        // Gives up after 200 rounds of 50 ms real sleep plus 50 ms of looper time, then the assert
        // names what never came.
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(what, ok.getAsBoolean());
    }

    /** The play view as the screen draws it; null before it is laid out. */
    private Bitmap frame() {
        View v = ((ViewGroup) a.findViewById(R.id.glview)).getChildAt(0);
        // Zero width means the view is not laid out yet; createBitmap rejects a zero size.
        if (v.getWidth() == 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** A picture with the key: colour bars across its middle, not the grey of a stream without it nor black. */
    private static boolean colour(Bitmap b) {
        for (int x = 0; x < b.getWidth(); x += 4) {
            // Samples every fourth pixel along the middle row.
            int p = b.getPixel(x, b.getHeight() / 2);
            // Compares the red and blue channels; grey and black pixels have them equal. Example:
            // 0xFF808080 gives 0x80 for both, so it is grey; 0xFFFF0000 gives 0xFF against 0, so
            // it is colour.
            if (((p >> 16) & 0xff) != (p & 0xff)) {
                return true;
            }
        }
        return false;
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        // Runs the tasks the click posted, so its effects are in place before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int id, int action) {
        View v = a.findViewById(id);
        // Sends the event at point (1,1) with down time 0, which is enough for the speaker's press
        // and release handling.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private IXmRealplayCameraCtrl live() {
        // Reads the activity's own controller, so the checks see the object the screen actually
        // uses.
        return ReflectionHelpers.getField(a, "realplayCameraCtrl");
    }

    private IXmPlaybackCameraCtrl playback() {
        return ReflectionHelpers.getField(a, "mPlaybackCtrl");
    }

    private static File[] files(String dir) {
        File[] f = new File(dir).listFiles();
        // listFiles gives null for a missing folder; the empty array lets length checks read 0
        // instead.
        return f == null ? new File[0] : f;
    }

    /** Picture, stream rate, capture and record into the camera's folder, full screen and back. */
    @Test
    public void liveView() throws Exception {
        open(XmCloud.OWNER);
        until("the stream rate", () -> "48KB/s".equals(
                String.valueOf(((android.widget.TextView) a.findViewById(R.id.tv_main_streamrate)).getText())));
        String folder = FileUtil.getSaveFilePath(cam.uuid);
        // The thumbnail must already be in the camera's save folder once a picture plays.
        assertTrue(new File(folder, "thumb.jpg").isFile());

        // Storage permissions are granted only here, right before the capture and record steps
        // that write files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.iv_capture);
        until("a picture file", () -> files(FileUtil.getCaptureFileDir(cam.uuid)).length == 1);
        click(R.id.iv_record);
        assertTrue(live().isRecording());
        // Records for over half a second, so the file passes the size check below.
        Thread.sleep(600);
        click(R.id.iv_record);
        until("a video file", () -> files(FileUtil.getRecordFileDir(cam.uuid)).length == 1 && !live().isRecording());
        assertTrue(files(FileUtil.getRecordFileDir(cam.uuid))[0].length() > 1024);

        click(R.id.iv_full_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // Requesting landscape does not change the configuration by itself here. The qualifier and
        // configurationChange apply it, and the asserts check that the same activity survives it.
        RuntimeEnvironment.setQualifiers("+land");
        ctl.configurationChange(app.getResources().getConfiguration());
        assertEquals(a, ctl.get());
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, a.findViewById(R.id.title_top).getVisibility());
        // In full screen, back returns to portrait instead of leaving the screen.
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
    }

    /** The screen keeps the manager's service running; a lasting loss of the manager closes it. */
    @Test
    public void managerTimeoutClosesTheScreen() throws Exception {
        open(XmCloud.OWNER);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MgrServerConnectService.class.getName(), started.getComponent().getClassName());
        // The manager-timeout broadcast; idle delivers it to the activity's receiver.
        app.sendBroadcast(new Intent(MgrConnectFocusActivity.MGR_CONNECT_OUTTIME_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // The service stop is recorded by the time the lifecycle reaches destroy, which is why the
        // check comes after it.
        ctl.pause().stop().destroy();
        assertEquals(MgrServerConnectService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(live().isPlaying());
    }

    /** Push-to-talk sends the phone's microphone to the camera and shows the waveform; tracking toggles. */
    @Test
    public void talkAndTracking() throws Exception {
        // the firmware, read on an earlier view, tells that the camera can track
        XmRig.Result<String> version = new XmRig.Result<>();
        // Reads the firmware version through the SDK before opening; the comment above ties this
        // to tracking being offered.
        com.nordaren.core.sys.XmSystem.getInstance().xmGetInfoManager(cam.id).xmGetCameraVersion(version);
        version.await();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(XmCloud.OWNER);

        touch(R.id.iv_spearker, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, a.findViewById(R.id.waveform_view).getVisibility());
        // talking and talkBytes on the camera record show the audio stream actually reached it.
        until("the voice at the camera", () -> cam.talking && cam.talkBytes > 0);
        touch(R.id.iv_spearker, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, a.findViewById(R.id.waveform_view).getVisibility());
        until("talk closed", () -> !cam.talking);

        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_tracking).getVisibility());
        click(R.id.iv_tracking);
        until("tracking on", () -> cam.trackState == 1);
        until("the toast", () -> a.getString(R.string.n65_tracking_enabled).equals(ShadowToast.getTextOfLatestToast()));
        click(R.id.iv_tracking);
        until("tracking off", () -> cam.trackState == 0);
    }

    /** The live view's timeline once it has searched the card's index. */
    private View timeline() throws InterruptedException {
        open(XmCloud.OWNER);
        XmTimeLineFragment f = (XmTimeLineFragment) a.getSupportFragmentManager().findFragmentByTag("TimeLine");
        // A non-empty mRemoteFiles means the fragment's search of the card index has returned.
        until("the card's index", () -> !((List<?>) ReflectionHelpers.getField(f, "mRemoteFiles")).isEmpty());
        return a.findViewById(R.id.play_timeline);
    }

    /** The timeline searches the card's index; a drag into the past plays a recording, one into the future live. */
    @Test
    public void timelinePlaybackAndBackToLive() throws Exception {
        View timeline = timeline();
        // A rightward drag of 200 px moves the timeline into the past, onto a recording.
        drag(timeline, 200);
        until("a recording plays", () -> playback().isPlaying() && !live().isPlaying());
        until("its pictures", () -> frame() != null && colour(frame()));
        // In playback the mode control hides while capture stays available.
        assertEquals(View.GONE, a.findViewById(R.id.ll_mode).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_capture).getVisibility());

        // A large leftward drag goes past now, which switches back to live.
        drag(timeline, -2000);
        until("live again", () -> live().isPlaying() && !playback().isPlaying());
        until("the mode button", () -> a.findViewById(R.id.ll_mode).getVisibility() == View.VISIBLE);
    }

    /** A drag that ends inside a recording plays it from that time on. */
    @Test
    public void timelinePlaysFromInsideARecording() throws Exception {
        View timeline = timeline();
        drag(timeline, timeline.getWidth() / 12f); // 20 of the 4 hours shown: 12:10, in the 12:05 recording
        until("the recording plays", () -> playback().isPlaying() && !live().isPlaying());
        // Any rate other than "0KB/s" means data is arriving from the recording.
        until("its stream", () -> !"0KB/s".equals(String.valueOf(
                ((android.widget.TextView) a.findViewById(R.id.tv_main_streamrate)).getText())));
    }

    private static void drag(View v, float dx) {
        // The drag starts at the view's centre.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves, so the view sees a continuous drag. Example: dx 200 moves
            // in steps of 20 px, up to 200 px.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openLocked() throws InterruptedException {
        // a firmware that keeps a custom key (newer ones are set back to the default key when played)
        cam.version = "a_b_V3.02.70";
        // These fields make playing the camera need the custom key "abc123", the key the password
        // tests answer with.
        cam.encLevel = 2;
        cam.customKey = "abc123";
        // Built like open() but without waiting for a picture, which cannot come before the key is
        // given.
        Intent intent = new Intent(app, PlayActivity.class).putExtra("uid", cam.uuid).putExtra("CameraId", cam.id)
                .putExtra("Owner", XmCloud.OWNER).putExtra("type", "KR-N68");
        ctl = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        a = ctl.get();
    }

    /** The password dialog once it shows (a new one each time it is asked for). */
    private AlertDialog asked(final AlertDialog before) throws InterruptedException {
        until("the password dialog", () -> {
            Object d = ReflectionHelpers.getField(a, "pwdDialog");
            // A dialog counts only if it differs from before: after a wrong key the field holds a
            // new dialog, and the old one must not pass for it.
            return d != null && d != before && ((AlertDialog) d).isShowing();
        });
        return ReflectionHelpers.getField(a, "pwdDialog");
    }

    private static void answer(AlertDialog d, String psw) {
        ((EditText) d.findViewById(R.id.sdk_et_input)).setText(psw);
        // The positive button submits the typed key.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A custom key is asked for; a wrong one is told and asked again, the right one opens the picture. */
    @Test
    public void securityPasswordEvents() throws Exception {
        openLocked();
        AlertDialog d = asked(null);
        answer(d, "wrong1");
        // The wrong key brings a second dialog plus the password error toast.
        AlertDialog d2 = asked(d);
        assertEquals(a.getString(R.string.kr_login_failed_pwd_error), ShadowToast.getTextOfLatestToast());
        answer(d2, "abc123");
        until("the picture", () -> frame() != null && colour(frame()));
    }

    /** Cancelling the password leaves the screen. */
    @Test
    public void cancelledPasswordClosesTheScreen() throws Exception {
        openLocked();
        asked(null).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    /** HD, SD and auto reach the camera; a choice made while recording ends the recording first. */
    @Test
    public void streamModeChoice() throws Exception {
        open(XmCloud.OWNER);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Recording starts first, so the test can see that the mode change ends it.
        click(R.id.iv_record);
        assertTrue(live().isRecording());
        pickMode(R.id.ratio_fluent);
        // ShadowXmRealplayController.streamMode holds the value of the last mode set on the
        // controller.
        until("SD", () -> ShadowXmRealplayController.streamMode == XmStreamMode.ModeFluency.value);
        until("the recording ended", () -> !live().isRecording()
                && ReflectionHelpers.getField(a, "currentMode") == XmStreamMode.ModeFluency);

        pickMode(R.id.ratio_auto);
        // Auto is checked through the controller's own getter, together with the activity's
        // currentMode.
        until("auto", () -> ((com.nordaren.core.play.XmRealplayController) live()).getStreamMode() == XmStreamMode.ModeAdapter
                && ReflectionHelpers.getField(a, "currentMode") == XmStreamMode.ModeAdapter);
        click(R.id.iv_mode);
        // Reopening the popup shows the current mode, auto, as the selected option.
        View popup = ((android.widget.PopupWindow) ReflectionHelpers.getField(a, "mPopupWindow")).getContentView();
        assertTrue(popup.findViewById(R.id.ratio_auto).isSelected());
        assertFalse(popup.findViewById(R.id.ratio_high).isSelected());
        popup.findViewById(R.id.ratio_high).performClick();
        until("HD", () -> ShadowXmRealplayController.streamMode == XmStreamMode.ModeHd.value);
    }

    private void pickMode(int id) {
        click(R.id.iv_mode);
        android.widget.PopupWindow w = ReflectionHelpers.getField(a, "mPopupWindow");
        assertTrue(w.isShowing());
        w.getContentView().findViewById(id).performClick();
        // Picking an option closes the popup.
        assertFalse(w.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A camera shared to this account plays live with its owner's key, but its recordings and tracking stay shut. */
    @Test
    public void sharedCameraPermissions() throws Exception {
        XmRig.fresh();
        // cam is fetched again after the reset instead of keeping the record from login().
        cam = XmCloud.camera(XmCloud.LIVING);
        cam.sharedTo.add(XmCloud.FRIEND);
        XmRig.loggedIn(XmCloud.FRIEND);
        XmRig.Result<String> version = new XmRig.Result<>();
        com.nordaren.core.sys.XmSystem.getInstance().xmGetInfoManager(cam.id).xmGetCameraVersion(version);
        version.await();
        // The intent still names the owner, while the signed-in account is the friend.
        open(XmCloud.OWNER);
        click(R.id.iv_tracking);

        drag(a.findViewById(R.id.play_timeline), 200);
        // For 30 rounds, about 1.5 s of real time and 3 s of looper time, playback must never
        // start.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            assertFalse(playback().isPlaying());
        }
        until("live", () -> live().isPlaying());
        // The tracking click earlier left the camera's track state at 0.
        assertEquals(0, cam.trackState);
    }

    /** Index files that follow each other end to end merge into runs of up to ten minutes; a gap starts a new run. */
    @Test
    public void alarmFileMerge() {
        List<XmAlarmFile> in = new ArrayList<>();
        int t = 1_700_000_000;
        in.add(file(t, t + 300));
        in.add(file(t + 300, t + 600));
        in.add(file(t + 600, t + 700));
        in.add(file(t + 700, t + 800));
        in.add(file(t + 900, t + 1000));
        // MergeXmAlarmFile is private, so it is called by reflection on a fragment attached to no
        // activity.
        List<XmAlarmFile> out = ReflectionHelpers.callInstanceMethod(new XmTimeLineFragment(), "MergeXmAlarmFile",
                ReflectionHelpers.ClassParameter.from(List.class, in));
        // Trace: t..t+300 and t+300..t+600 join into one 600 s run, the ten-minute cap.
        // t+600..t+700 therefore starts a second run, which absorbs t+700..t+800. t+900 follows a
        // 100 s gap, so it starts a third.
        assertEquals(3, out.size());
        assertEquals(t, out.get(0).getStartTime());
        assertEquals(t + 600, out.get(0).getEndTime());
        assertEquals(t + 600, out.get(1).getStartTime());
        assertEquals(t + 800, out.get(1).getEndTime());
        assertEquals(t + 900, out.get(2).getStartTime());
    }

    private static XmAlarmFile file(int start, int end) {
        XmAlarmFile f = new XmAlarmFile();
        f.setStartTime(start);
        f.setEndTime(end);
        return f;
    }
}
