package com.nordaren.core.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;
import com.velrevia.stub.xm.XmCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The settings screens' calls on a camera's info manager: a set reaches the camera, and a new manager (no cache)
 * reads back what was set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraSettingsTest {

    private IXmSystem sys;
    private int cam;

    @Before
    public void login() throws Exception {
        sys = XmRig.loggedIn();
        cam = XmCloud.camera(XmCloud.LIVING).id;
    }

    private IXmInfoManager info() {
        return sys.xmGetInfoManager(cam);
    }

    /** A manager without cached settings, as after the camera's screens were left. */
    private IXmInfoManager fresh() {
        sys.reMoveInfoManager(cam);
        return sys.xmGetInfoManager(cam);
    }

    private static void ok(XmRig.Simple s) throws InterruptedException {
        assertEquals(0, s.await().code());
    }

    private static <T> T value(XmRig.Result<T> r) throws InterruptedException {
        r.await();
        assertEquals(0, r.code());
        return r.value;
    }

    @Test
    public void volumesAndBreathLight() throws Exception {
        XmRig.Simple s = new XmRig.Simple();
        info().xmSetVolumeSwitch(s, XmVolume.TipVolumeType.StreamType, false);
        ok(s);
        s = new XmRig.Simple();
        info().xmSetVolumeValue(s, XmVolume.VolumeValueType.MicVolume, 35);
        ok(s);
        s = new XmRig.Simple();
        fresh().xmSetBreathLightState(s, false);
        ok(s);

        final HashMap<XmVolume.TipVolumeType, Boolean>[] sw = new HashMap[1];
        final HashMap<XmVolume.VolumeValueType, Integer>[] vals = new HashMap[1];
        final CountDownLatch done = new CountDownLatch(1);
        fresh().xmGetVolumeState(new OnXmVolumeSwitchListener() {
            @Override
            public void onSuc(HashMap<XmVolume.TipVolumeType, Boolean> switches, HashMap<XmVolume.VolumeValueType, Integer> values) {
                sw[0] = switches;
                vals[0] = values;
                done.countDown();
            }

            @Override
            public void onErr(com.nordaren.core.model.XmErrInfo e) {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(false, sw[0].get(XmVolume.TipVolumeType.StreamType));
        assertEquals(true, sw[0].get(XmVolume.TipVolumeType.NetConnect));
        assertEquals(35, (int) vals[0].get(XmVolume.VolumeValueType.MicVolume));
        assertEquals(70, (int) vals[0].get(XmVolume.VolumeValueType.IntercomVolume));
        XmRig.Result<Boolean> light = new XmRig.Result<>();
        info().xmGetBreathLightState(light);
        assertEquals(false, value(light));
    }

    @Test
    public void pushViewLanguageTimeZoneRecordTimeTracking() throws Exception {
        XmAlarmInfo push = new XmAlarmInfo();
        push.setMode(new int[] { 0, 0, 0, 0 });
        XmRig.Simple s = new XmRig.Simple();
        info().xmSetSwitchAlarmState(push, s);
        ok(s);
        s = new XmRig.Simple();
        info().xmSetInstallState(s, new XmInstallState(2));
        ok(s);
        s = new XmRig.Simple();
        info().xmSetLanguageType(s, new XmLanguage(5));
        ok(s);
        s = new XmRig.Simple();
        info().xmSetTimezoneType(s, new XmTimezone(31));
        ok(s);
        XmRecordTime night = new XmRecordTime();
        night.setBegin_time(20 * 3600);
        night.setEnd_time(24 * 3600);
        s = new XmRig.Simple();
        info().xmSetRecordTime(night, s);
        ok(s);
        XmTrackState track = new XmTrackState();
        track.setState(1);
        s = new XmRig.Simple();
        info().xmSetTrackState(s, track);
        ok(s);

        IXmInfoManager m = fresh();
        XmRig.Result<XmAlarmInfo> a = new XmRig.Result<>();
        m.xmGetSwitchAlarmState(a);
        assertEquals(0, value(a).getMode()[0]);
        XmRig.Result<XmInstallState> v = new XmRig.Result<>();
        m.xmGetInstallState(v);
        assertEquals(2, value(v).getmAngle());
        XmRig.Result<XmLanguage> l = new XmRig.Result<>();
        m.xmGetLanguage(l);
        assertEquals(5, value(l).getLanguageType());
        XmRig.Result<XmTimezone> z = new XmRig.Result<>();
        m.xmGetTimezoneType(z);
        assertEquals(31, value(z).getZoneType());
        XmRig.Result<XmRecordTime> r = new XmRig.Result<>();
        m.xmGetRecordTime(r);
        assertEquals(20 * 3600, value(r).getBegin_time());
        XmRig.Result<XmTrackState> t = new XmRig.Result<>();
        m.xmGetTrackState(t);
        assertEquals(1, value(t).getState());
    }

    /** A custom key replaces the owner's key; the original setting brings the owner's key back. */
    @Test
    public void encryption() throws Exception {
        XmEncryption custom = new XmEncryption();
        custom.setLevel(2);
        XmRig.Simple s = new XmRig.Simple();
        info().xmSetEncryptionInfo(custom, "", "s3cret-key", s);
        ok(s);
        XmRig.Result<XmEncryption> e = new XmRig.Result<>();
        fresh().xmGetEncryptionInfo(e);
        assertEquals(2, value(e).getLevel());
        assertEquals("s3cret-key", XmCloud.camera(cam).key());

        XmEncryption original = new XmEncryption();
        original.setLevel(1);
        s = new XmRig.Simple();
        fresh().xmSetEncryptionInfo(original, "", "", s);
        ok(s);
        assertEquals("138001" + XmCloud.camera(cam).uuid.toUpperCase(), XmCloud.camera(cam).key());
    }

    /** The card's two parts; formatting empties them and the recordings are gone. */
    @Test
    public void tfCardAndFormat() throws Exception {
        XmRig.Result<List<XmTFCard>> card = new XmRig.Result<>();
        info().xmGetTFCard(card);
        List<XmTFCard> parts = value(card);
        assertEquals(2, parts.size());
        assertTrue(parts.get(0).getRemainSpace() < parts.get(0).getTotalSpace());

        XmRig.Simple s = new XmRig.Simple();
        info().xmFormatTfCard(s);
        ok(s);
        card = new XmRig.Result<>();
        fresh().xmGetTFCard(card);
        parts = value(card);
        assertEquals(parts.get(0).getTotalSpace(), parts.get(0).getRemainSpace());
        assertEquals(0, XmCloud.camera(cam).day(System.currentTimeMillis() / 1000).size());
    }

    /** The camera's Wi-Fi and firmware for the info screen; a reboot takes it off the cloud for a moment. */
    @Test
    public void wifiInfoAndReboot() throws Exception {
        XmRig.Result<XmWifi> w = new XmRig.Result<>();
        info().xmGetWifi(w);
        assertEquals("Home-2G", value(w).getCurrentssid());
        assertEquals("a_b_V3.08.10", w.value.getVersion());

        XmRig.Simple s = new XmRig.Simple();
        info().xmIpcReboot(s);
        ok(s);
        assertEquals(1, XmCloud.camera(cam).reboots);
    }
}
