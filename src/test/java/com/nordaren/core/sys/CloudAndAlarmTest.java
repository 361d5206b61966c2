package com.nordaren.core.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.format.Time;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.velrevia.stub.xm.XmCloud;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudAndAlarmTest {

    /**
     * Holds the alarm picture and is removed after the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Cloud storage keys are refused until the account buys cloud storage for the camera. */
    @Test
    public void cloudCredentialsOnlyWhenBought() throws Exception {
        IXmSystem sys = XmRig.loggedIn();
        int cam = XmCloud.camera(XmCloud.LIVING).id;
        Time now = new Time();
        now.setToNow();
        XmRig.Result<XmCloudCredentialInfo> keys = new XmRig.Result<>();
        sys.xmGetInfoManager(cam).xmGetCloudCredentialInfo(keys, now);
        assertEquals(XmCloud.ERR_NO_CLOUD, keys.await().code());

        XmCloud.buyCloud(XmCloud.LIVING);
        // The camera's info manager is dropped, so the second request goes through a new one.
        sys.reMoveInfoManager(cam);
        keys = new XmRig.Result<>();
        sys.xmGetInfoManager(cam).xmGetCloudCredentialInfo(keys, now);
        // After buying, the keys come back with the camera uid as the file name.
        assertEquals(XmCloud.LIVING, keys.await().value.getFileName());
    }

    /** A camera's alarm reaches the account as an event; its picture is saved as a JPEG file. */
    @Test
    public void alarmEventAndPicture() throws Exception {
        IXmSystem sys = XmRig.loggedIn();
        final BlockingQueue<XmAlarm> alarms = new LinkedBlockingQueue<>();
        // The listener puts alarms into a queue the test thread can wait on.
        sys.xmGetSysEventDistributor().registerOnAlarmListener(alarms::add);
        XmCloud.event("camera-alarm", XmCloud.LIVING);
        // poll gives null when no alarm arrives within 20 s.
        XmAlarm a = alarms.poll(20, TimeUnit.SECONDS);
        assertEquals(XmCloud.camera(XmCloud.LIVING).id, a.getmCameraId());

        final BlockingQueue<String> res = new LinkedBlockingQueue<>();
        // Each callback adds its own word to res, so the assertion shows which outcome came.
        sys.xmGetInfoManager(a.getmCameraId()).xmDownloadAlarmPic(dir.getRoot().getPath(), "alarm1", a,
                new OnXmAlarmDownloadListener() {
                    @Override
                    public void onSuccess() {
                        res.add("saved");
                    }

                    @Override
                    public void onPicNotExist() {
                        res.add("none");
                    }

                    @Override
                    public void onTfCardNotExist() {
                        res.add("no card");
                    }

                    @Override
                    public void onErr(XmErrInfo err) {
                        res.add("err " + err.errCode);
                    }
                });
        assertEquals("saved", res.poll(20, TimeUnit.SECONDS));
        // A file over 2048 bytes shows that picture data was written.
        assertTrue(new File(dir.getRoot(), "alarm1.jpg").length() > 2048);
    }
}
