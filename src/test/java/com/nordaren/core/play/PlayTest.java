package com.nordaren.core.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.format.Time;

import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.sys.XmRig;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.view.decoderView.XmGlView;
import com.velrevia.stub.xm.XmCloud;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Live view, capture, record, playing the recording back, and TF-card playback, through the SDK's controllers
 * as the play screens call them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private IXmSystem sys;
    private int cam;
    private XmGlView view;

    @Before
    public void login() throws Exception {
        sys = XmRig.loggedIn();
        cam = XmCloud.camera(XmCloud.LIVING).id;
        view = new XmGlView(RuntimeEnvironment.getApplication(), null);
    }

    private static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Starts the live view of cam; the play id. */
    private int start(IXmRealplayCameraCtrl live) throws InterruptedException {
        final BlockingQueue<Object> started = new LinkedBlockingQueue<>();
        live.xmStart(view, cam, 0, new OnXmStartResultListener() {
            @Override
            public void onStartSuc(boolean local, int camId, int playId) {
                started.add(playId);
            }

            @Override
            public void onStartErr(XmErrInfo e) {
                started.add(e);
            }
        });
        Object r = started.poll(20, TimeUnit.SECONDS);
        assertTrue(String.valueOf(r), r instanceof Integer);
        return (Integer) r;
    }

    @Test
    public void liveViewCaptureRecordAndPlayBack() throws Exception {
        IXmRealplayCameraCtrl live = sys.xmGetRealplayController();
        int playId = start(live);
        waitFor("a picture", () -> view.getFrame() != null);

        XmRig.Result<String> pic = new XmRig.Result<>();
        live.xmCapture(dir.getRoot().getPath(), "pic", 0, 0, 80, pic);
        pic.await();
        assertEquals(320, ImageIO.read(new File(pic.value)).getWidth());

        assertTrue(live.xmRecord(dir.getRoot().getPath(), "clip"));
        Thread.sleep(800);
        XmRig.Result<String> clip = new XmRig.Result<>();
        live.xmStopRecord(clip);
        assertTrue(new File(clip.await().value).length() > 2048);
        assertTrue(live.xmStop(playId));

        final BlockingQueue<Integer> read = new LinkedBlockingQueue<>();
        XmGlView local = new XmGlView(RuntimeEnvironment.getApplication(), null);
        sys.xmGetFilePlayController().registerFileReadListener((XmFileReadEvent e) -> read.add(e.getmEventType()));
        assertTrue(sys.xmGetFilePlayController().playFile(local, clip.value) > 0);
        assertEquals(Integer.valueOf(1), read.poll(20, TimeUnit.SECONDS));
        assertNotNull(local.getFrame());
    }

    /** A camera with a custom key asks for it; once given, its pictures play. */
    @Test
    public void customKeyIsAskedFor() throws Exception {
        XmCloud.Camera c = XmCloud.camera(XmCloud.LIVING);
        c.encLevel = 2;
        c.customKey = "s3cret-key";
        IXmRealplayCameraCtrl live = sys.xmGetRealplayController();
        final BlockingQueue<Integer> asked = new LinkedBlockingQueue<>();
        live.xmAddSecurityListener((XmSecurityEvent e) -> asked.add(e.getmEventType()));
        int playId = start(live);
        assertEquals(Integer.valueOf(3), asked.poll(20, TimeUnit.SECONDS));

        assertTrue(live.setSecurityPsw("s3cret-key"));
        Thread.sleep(300);
        int px = view.getFrame().getPixel(100, 20);
        assertTrue(Integer.toHexString(px), ((px >> 16) & 0xff) != (px & 0xff));
        live.xmStop(playId);
    }

    /** The TF index of a day comes as an event; its recordings are listed and one plays to its end. */
    @Test
    public void tfCardIndexAndPlayback() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        XmShmTime t = new XmShmTime();
        t.setnYear(day.get(Calendar.YEAR));
        t.setnMonth(day.get(Calendar.MONTH) + 1);
        t.setnDay(day.get(Calendar.DAY_OF_MONTH));
        final BlockingQueue<XmNetTfIndexFileInfo> index = new LinkedBlockingQueue<>();
        sys.xmGetSysEventDistributor().registerOnNetTfIndexFileInfoListener(index::add);
        XmRig.Simple search = new XmRig.Simple();
        sys.xmSearchRemoteIndexFile(cam, t, dir.getRoot().getPath(), search);
        assertEquals(0, search.await().code());
        XmNetTfIndexFileInfo got = index.poll(20, TimeUnit.SECONDS);
        assertEquals(cam, got.getDevice_id());

        XmAllNetTfIndexFile all = new XmAllNetTfIndexFile();
        all.setDevice_id(got.getDevice_id());
        all.setUser_id(got.getUser_id());
        all.setDayTime(got.getDayTime());
        XmRig.Result<List<XmAlarmFile>> alarms = new XmRig.Result<>();
        sys.xmParseAllNetTfIndexFile(all, alarms);
        assertEquals(9, alarms.await().value.size());

        Time from = new Time();
        from.set((long) got.getDayTime() * 1000);
        Time to = new Time();
        to.set((long) (got.getDayTime() + 24 * 3600 - 1) * 1000);
        XmRig.Result<List<XmRemoteFile>> files = new XmRig.Result<>();
        sys.xmGetRemoteDeviceListFromNet(cam, from, to, files);
        assertEquals(9, files.await().value.size());

        final BlockingQueue<Integer> over = new LinkedBlockingQueue<>();
        sys.xmGetSysEventDistributor().registerOnPlaybackCompleteListener((XmRemotePlayOver o) -> over.add(o.getCameraId()));
        XmGlView pv = new XmGlView(RuntimeEnvironment.getApplication(), null);
        XmRig.Result<Integer> play = new XmRig.Result<>();
        sys.xmGetPlaybackController().xmStartPlayback(pv, cam, files.value.get(0), 99, play);
        assertEquals(0, play.await().code());
        assertEquals(Integer.valueOf(cam), over.poll(20, TimeUnit.SECONDS));
        assertNotNull(pv.getFrame());
    }
}
