package com.nordaren.core.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nordaren.core.httpServer.NetConfigManagerImpl;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.sys.StringIntPair;
import com.nordaren.core.util.VersionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeatureCheckerTest {

    /**
     * Tracking (PlayActivity's tracking button) needs firmware V3.08.10 or newer, read from the
     * version saved for the camera; an unknown camera or version has no features.
     */
    @Test
    public void trackingFollowsTheSavedFirmwareVersion() {
        VersionPrefs.init(RuntimeEnvironment.getApplication());
        FeatureChecker checker = new FeatureChecker();
        XmDevice dev = new XmDevice(1001, "uuid1", "door");

        assertFalse(checker.check(dev, XmFeatureAction.Feature_PTZTrack_new));
        VersionPrefs.saveString("camera_version_1001", "ipc_20190101_V3.08.09");
        assertFalse(checker.check(dev, XmFeatureAction.Feature_PTZTrack_new));
        VersionPrefs.saveString("camera_version_1001", "ipc_20190101_V3.08.10");
        assertTrue(checker.check(dev, XmFeatureAction.Feature_PTZTrack_new));
        assertFalse(checker.check(null, XmFeatureAction.Feature_PTZTrack_new));
    }

    /**
     * A device's type in the list comes from its model in the server's type map; an unlisted
     * model is -1.
     */
    @Test
    public void deviceTypeComesFromTheTypeMap() {
        StringIntPair[] map = {new StringIntPair("M1", 1), new StringIntPair("M3", 3)};
        assertEquals(3, NetConfigManagerImpl.getSeriesByModel(map, "M3"));
        assertEquals(-1, NetConfigManagerImpl.getSeriesByModel(map, "X9"));
        assertEquals(-1, NetConfigManagerImpl.getSeriesByModel(null, "M1"));
    }
}
