package com.nordaren.core.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.util.FirmwareVersionChecker;
import com.nordaren.core.util.VersionPrefs;

/**
 * Decides from a camera's firmware version (saved under camera_version_ID when it was read) which
 * features it has: PTZ guard needs capability 3, PTZ tracking 4 and the 360 union 6 of
 * FirmwareVersionChecker.
 */
public class FeatureChecker {

    public boolean check(XmDevice device, XmFeatureAction action) {
        if (device == null || action == null) {
            return false;
        }
        String version;
        try {
            version = VersionPrefs.getString("camera_version_" + device.getmCameraId());
        } catch (Exception e) {
            return false;
        }
        switch (action) {
            case Feature_PTZGuard:
                return FirmwareVersionChecker.isFirmwareSupported(3, version);
            case Feature_PTZTrack_new:
                return FirmwareVersionChecker.isFirmwareSupported(4, version);
            case Feature_360union:
                return FirmwareVersionChecker.isFirmwareSupported(6, version);
            default:
                return false;
        }
    }
}
